/*
 * Robolectric tests of the "my" tab of the home screen. openMy builds a fresh home, selects tab 2,
 * settles, and finds the HomeMyFragment among the fragment manager's fragments. It sets the home
 * and my fields that find, text, tap, click and next rely on, so openMy must run first. Logged-out
 * tests check which rows lead to the login screen and which open their screens directly. Other
 * tests cover the header under each login type, the phone call behind a permission, cache
 * clearing, and the redraw after login and logout events.
 */
package com.dravano.lohas.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.HomeActivity;
import com.dravano.lohas.activity.HomeActivityTest;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.activity.user.AboutLohasActivity;
import com.dravano.lohas.activity.user.AccountActivity;
import com.dravano.lohas.activity.user.CollectionActivity;
import com.dravano.lohas.activity.user.CouponActivity;
import com.dravano.lohas.activity.user.DestActivity;
import com.dravano.lohas.activity.user.FeedbackActivity;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.activity.user.OrderActivity;
import com.dravano.lohas.activity.user.QuestionListActivity;
import com.dravano.lohas.activity.user.SharedActivity;
import com.dravano.lohas.activity.user.UserInfoActivity;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.UserBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/** The "my" tab of the home screen, as the user opens it from the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeMyFragmentTest {
    /**
     * Shown in the sign lines when the user has no sign of their own.
     */
    private static final String SLOGAN = "热爱旅行，快乐生活！";
    private Backend backend;
    private HomeActivity home;
    private HomeMyFragment my;

    @Before
    public void setUp() {
        // The backend handle is kept so tests can log users in and change their accounts on the
        // server side.
        backend = Screens.backend();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private HomeMyFragment openMy() {
        // Each call builds a new home, so calling openMy again after changing stored preferences
        // shows a header built from them.
        home = HomeActivityTest.home();
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Screens.settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMyFragment) {
                return my = (HomeMyFragment) f;
            }
        }
        // Fails the test if tab 2 did not create the my fragment.
        throw new AssertionError("no my tab");
    }

    private <T extends View> T find(int id) {
        return my.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The next screen started, past the system's permission requests. */
    private Intent next() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Only permission-request intents are skipped. Unlike Home.started, implicit intents such
        // as the settings and call intents are kept, which hm7 needs.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(home).getNextStartedActivity();
        }
        return intent;
    }

    /** Taps the row of a list; the screen it opens. */
    private Intent tap(int list, int position) {
        ListView lv = find(list);
        // The row view is rebuilt from the adapter and passed with the position as both position
        // and id, as a real tap would.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return next();
    }

    private Intent click(int id) {
        find(id).performClick();
        return next();
    }

    private static void opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void opensLogin(Intent intent) {
        opens(LoginActivity.class, intent);
        // Opening login also sets the bottom slide-in animation, read as the activity's last
        // pending enter transition.
        assertEquals(R.anim.act_bottom_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void loggedOutHeaderDrawerAndItemsLoginGatedOrNot() {
        openMy();
        assertEquals("未登录", text(R.id.tv_name));
        assertEquals("未登录", text(R.id.tv_draw_name));
        assertEquals(SLOGAN, text(R.id.tv_sign));
        assertEquals("APP版本:1.0", text(R.id.tv_vesion));
        opensLogin(click(R.id.rl_login)); // HM2
        opensLogin(click(R.id.rl_head));
        // While logged out, rows 0, 1 and 5 of the list and row 0 of the drawer open the login
        // screen instead of their own screens.
        for (int gated : new int[]{0, 1, 5}) { // HM4 collections, HM5 orders, HM9 feedback
            opensLogin(tap(R.id.lv_my, gated));
        }
        opensLogin(tap(R.id.lv_draw_content, 0)); // HM12 account
        opens(CouponActivity.class, tap(R.id.lv_my, 2)); // HM6
        Intent article = tap(R.id.lv_my, 4); // HM8
        opens(NormalWebviewActivity.class, article);
        // The article row opens an in-app web page whose URL is carried in the detailBean extra.
        assertEquals("https://weibo.com/exampleaccount?is_all=1", ((CommentIntentBean) article.getSerializableExtra("detailBean")).url);
        opens(SharedActivity.class, tap(R.id.lv_my, 6)); // HM10
        opens(QuestionListActivity.class, tap(R.id.lv_my, 7)); // HM11
        opens(AboutLohasActivity.class, tap(R.id.lv_draw_content, 1)); // HM13
        // The intent carries name 注册协议 and type "3", which are pinned here as given.
        Intent terms = tap(R.id.lv_draw_content, 2); // HM14, labelled 免责声明
        opens(DestActivity.class, terms);
        assertEquals("注册协议", terms.getStringExtra("name"));
        assertEquals("3", terms.getStringExtra("type"));

        find(R.id.btn_setting).performClick(); // HM3
        // The drawer slides over several frames. Three rounds of idling 300 ms and drawing the
        // window into a 480×800 bitmap let it reach the open state.
        for (int frame = 0; frame < 3; frame++) { // the slide runs as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) find(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void hm1HeaderByLoginTypeAndLoggedInItems() {
        // logIn stores a logged-in user for this phone before the tab is built, so the header
        // reads that user.
        UserBean user = Screens.logIn(backend, "13800000001");
        openMy();
        // With login type 1 and no nickname, the phone stands in for the name, and the drawer name
        // stays empty.
        assertEquals("13800000001", text(R.id.tv_name)); // type 1, no nickname: the phone
        assertEquals("", text(R.id.tv_draw_name));
        assertEquals(SLOGAN, text(R.id.tv_draw_sign));
        opens(UserInfoActivity.class, click(R.id.rl_login)); // HM2
        opens(UserInfoActivity.class, click(R.id.rl_head));
        opens(CollectionActivity.class, tap(R.id.lv_my, 0)); // HM4
        opens(OrderActivity.class, tap(R.id.lv_my, 1)); // HM5
        opens(FeedbackActivity.class, tap(R.id.lv_my, 5)); // HM9
        opens(AccountActivity.class, tap(R.id.lv_draw_content, 0)); // HM12

        user.sign = "去远方";
        user.qq_nick = "QQ乐乐";
        user.wx_nick = "微信乐乐";
        // Both avatars point at an image the backend serves.
        user.qq_avatar = user.wx_avatar = backend.baseUrl + "img/third_1.png";
        Screens.app().setBeanPrefernce("LOHAS.USERLOGIN", user);
        // Login type 2 shows the QQ nickname and the user's own sign. After switching to type 3
        // and reopening, the drawer shows the WeChat nickname.
        Screens.app().setPreference("LOHAS.LOGINTYPE", "2");
        openMy();
        assertEquals("QQ乐乐", text(R.id.tv_name));
        assertEquals("去远方", text(R.id.tv_sign));
        Screens.app().setPreference("LOHAS.LOGINTYPE", "3");
        openMy();
        assertEquals("微信乐乐", text(R.id.tv_draw_name));
    }

    @Test
    public void hm7CallsTheServiceLineOnceCallingIsAllowed() {
        HomeMyFragment my = openMy();
        tap(R.id.lv_my, 3);
        // The dialog is read through the fragment's dialog field. Confirming it requests
        // CALL_PHONE, and the test answers that request itself with code 2.
        assertEquals("拨打乐活客服电话?", ((TextView) my.dialog.findViewById(R.id.tv_content)).getText().toString());
        my.dialog.findViewById(R.id.btn_confirm).performClick();
        String[] call = {Manifest.permission.CALL_PHONE};
        assertEquals(call[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // After a denial the same dialog switches to the failure message. Its confirm button then
        // opens this app's details page in the system settings.
        home.onRequestPermissionsResult(2, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拨打电话权限获取失败", ((TextView) my.dialog.findViewById(R.id.tv_content)).getText().toString());
        my.dialog.findViewById(R.id.btn_confirm).performClick(); // 申请权限
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dravano.lohas", settings.getDataString());

        tap(R.id.lv_my, 3);
        my.dialog.findViewById(R.id.btn_confirm).performClick();
        // The permission is granted on the shadow application before the grant answer is
        // delivered. The third tap then goes straight to ACTION_CALL with no further request.
        shadowOf(Screens.app()).grantPermissions(call);
        home.onRequestPermissionsResult(2, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = next();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        tap(R.id.lv_my, 3); // allowed already: straight to the call
        my.dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("tel:4000000000", next().getDataString());
    }

    @Test
    public void hm15ClearsTheCache() throws Exception {
        File cached = new File(Screens.context().getCacheDir(), "pictures/one.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 2048-byte file under the cache directory gives the dialog a size to report,
            // matched only as a number of KB.
            out.write(new byte[2048]);
        }
        HomeMyFragment my = openMy();
        tap(R.id.lv_draw_content, 3);
        assertTrue(((TextView) my.dialog.findViewById(R.id.tv_content)).getText().toString().matches("共有[0-9.]+KB缓存，是否清除？"));
        my.dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming deletes files below the cache directory, so the file is gone, and a
        // completion toast is shown.
        assertFalse(cached.exists());
        assertEquals("清理完成", Screens.toast());
    }

    @Test
    public void hm16RedrawnAfterLoginAndLogout() {
        openMy();
        // The user is logged in only after the tab is built. The header can therefore change only
        // when the event below arrives.
        UserBean user = Screens.logIn(backend, "13800000002"); // as LoginActivity stores it, then its event
        // The nickname is changed only in the backend's account record after logIn returned.
        // Seeing 乐乐 shows that the header was refreshed from the backend after the event.
        backend.accounts.userByToken(user.token).nickname = "乐乐";
        DafultMessageEvent login = new DafultMessageEvent();
        login.TAG = "LoginActivity";
        // Posts the same event LoginActivity sends after login, with the TAG the fragment checks.
        EventBus.getDefault().post(login);
        Screens.settle();
        assertEquals("乐乐", text(R.id.tv_name));
        assertEquals(user.token, ((UserBean) Screens.app().getBeanPrefernce("LOHAS.USERLOGIN")).token);
        opens(CollectionActivity.class, tap(R.id.lv_my, 0));

        AccountActivity account = Screens.start(tap(R.id.lv_draw_content, 0));
        // Logging out on the account screen resets the header to logged out, and the gated rows
        // lead to login again.
        Screens.click(account, R.id.rl_logout);
        assertEquals("未登录", text(R.id.tv_name));
        opensLogin(tap(R.id.lv_my, 0));
    }
}
