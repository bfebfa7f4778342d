/*
 * Checks the privacy screen as the splash starts it. Agreeing needs the box ticked, then stores
 * NEED_ALERT as "0" and finishes with result 2. Refusing opens dialog2: its cancel finishes with
 * result 3 and stores nothing, and its confirm ticks the box and agrees. The tests also check the
 * consent handed to MobSDK and the two links to DestActivity, each on a fresh screen started in
 * setUp.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.user.DestActivity;
import com.mob.MobSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The privacy screen as SplashActivity starts it (for result, no extras). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private PrivacyActivity screen;

    @Before
    public void setUp() {
        Screens.backend();
        screen = Screens.start(new Intent(Screens.context(), PrivacyActivity.class));
    }

    @Test
    public void p1AgreeNeedsTheBoxTicked() {
        // Without the box ticked, agree only shows a toast; the screen stays and no preference is
        // written.
        Screens.click(screen, R.id.tv_privacy_agree);
        assertEquals("请勾选同意隐私政策与注册协议", Screens.toast());
        assertFalse(screen.isFinishing());
        assertNull(Screens.app().getPreference("LOHAS.NEED_ALERT"));

        Screens.click(screen, R.id.cb_user_agreement);
        Screens.click(screen, R.id.tv_privacy_agree);
        assertEquals("0", Screens.app().getPreference("LOHAS.NEED_ALERT"));
        // Result 2 is the agreed answer the splash receives back.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void p2RefuseAsksAgainThenExitsOrAgrees() {
        Screens.click(screen, R.id.tv_privacy_no_agree);
        // dialog2 opens after a refusal; its cancel button leaves with result 3.
        screen.dialog2.findViewById(R.id.btn_cancle).performClick();
        assertEquals(3, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertNull(Screens.app().getPreference("LOHAS.NEED_ALERT"));

        // A new screen is started because the first one has finished.
        PrivacyActivity again = Screens.start(new Intent(Screens.context(), PrivacyActivity.class));
        Screens.click(again, R.id.tv_privacy_no_agree);
        // Confirming in the dialog ticks the box and then agrees, as the agree button does.
        again.dialog2.findViewById(R.id.btn_confirm).performClick();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_user_agreement)).isChecked());
        assertEquals("0", Screens.app().getPreference("LOHAS.NEED_ALERT"));
        assertEquals(2, shadowOf(again).getResultCode());
    }

    /** The consent handed to MobSDK (its stand-in keeps the last one). */
    private static boolean granted() {
        // Reads the class's static field through reflection.
        return ReflectionHelpers.<Boolean>getStaticField(MobSDK.class, "policyGranted");
    }

    @Test
    public void p5ConsentIsReportedOnlyOnceAgreed() {
        assertFalse(granted()); // a first start: the app was launched before any 同意
        Screens.click(screen, R.id.cb_user_agreement);
        Screens.click(screen, R.id.tv_privacy_agree);
        // Consent is reported only after the user agrees.
        assertTrue(granted());
    }

    @Test
    public void p3p4OpenThePrivacyPolicyAndTheAgreement() {
        Screens.click(screen, R.id.tv_agreement);
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(DestActivity.class.getName(), policy.getComponent().getClassName());
        // name is the page title; type selects the document: "1" for the policy, "3" for the
        // agreement.
        assertEquals("隐私政策", policy.getStringExtra("name"));
        assertEquals("1", policy.getStringExtra("type"));

        Screens.click(screen, R.id.tv_user_agreement);
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        assertEquals("注册协议", agreement.getStringExtra("name"));
        assertEquals("3", agreement.getStringExtra("type"));
    }
}
