/*
 * Opens the about screen against a fresh backend and checks that the about text starts with its
 * expected sentence and that the version line reads 1.0.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutLohasActivityTest {
    @Test
    public void ab1ShowsTheAboutTextAndTheVersion() {
        // Called for its setup only; the returned backend is not used here.
        Screens.backend();
        AboutLohasActivity screen = Screens.start(new Intent(Screens.context(), AboutLohasActivity.class));
        assertTrue(Screens.text(screen, R.id.tv_html).startsWith("酒店比价汇集多家预订网站"));
        assertEquals("APP版本:1.0", Screens.text(screen, R.id.tv_version));
    }
}
