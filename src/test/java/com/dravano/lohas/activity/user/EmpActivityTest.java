/*
 * Opens the placeholder screen directly and checks two things: it shows a toast saying the feature
 * is not ready yet, and it closes when its back image is tapped.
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

/** Nothing starts this screen; it is opened directly. */
@RunWith(RobolectricTestRunner.class)
public class EmpActivityTest {
    @Test
    public void opensWithItsNotYetMessageAndCloses() {
        EmpActivity screen = Screens.start(new Intent(Screens.context(), EmpActivity.class));
        // The toast appears as the screen starts, with no tap needed.
        assertEquals("该功能正加班加点实现", Screens.toast());
        Screens.click(screen, R.id.img_back);
        assertTrue(screen.isFinishing());
    }
}
