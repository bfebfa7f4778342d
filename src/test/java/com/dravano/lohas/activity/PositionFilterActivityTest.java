/*
 * Reaches the position page as a user would, through the filter page of a 常州 hotel search, and
 * checks its category tabs and a pick. setUp opens the filter page, clicks its position row and
 * takes the screen that row starts. tearDown calls Booking.release after each test.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.domain.Comment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The position page, opened from the filter page of a search for 常州. */
@RunWith(RobolectricTestRunner.class)
public class PositionFilterActivityTest {
    private PositionFilterActivity screen;

    @Before
    public void setUp() {
        Screens.backend();
        HotelFilterActivity filter = Filters.open("常州", 3);
        Screens.click(filter, R.id.rl_position);
        screen = Screens.next(filter);
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    /**
     * Joins the titles of the list's items with spaces, so one assertion checks a category's whole
     * list.
     */
    private String places() {
        ListView list = screen.findViewById(R.id.lv_item);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((Comment) list.getAdapter().getItem(i)).title).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void pf1ChooseCategory() {
        // The first category is shown when the page opens.
        assertEquals("恐龙园 南大街", places());
        Screens.click(screen, R.id.rb_station);
        assertEquals("常州站 常州北站", places());
        Screens.click(screen, R.id.rb_view);
        assertEquals("中华恐龙园 天宁寺", places());
        Screens.click(screen, R.id.rb_trade);
        assertEquals("南大街商圈 新北万达", places());
    }

    @Test
    public void pf2PickAPlace() {
        // Made before the tap, so the pick's event is recorded.
        Screens.Events events = new Screens.Events();
        Screens.click(screen, R.id.rb_view);
        // Taps the first place under the view category.
        Filters.tap((ListView) screen.findViewById(R.id.lv_item), 0);
        assertEquals("PositionFilterActivity", events.last.TAG);
        assertEquals("中华恐龙园", events.last.message);
        assertEquals("331", events.last.belong);
        // A pick closes the page.
        assertTrue(screen.isFinishing());
    }
}
