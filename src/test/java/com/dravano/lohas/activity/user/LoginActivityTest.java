/*
 * Exercises the login screen against the fake backend in four areas: sending an SMS code behind
 * the slider check, logging in with phone and code, the WeChat login that first asks for a phone
 * binding, and the links to the legal texts. A successful login is read from the app preferences
 * under LOHAS.USERLOGIN and compared with the backend account that has the same token. The screen
 * reports it with result code 2 and finishes.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import backend.Backend;

/** The login screen as HomeMyFragment starts it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13812345678";
    private Backend backend;
    private LoginActivity screen;

    @Before
    public void setUp() {
        backend = Screens.backend();
        screen = Screens.start(new Intent(Screens.context(), LoginActivity.class));
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void sendCode() {
        type(R.id.ed_tel, PHONE);
        Screens.click(screen, R.id.btn_send);
        // Screens.passSlider completes the verification screen that the send tap opened and
        // returns its result to this screen.
        Screens.passSlider(screen);
    }

    @Test
    public void l1TheSmsCodeComesAfterTheSliderCheck() {
        // Seven digits is too short. The error toast is read after the slider is passed, because
        // the phone check comes after it.
        type(R.id.ed_tel, "1381234");
        Screens.click(screen, R.id.btn_send);
        Screens.passSlider(screen);
        assertEquals("请输入正确的手机号", Screens.toast());

        sendCode();
        assertEquals("验证码已发送到您手机上", Screens.toast());
        assertNotNull(backend.accounts.codeSentTo(PHONE));
        // After a successful send, the send button is left disabled.
        assertFalse(screen.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void l2LogsInWithPhoneAndCode() {
        // Events is created before the login so that it records the tags posted during it. Exactly
        // one tag, from LoginActivity, is expected.
        Screens.Events events = new Screens.Events();
        sendCode();
        type(R.id.ed_pwd, "x");
        Screens.click(screen, R.id.btn_confirm);
        assertEquals("验证码错误", Screens.toast());
        assertNull(Screens.app().getBeanPrefernce("LOHAS.USERLOGIN"));

        type(R.id.ed_pwd, backend.accounts.codeSentTo(PHONE));
        Screens.click(screen, R.id.btn_confirm);
        UserBean user = Screens.app().getBeanPrefernce("LOHAS.USERLOGIN");
        assertEquals(PHONE, user.phone);
        assertEquals(user.phone, backend.accounts.userByToken(user.token).phone);
        // Phone login stores login type 1, while the WeChat tests below expect 3.
        assertEquals("1", Screens.app().getPreference("LOHAS.LOGINTYPE"));
        assertEquals(Arrays.asList("LoginActivity"), events.tags);
        assertEquals("登录成功", Screens.toast());
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    private void wechat() {
        // Installing a package with WeChat's package name makes the app treat WeChat as present.
        // The agreement box is ticked first, because without it the WeChat button only shows a
        // toast.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(Screens.context().getPackageManager()).installPackage(wechat);
        Screens.click(screen, R.id.cb_user_agreement);
        Screens.click(screen, R.id.ll_weixin_login);
    }

    @Test
    public void l3WechatLoginAsksForAPhoneFirst() {
        Screens.click(screen, R.id.ll_weixin_login);
        assertEquals("请勾选同意隐私政策与注册协议", Screens.toast());

        wechat();
        assertEquals("3", Screens.app().getPreference("LOHAS.LOGINTYPE"));
        // The WeChat account has no phone yet. It is sent to BindPhoneActivity with request code
        // 1, its user id and type 2, and no user is stored.
        ShadowActivity.IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(1, bind.requestCode);
        assertEquals("local-wechat-0001", bind.intent.getStringExtra("UserId"));
        assertEquals("2", bind.intent.getStringExtra("type"));
        assertNull(Screens.app().getBeanPrefernce("LOHAS.USERLOGIN"));
    }

    @Test
    public void l4BindingAPhoneFinishesTheWechatLoginAndLaterLoginsNeedNone() {
        Screens.Events events = new Screens.Events();
        wechat();
        // The pending request is peeked, not taken. Screens.next can still build the bind screen
        // from it, and its intent can later be fed back with the result.
        ShadowActivity.IntentForResult request = shadowOf(screen).peekNextStartedActivityForResult();
        BindPhoneActivity bind = Screens.next(screen);
        ((EditText) bind.findViewById(R.id.ed_tel)).setText(PHONE);
        Screens.click(bind, R.id.btn_send);
        Screens.passSlider(bind);
        ((EditText) bind.findViewById(R.id.ed_pwd)).setText(backend.accounts.codeSentTo(PHONE));
        Screens.click(bind, R.id.btn_confirm);
        // The bind screen's result code is delivered to the login screen by hand, which completes
        // the WeChat login there.
        shadowOf(screen).receiveResult(request.intent, shadowOf(bind).getResultCode(), null);
        assertEquals(Arrays.asList("LoginActivity"), events.tags);
        assertTrue(screen.isFinishing());

        // A second WeChat login finds the phone already bound and logs in at once, storing the
        // WeChat nickname on the user.
        LoginActivity again = Screens.start(new Intent(Screens.context(), LoginActivity.class));
        Screens.click(again, R.id.cb_user_agreement);
        Screens.click(again, R.id.ll_weixin_login);
        UserBean user = Screens.app().getBeanPrefernce("LOHAS.USERLOGIN");
        assertEquals(PHONE, user.phone);
        assertEquals("本机微信用户", user.wx_nick);
        assertEquals(2, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void l5OpensTheLegalTexts() {
        Screens.click(screen, R.id.tv_conceal_agreement);
        Intent policy = shadowOf(screen).getNextStartedActivity();
        // The privacy policy opens DestActivity with type 1 and the registration agreement opens
        // it with type 3, each with its title passed as name.
        assertEquals(DestActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("隐私政策", policy.getStringExtra("name"));
        assertEquals("1", policy.getStringExtra("type"));
        Screens.click(screen, R.id.tv_user_agreement);
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        assertEquals("注册协议", agreement.getStringExtra("name"));
        assertEquals("3", agreement.getStringExtra("type"));
    }
}
