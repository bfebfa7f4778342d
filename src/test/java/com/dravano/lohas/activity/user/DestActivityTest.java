/*
 * Checks that the agreement text screen, reached by tapping the user agreement link on the privacy
 * screen, shows the title and body that belong to the type it was opened with.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestActivityTest {
    @Test
    public void de1ShowsTheTextOfItsType() {
        Screens.backend();
        PrivacyActivity privacy = Screens.start(new Intent(Screens.context(), PrivacyActivity.class));
        Screens.click(privacy, R.id.tv_user_agreement);
        // Screens.next builds the activity that the privacy screen just asked to start, so this
        // screen receives the same intent that the tap produced.
        DestActivity screen = Screens.next(privacy);
        assertEquals("注册协议", Screens.text(screen, R.id.tv_title));
        assertTrue(Screens.text(screen, R.id.tv_content).startsWith("注册协议：使用手机号注册"));
    }
}
