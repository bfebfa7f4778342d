/*
 * Tests the account settings screen, which setUp starts with no extras for a user logged in
 * through Screens.logIn. Its RecyclerView lists third-party bindings, and bindState reads a row's
 * bind button. The tests cover the masked phone, a QQ bind that must update both the locally
 * stored user bean and the backend, the two logout paths (at the server, or on this phone only),
 * opening the profile, and a bind the server refuses. Screens.Events is created before each action
 * so it records the event tags that action posts.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Backend;

/** Account settings as HomeMyFragment starts it (logged in, no extras). */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private Backend backend;
    private UserBean user;
    private AccountActivity screen;

    @Before
    public void setUp() {
        backend = Screens.backend();
        // The bean is kept so tests can look its token up on the backend.
        user = Screens.logIn(backend, "13812345678");
        screen = Screens.start(new Intent(Screens.context(), AccountActivity.class));
    }

    private String bindState(int row) {
        return ((TextView) Screens.row((RecyclerView) screen.findViewById(R.id.rcy), row).findViewById(R.id.btn_bind)).getText().toString();
    }

    @Test
    public void ac1ShowsTheMaskedPhone() {
        // The middle four digits are masked: 13812345678 becomes 138****5678.
        assertEquals("138****5678", Screens.text(screen, R.id.txt_phone_num));
    }

    @Test
    public void ac2BindsQq() {
        Screens.Events events = new Screens.Events();
        assertEquals("绑定", bindState(1));
        assertEquals("绑定", bindState(2));
        // Row 1 is QQ; binding it must leave row 2 unbound.
        Screens.row((RecyclerView) screen.findViewById(R.id.rcy), 1).performClick();
        Screens.settle();
        assertEquals("已绑定", bindState(1));
        assertEquals("绑定", bindState(2));
        UserBean stored = Screens.app().getBeanPrefernce("LOHAS.USERLOGIN");
        assertEquals("https://avatar.example/qq/0001.png", stored.qq_avatar);
        assertEquals(stored.qq_avatar, backend.accounts.userByToken(user.token).qq_avatar);
        // A successful bind posts exactly one LoginActivity event.
        assertEquals(Arrays.asList("LoginActivity"), events.tags);
    }

    @Test
    public void ac3LogsOutAtTheServer() {
        Screens.Events events = new Screens.Events();
        Screens.click(screen, R.id.rl_logout);
        assertEquals("已退出登录", Screens.toast());
        assertNull(Screens.app().getBeanPrefernce("LOHAS.USERLOGIN"));
        // A server logout invalidates the token on the backend.
        assertNull(backend.accounts.userByToken(user.token));
        assertEquals(Arrays.asList("LoginActivity"), events.tags);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ac4LogsOutOnThisPhoneOnly() {
        Screens.Events events = new Screens.Events();
        Screens.click(screen, R.id.btn_confirm);
        assertNull(Screens.app().getBeanPrefernce("LOHAS.USERLOGIN"));
        // Logging out on this phone only clears the stored bean and leaves the server token valid.
        assertNotNull(backend.accounts.userByToken(user.token));
        assertEquals(Arrays.asList("LoginActivity"), events.tags);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ac5OpensTheProfile() {
        Screens.click(screen, R.id.rl_info);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ac6ARefusedBindClearsTheLoadingAndSaysWhy() {
        Screens.logIn(backend, "13900001111"); // the same QQ account is bound to another phone first
        AccountActivity other = Screens.start(new Intent(Screens.context(), AccountActivity.class));
        // This bind succeeds, so the QQ account is already taken when the first user tries it
        // below.
        Screens.row((RecyclerView) other.findViewById(R.id.rcy), 1).performClick();
        Screens.settle();
        Screens.logIn(backend, "13812345678");
        screen = Screens.start(new Intent(Screens.context(), AccountActivity.class));
        Screens.row((RecyclerView) screen.findViewById(R.id.rcy), 1).performClick();
        Screens.settle();
        assertEquals("该账号已绑定其他手机号", Screens.toast());
        // After the refusal the loading fragment tagged loadview must be gone and the row must
        // still offer 绑定.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loadview"));
        assertEquals("绑定", bindState(1));
    }
}
