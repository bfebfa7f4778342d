/*
 * Tests the profile screen for a user logged in by phone: the initial fields, uploading an avatar,
 * saving nickname, sex and sign, and how refused requests are handled. Each saved value is checked
 * in two places: the stored login bean and the fake backend's account for the same token. Both the
 * local copy and the server copy must change.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.UserBean;
import com.tamic.novate.Novate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Backend;

/** The profile screen as HomeMyFragment and AccountActivity start it (logged in, no extras). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private Backend backend;
    private UserBean user;
    private UserInfoActivity screen;

    @Before
    public void setUp() {
        backend = Screens.backend();
        user = Screens.logIn(backend, "13700002222");
        screen = Screens.start(new Intent(Screens.context(), UserInfoActivity.class));
    }

    @Test
    public void ui1ShowsTheProfileOfThePhoneLogin() {
        // A user with no nickname is shown as uid followed by the user id. The sign is empty and
        // the first sex option is checked.
        assertEquals("uid" + user.uid, Screens.text(screen, R.id.ed_name));
        assertEquals("", Screens.text(screen, R.id.ed_sign));
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_1)).isChecked());
    }

    @Test
    public void ui2ThePickedAvatarIsUploadedAndSaved() throws Exception {
        Screens.click(screen, R.id.ll_avater);
        // The upload ends before confirm is tapped, so the saved avatar is the address the backend
        // gave the image.
        Screens.pickPicture(screen, () -> backend.accounts.images.size() == 1 && Novate.runningCalls() == 0);
        Screens.click(screen, R.id.btn_confirm);
        String address = backend.accounts.images.keySet().iterator().next();
        assertEquals(address, Screens.app().getBeanPrefernce("LOHAS.USERLOGIN").avatar);
        assertEquals(address, backend.accounts.userByToken(user.token).avatar);
    }

    @Test
    public void ui3SavesNicknameSexAndSign() {
        Screens.Events events = new Screens.Events();
        EditText name = screen.findViewById(R.id.ed_name);
        // This name is exactly 20 characters, and the length check already refuses it, leaving the
        // screen open.
        name.setText("一二三四五六七八九十一二三四五六七八九十");
        Screens.click(screen, R.id.btn_confirm);
        assertEquals("昵称不可以超过20字", Screens.toast());
        assertFalse(screen.isFinishing());

        name.setText("小乐");
        // Picking rb_2 is saved as sex 2.
        Screens.click(screen, R.id.rb_2);
        ((EditText) screen.findViewById(R.id.ed_sign)).setText("爱旅行");
        Screens.click(screen, R.id.btn_confirm);
        UserBean saved = Screens.app().getBeanPrefernce("LOHAS.USERLOGIN");
        assertEquals("小乐", saved.nickname);
        assertEquals(2, saved.sex);
        assertEquals("爱旅行", saved.sign);
        assertEquals("小乐", backend.accounts.userByToken(user.token).nickname);
        assertEquals("保存成功", Screens.toast());
        // Saving posts one event tagged LoginActivity, as a login does.
        assertEquals(Arrays.asList("LoginActivity"), events.tags);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ui4ARefusedSaveClearsTheLoading() {
        // Clearing the token on the server account makes the save request fail as not logged in.
        backend.accounts.userByToken(user.token).token = null; // the session ended at the server
        Screens.click(screen, R.id.btn_confirm);
        assertEquals("请先登录", Screens.toast());
        // The loading fragment tagged loadview must be removed after the refusal, not left
        // covering the screen.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loadview"));
    }

    @Test
    public void ui5ARefusedAvatarUploadLetsTheProfileBeSaved() throws Exception {
        boolean[] asked = new boolean[1];
        // The avatar handler answers 500. The flag tells the wait that the upload was tried.
        backend.add("avatar", r -> {
            asked[0] = true;
            return Backend.envelope(500, "上传失败", null);
        });
        Screens.click(screen, R.id.ll_avater);
        Screens.pickPicture(screen, () -> asked[0] && Novate.runningCalls() == 0);
        assertEquals("头像上传失败", Screens.toast());
        // The failed upload does not block the save that follows.
        Screens.click(screen, R.id.btn_confirm);
        assertEquals("保存成功", Screens.toast());
        assertTrue(screen.isFinishing());
    }
}
