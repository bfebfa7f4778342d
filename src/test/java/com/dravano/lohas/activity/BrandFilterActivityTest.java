/*
 * Robolectric tests for the brand page. Each opens the hotel filter page for 常州 through Filters,
 * clicks its brand row and takes the screen that click started. They then tap rows of the group
 * list (lv_brand) and the brand list (lv_item), and read back titles, tick states and the
 * DafultMessageEvent posted on confirm. Booking.release() runs after every test.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.Backend;

/** The brand page, opened from the filter page of a search for 常州. */
@RunWith(RobolectricTestRunner.class)
public class BrandFilterActivityTest {
    private BrandFilterActivity screen;
    private Screens.Events events;

    @Before
    public void setUp() {
        Screens.backend();
        HotelFilterActivity filter = Filters.open("常州", 3);
        Screens.click(filter, R.id.rl_brand);
        screen = Screens.next(filter);
        // Made after the page opens, so only events caused by the taps and confirms are recorded.
        events = new Screens.Events();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private ListView brands() {
        return screen.findViewById(R.id.lv_item);
    }

    /** The brands on the right, each with a "+" when ticked. */
    private String shown() {
        // Builds text such as "如家 汉庭+ 7天+": each title is followed by "+ " when ticked or " " when
        // not, and the last space is trimmed.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < brands().getAdapter().getCount(); i++) {
            s.append(((TextView) Filters.row(brands(), i).findViewById(R.id.tv_title)).getText());
            s.append(((CheckBox) Filters.row(brands(), i).findViewById(R.id.cb_brand)).isChecked() ? "+ " : " ");
        }
        return s.toString().trim();
    }

    @Test
    public void bf1ChangingGroupDropsThePicks() {
        assertEquals("如家 汉庭 7天", shown());
        Filters.tap(brands(), 0);
        // Choosing group 1 on the left replaces the brands on the right, and the tick already made
        // on 如家 does not carry over.
        Filters.tap((ListView) screen.findViewById(R.id.lv_brand), 1);
        assertEquals("希尔顿 万豪", shown());
        Filters.tap(brands(), 1);
        Screens.click(screen, R.id.tv_confirm);
        // Ids and names each end with a comma, even when only one brand is chosen.
        assertEquals("22,", events.last.brand_ids);
        assertEquals("万豪,", events.last.message);
    }

    @Test
    public void bf2Bf4ToggleBrandsAndConfirm() {
        Filters.tap(brands(), 0);
        Filters.tap(brands(), 1);
        // Tapping 如家 a second time unticks it, which leaves 汉庭 and 7天 in list order.
        Filters.tap(brands(), 0);
        Filters.tap(brands(), 2);
        assertEquals("如家 汉庭+ 7天+", shown());
        Screens.click(screen, R.id.tv_confirm);
        assertEquals("BrandFilterActivity", events.last.TAG);
        assertEquals("12,13,", events.last.brand_ids);
        assertEquals("汉庭,7天,", events.last.message);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bf3Clear() {
        Filters.tap(brands(), 0);
        Screens.click(screen, R.id.tv_clear);
        assertEquals("如家 汉庭 7天", shown());
        Filters.tap(brands(), 2);
        Screens.click(screen, R.id.tv_confirm);
        assertEquals("13,", events.last.brand_ids);
    }

    /** The brand page again, the server's brand groups being these. */
    private void openWithBrands(String brand) {
        Backend backend = Screens.backend();
        // The brand groups are changed only while Filters.open loads the filter page. The path
        // that changeData returned is registered again before the brand page opens.
        Backend.Path real = backend.changeData("getConditions", data -> data.put("brand", new JsonParser().parse(brand)));
        HotelFilterActivity filter = Filters.open("常州", 3);
        backend.add("getConditions", real);
        Screens.click(filter, R.id.rl_brand);
        screen = Screens.next(filter);
    }

    @Test
    public void bf5IdsAndNamesInsideOthers() {
        // Gson's JsonParser parses leniently, so single quotes are accepted. The ids 5 and 15 and
        // the names 如家 and 首旅如家 contain one another, and ticking or unticking one must not affect
        // the other.
        openWithBrands("[{'id':'1','title':'经济连锁','list':[{'id':'5','title':'如家'},{'id':'15','title':'首旅如家'}]}]");
        Filters.tap(brands(), 1);
        assertEquals("如家 首旅如家+", shown());
        Filters.tap(brands(), 0);
        assertEquals("如家+ 首旅如家+", shown());
        Filters.tap(brands(), 0);
        Screens.click(screen, R.id.tv_confirm);
        assertEquals("15,", events.last.brand_ids);
        assertEquals("首旅如家,", events.last.message);
    }

    @Test
    public void bf6NoBrandGroups() {
        openWithBrands("[]");
        // With no groups, both lists are empty and their counts add up to 0.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_brand)).getCount() + brands().getCount());
    }
}
