/*
 * Drives the traffic city picker against the seeded backend and checks each way of choosing a
 * city: a list row, a hot-city cell, or a tip found by search. Each choice must post one event
 * that carries the city's name and id, and then close the screen. setUp builds the backend before
 * the Events recorder and then starts a fresh screen for every test.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The traffic tab's city picker, opened as its departure and arrival rows open it (HomeTrafficFragment:196-211). */
@RunWith(RobolectricTestRunner.class)
public class TrafficCitySelectActivityTest {
    private Screens.Events events;
    private TrafficCitySelectActivity screen;

    @Before
    public void setUp() {
        Screens.backend();
        events = new Screens.Events();
        screen = Screens.start(new Intent(Screens.context(), TrafficCitySelectActivity.class));
    }

    /**
     * A choice must arrive with both its name and its numeric id in the recorder's last event, and
     * the picker must already be finishing, so it closes itself after one pick.
     */
    private void assertPicked(String name, int lohasCityId) {
        assertEquals("TrafficCitySelectActivity", events.last.TAG);
        assertEquals(name, events.last.message);
        assertEquals(lohasCityId, events.last.attach_id);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickACityFromTheList() {
        RecyclerView list = screen.findViewById(R.id.rcy);
        // after the hot cities: B 北京, C 常州 成都, ...
        TextView row = Screens.row(list, 4).findViewById(R.id.tv_name);
        // The row's text is checked before the click, so a shift in the seeded list fails here
        // rather than showing up as a wrong pick.
        assertEquals("常州", row.getText().toString());
        row.performClick();
        assertPicked("常州", 3);
    }

    @Test
    public void pickAHotCity() {
        GridView hot = Screens.row((RecyclerView) screen.findViewById(R.id.rcy), 0).findViewById(R.id.gridview);
        assertEquals(4, hot.getAdapter().getCount());
        Filters.tap(hot, 0);
        assertPicked("北京", 1);
    }

    @Test
    public void pickACityFoundByProvince() {
        ((EditText) screen.findViewById(R.id.ed_search)).setText("江苏");
        Screens.settle();
        ListView tips = screen.findViewById(R.id.lv_tips);
        assertTrue(Screens.shown(tips));
        // While tips are shown, the full city list must be hidden.
        assertFalse(Screens.shown(screen.findViewById(R.id.rcy)));
        // The province yields two tips, and position 1 is expected to be 南京 with id 6.
        assertEquals(2, tips.getAdapter().getCount());
        Filters.tap(tips, 1);
        assertPicked("南京", 6);
    }
}
