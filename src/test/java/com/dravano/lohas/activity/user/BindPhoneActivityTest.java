/*
 * Tests binding a phone number after a third-party login, with setUp passing the user id, name,
 * icon and type extras the screen reads. sendCode fills the phone field, taps send and then passes
 * the slider check; the code is only sent once the slider has been passed. Binding then needs the
 * code the backend recorded for that phone. Only a correct code stores the user bean and login
 * type, opens the session once on the backend and finishes the screen with result code 2.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Binding a phone, started as LoginActivity does after a WeChat login answered 401. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    private static final String PHONE = "13900001111";
    private Backend backend;
    private BindPhoneActivity screen;

    @Before
    public void setUp() {
        backend = Screens.backend();
        Intent intent = new Intent(Screens.context(), BindPhoneActivity.class);
        intent.putExtra("UserId", "local-wechat-0001");
        intent.putExtra("UserName", "本机微信用户");
        intent.putExtra("UserIcon", "https://avatar.example/wechat/0001.png");
        intent.putExtra("type", "2");
        screen = Screens.start(intent);
    }

    private void sendCode(String phone) {
        ((EditText) screen.findViewById(R.id.ed_tel)).setText(phone);
        Screens.click(screen, R.id.btn_send);
        Screens.passSlider(screen);
    }

    @Test
    public void bp1SendsTheCodeAfterTheSliderCheck() {
        // Spaces make the number fail the format check, so no code is sent.
        sendCode("139 0000 1111");
        assertEquals("手机号格式不正确", Screens.toast());

        sendCode(PHONE);
        assertEquals("验证码已发送到您手机上", Screens.toast());
        // The backend records a six-digit code, and the send button stays disabled afterwards.
        assertEquals(6, backend.accounts.codeSentTo(PHONE).length());
        assertFalse(screen.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void bp2BindsThePhoneAndLogsIn() {
        sendCode(PHONE);
        ((EditText) screen.findViewById(R.id.ed_pwd)).setText("x");
        Screens.click(screen, R.id.btn_confirm);
        assertEquals("验证码错误", Screens.toast());
        // A wrong code must not store any user.
        assertNull(Screens.app().getBeanPrefernce("LOHAS.USERLOGIN"));

        ((EditText) screen.findViewById(R.id.ed_pwd)).setText(backend.accounts.codeSentTo(PHONE));
        Screens.click(screen, R.id.btn_confirm);
        UserBean user = Screens.app().getBeanPrefernce("LOHAS.USERLOGIN");
        assertEquals(PHONE, user.phone);
        assertEquals("本机微信用户", user.wx_nick);
        // The stored login type reads 3, and the backend counts one open for the new token.
        assertEquals("3", Screens.app().getPreference("LOHAS.LOGINTYPE"));
        assertEquals(Integer.valueOf(1), backend.accounts.openTimes.get(user.token));
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
