/*
 * Drives the feedback screen against the fake backend, with a phone user's session active. Each
 * test types text, taps submit and reads the first feedback the backend recorded. The picture
 * tests pick an image and wait until its upload has ended before submitting, so the form is sent
 * after the image address is known or the upload has failed.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.tamic.novate.Novate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.Backend;

/** Feedback as HomeMyFragment starts it (logged in, no extras). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private Backend backend;
    private FeedbackActivity screen;

    @Before
    public void setUp() {
        backend = Screens.backend();
        Screens.logIn(backend, "13600003333");
        screen = Screens.start(new Intent(Screens.context(), FeedbackActivity.class));
    }

    /**
     * Returns the first recorded feedback, or null when the backend has accepted none. A refused
     * submit followed by an accepted one therefore still reads the accepted one at index 0.
     */
    private Map<String, String> submit(String text) {
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        Screens.click(screen, R.id.tv_submit);
        return backend.accounts.feedbacks.isEmpty() ? null : backend.accounts.feedbacks.get(0);
    }

    @Test
    public void fb1SendsThePickedType() {
        Screens.click(screen, R.id.rb_3);
        assertEquals("3", submit("价格和网站上的不一样").get("type"));
    }

    @Test
    public void fb2SendsTheUploadedPicture() throws Exception {
        Screens.click(screen, R.id.imageAdd);
        // The wait ends once the backend holds exactly one image and no network call is still
        // running.
        Screens.pickPicture(screen, () -> backend.accounts.images.size() == 1 && Novate.runningCalls() == 0);
        Map<String, String> sent = submit("截图里的价格不对");
        assertEquals(backend.accounts.images.keySet().iterator().next(), sent.get("image"));
    }

    @Test
    public void fb3SubmitsTheTextAndTheServerRefusesAnEmptyOne() {
        submit("  ");
        assertEquals("反馈失败", Screens.toast());
        assertFalse(screen.isFinishing());

        // The surrounding spaces are gone by the time the content reaches the backend.
        Map<String, String> sent = submit(" 希望增加民宿 ");
        assertEquals("希望增加民宿", sent.get("content"));
        // With no type radio tapped, the form sends type 1.
        assertEquals("1", sent.get("type"));
        assertEquals("反馈成功", Screens.toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fb4AFailedPictureUploadDoesNotHoldTheFeedback() throws Exception {
        boolean[] asked = new boolean[1];
        // Replaces the image upload handler with one that answers 500. The flag lets the wait
        // below know the upload was attempted before the form is submitted.
        backend.add("feedBackImage", r -> {
            asked[0] = true;
            return Backend.envelope(500, "上传失败", null);
        });
        Screens.click(screen, R.id.imageAdd);
        Screens.pickPicture(screen, () -> asked[0] && Novate.runningCalls() == 0);
        assertEquals("截图里的价格不对", submit("截图里的价格不对").get("content"));
        assertEquals("反馈成功", Screens.toast());
    }
}
