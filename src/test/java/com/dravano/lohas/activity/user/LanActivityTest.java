/*
 * Opens the language screen directly and checks two things: its list holds a single Chinese entry,
 * and tapping that entry closes the screen.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nothing starts this screen; it is opened directly. */
@RunWith(RobolectricTestRunner.class)
public class LanActivityTest {
    @Test
    public void showsChineseAndATapCloses() {
        LanActivity screen = Screens.start(new Intent(Screens.context(), LanActivity.class));
        ListView list = screen.findViewById(R.id.lv_lan);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row. That row is also handed to
        // performItemClick as the clicked view.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title);
        assertEquals("中文", row.getText().toString());
        list.performItemClick(row, 0, 0);
        assertTrue(screen.isFinishing());
    }
}
