/*
 * Starts the splash with the launcher's Intent and follows its route. Without stored consent it
 * asks the privacy screen for a result. With consent it checks the published version: it offers an
 * update when that version is newer, downloads and installs it, or goes on to HomeActivity after a
 * delay. Tests set the backend's version and force flag before each start, and read where the
 * splash went with home, which idles the main looper for a given time. Booking.release runs after
 * every test.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

/** The splash as the launcher starts it: consent, version check, self-update and the storage answer. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The one permission the update asks for, matched in the request and granted or denied in the
     * app.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Kept from setUp, so tests can change the published version, the force flag and the answers
     * before a start.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Screens.backend();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    /** The launcher's Intent, as Start builds it from the manifest. */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Screens.context(), "com.dravano.lohas.activity.SplashActivity");
    }

    /**
     * Storing NEED_ALERT as "0" first makes the splash skip the privacy screen, as agreeing on
     * that screen would.
     */
    private static SplashActivity consented() {
        Screens.app().setPreference("LOHAS.NEED_ALERT", "0");
        return Screens.start(launcher());
    }

    /**
     * Idles the main looper by millis, then returns the class of the next started activity, or
     * null. The timing checks pair a 900 ms call that must give null with a 100 ms one that gives
     * home, which places the delay at one second.
     */
    private static String home(SplashActivity splash, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next = shadowOf(splash).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // the system's permission request
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void s1FirstStartAsksForConsentThenGoesHome() {
        SplashActivity splash = Screens.start(launcher());
        ShadowActivity.IntentForResult privacy = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());
        // The privacy screen is asked for its result with request code 1.
        assertEquals(1, privacy.requestCode);
        shadowOf(splash).receiveResult(privacy.intent, 3, null); // 退出应用
        assertTrue(splash.isFinishing());

        SplashActivity again = Screens.start(launcher());
        privacy = shadowOf(again).getNextStartedActivityForResult();
        // The privacy screen is started from the Intent the splash sent, and its real result and
        // data are handed back, so the splash sees what agreeing returns.
        PrivacyActivity page = Screens.start(privacy.intent);
        Screens.click(page, R.id.cb_user_agreement);
        Screens.click(page, R.id.tv_privacy_agree);
        shadowOf(again).receiveResult(privacy.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Screens.settle();
        assertEquals(HomeActivity.class.getName(), home(again, 1000));
        assertTrue(again.isFinishing());
    }

    @Test
    public void s2UpdateOfferedOnlyForANewerVersionAndDownloaded() {
        // An equal or older published version shows no dialog and goes home after one second:
        // nothing at 900 ms, home at 1000 ms.
        for (String published : new String[]{"1.0", "0.9"}) { // the app is 1.0
            backend.home.version = published;
            SplashActivity splash = consented();
            assertNull(splash.dialog2);
            assertNull(home(splash, 900));
            assertEquals(HomeActivity.class.getName(), home(splash, 100));
        }
        backend.home.version = "1.1";
        SplashActivity splash = consented();
        // A newer version opens dialog2 with a cancel button.
        assertEquals("检测到有新版本更新", text(splash.dialog2, R.id.tv_content));
        assertEquals("取消", text(splash.dialog2, R.id.btn_cancle));
        splash.dialog2.findViewById(R.id.btn_cancle).performClick();
        // Cancelling an optional update goes home at once.
        assertEquals(HomeActivity.class.getName(), home(splash, 0));
        assertTrue(splash.isFinishing());

        backend.home.force = 1; // 关闭 then ends the app (System.exit, not run in a test JVM)
        // As on a device, the public Download folder lies in the external storage (Robolectric keeps
        // them apart), and FileProvider (its roots cached statically, from an earlier test) reads it anew.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        splash = consented();
        assertEquals("关闭", text(splash.dialog2, R.id.btn_cancle));
        // Storage is granted before the update is confirmed, so the download starts without a
        // permission request.
        shadowOf(Screens.app()).grantPermissions(STORAGE);
        splash.dialog2.findViewById(R.id.btn_confirm).performClick();
        // The progress bar shows, and a toast announces the download.
        assertTrue(Screens.shown(splash.findViewById(R.id.ll_pro)));
        assertEquals("开始下载新版本", Screens.toast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE));
        // The last request is the one just made; its uri is the backend's download path for
        // version 1.1.
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals(backend.baseUrl + "download/lohas-1.1.apk", shadowOf(request).getUri().toString());
        // (the percentage is not checked: the poll reads the sizes with Cursor.getInt, which
        // Robolectric's download cursor answers for the status column only)
        SplashActivity updating = splash;
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The lambda reads updating, an effectively final copy, because splash is reassigned in
        // this test.
        Screens.settleUntil(() -> !Screens.shown(updating.findViewById(R.id.ll_pro)));
        Intent install = shadowOf(splash).getNextStartedActivity();
        // The installer Intent views an apk through the app's FileProvider authority, and its file
        // name matches the download's destination.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dravano.lohas.fileprovider", install.getData().getAuthority());
        assertEquals(shadowOf(request).getDestination().getLastPathSegment(), install.getData().getLastPathSegment());
    }

    /** 更新 on the offer, and the system's answer to the storage request it makes. */
    private static void updateAnswered(SplashActivity splash, boolean granted) {
        // Confirming without the permission makes the splash request it with code 1.
        splash.dialog2.findViewById(R.id.btn_confirm).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        if (granted) {
            // The grant is also recorded in the app, so a later permission check agrees with the
            // answer passed below.
            shadowOf(Screens.app()).grantPermissions(STORAGE);
        }
        // The answer is delivered by calling the callback directly with request code 1.
        splash.onRequestPermissionsResult(1, STORAGE, new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Screens.settle();
    }

    @Test
    public void s3StorageAnswer() {
        backend.home.version = "1.1";
        SplashActivity splash = consented();
        updateAnswered(splash, false); // optional update: home after 0.5 s, not updated
        assertEquals(HomeActivity.class.getName(), home(splash, 500));
        splash = consented();
        AlertDialog offer = splash.dialog2;
        updateAnswered(splash, true); // checked again and offered again
        // A granted answer makes the splash check the version again and show a new dialog, not the
        // earlier one.
        assertNotSame(offer, splash.dialog2);
        assertEquals("检测到有新版本更新", text(splash.dialog2, R.id.tv_content));

        // Denied in the app, so the forced case's request is refused.
        shadowOf(Screens.app()).denyPermissions(STORAGE);
        backend.home.force = 1;
        SplashActivity forced = consented();
        updateAnswered(forced, false);
        // With the update forced and storage refused, the dialog asks for the permission again and
        // offers to leave the app.
        assertEquals("此次升级更新了好多内容,请您需要授权存储权限，才可以体验酒店比价", text(forced.dialog2, R.id.tv_content));
        assertEquals("退出应用", text(forced.dialog2, R.id.btn_cancle)); // System.exit, not run in a test JVM
        backend.home.version = "1.0"; // 同意 asks again; denied while nothing newer is published: home after 1 s
        updateAnswered(forced, false);
        // As before, nothing at 900 ms and home at 1000 ms.
        assertNull(home(forced, 900));
        assertEquals(HomeActivity.class.getName(), home(forced, 100));
    }

    @Test
    public void s4HomeWhenTheVersionCannotBeChecked() {
        backend.add("getVesion", null); // the request fails (HTTP 404)
        assertEquals(HomeActivity.class.getName(), home(consented(), 0));
        // An error envelope with code 500 also sends the splash home at once.
        backend.add("getVesion", r -> Backend.envelope(500, "服务繁忙", null));
        assertEquals(HomeActivity.class.getName(), home(consented(), 0));
    }

    @Test
    public void s5VersionsComparedPartByPart() {
        backend.home.version = "2"; // newer than 1.0
        assertEquals("检测到有新版本更新", text(consented().dialog2, R.id.tv_content));
        backend.home.version = "0.10"; // older than 1.0
        SplashActivity splash = consented();
        assertNull(splash.dialog2);
        // No offer, so home after one second.
        assertEquals(HomeActivity.class.getName(), home(splash, 1000));
    }

    @Test
    public void s6DownloadPollingEndsWithTheScreen() throws Exception {
        backend.home.version = "1.1";
        Screens.app().setPreference("LOHAS.NEED_ALERT", "0");
        // Built with an ActivityController rather than Screens.start, so the test can drive the
        // lifecycle through to destroy.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        Screens.settle();
        shadowOf(Screens.app()).grantPermissions(STORAGE);
        controller.get().dialog2.findViewById(R.id.btn_confirm).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        // Exceptions can be reported from any thread, so a copy-on-write list collects them.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler catches exceptions thrown on other threads, which would not otherwise
        // fail the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            controller.pause().stop().destroy(); // e.g. the user leaves while it downloads
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            Thread.sleep(600); // three polls
        } finally {
            // The earlier handler is restored even if the wait is interrupted.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No thread may have crashed after the screen was destroyed.
        assertEquals(Collections.emptyList(), crashes);
    }
}
