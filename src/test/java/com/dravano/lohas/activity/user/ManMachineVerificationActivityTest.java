/*
 * Checks the slider verification screen. It loads a bundled HTML page whose script passes the
 * slider's session id, token and signature to a JavaScript interface registered as testInterface.
 * The test calls that interface directly. Data without nc_token leaves the result unset, while
 * complete data sets result code 2 with the three values as extras, and the screen then finishes
 * after a delay.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ManMachineVerificationActivityTest {
    @Test
    public void mv1ThePageHandsTheSlideDataBack() throws Exception {
        Screens.backend();
        LoginActivity login = Screens.start(new Intent(Screens.context(), LoginActivity.class));
        // The send tap opens this screen even while the phone field is empty.
        Screens.click(login, R.id.btn_send);
        ManMachineVerificationActivity screen = Screens.next(login);
        WebView web = screen.findViewById(R.id.webview);
        assertEquals("file:////android_asset/manmachineverification.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = screen.getAssets().open("manmachineverification.html")) {
            // The \A delimiter makes Scanner return the whole asset as one token.
            String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("window.testInterface.getSlideData(JSON.stringify(data))"));
            assertTrue(html.contains("sessionid:") && html.contains("nc_token:") && html.contains("sig:"));
        }

        ManMachineVerificationActivity.testJsInterface js = (ManMachineVerificationActivity.testJsInterface) shadowOf(web).getJavascriptInterface("testInterface");
        js.getSlideData("{\"sessionid\":\"s1\",\"sig\":\"g1\"}");
        // 0 is the default result code, so the incomplete payload set no result.
        assertEquals(0, shadowOf(screen).getResultCode());
        js.getSlideData("{\"sessionid\":\"s1\",\"nc_token\":\"t1\",\"sig\":\"g1\"}");
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("s1", result.getStringExtra("sessionid"));
        assertEquals("t1", result.getStringExtra("nc_token"));
        assertEquals("g1", result.getStringExtra("sig"));
        assertFalse(screen.isFinishing());
        // Finishing is posted with a delay, and idling the main looper for 1500 ms runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen.isFinishing());
    }
}
