/*
 * Drives the hotel filter screen with conditions for 常州 and checks the FilterMessage it posts on
 * confirm. The test class subscribes to EventBus in setUp and keeps the last message in applied,
 * then unsubscribes and releases tracked screens in tearDown. Grid cells are ticked by clicking
 * views built straight from each grid's adapter, and position and brand come from their own pages.
 * The last test swaps the conditions answer for ids where one is a substring of another, and puts
 * the real answer back after opening.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.domain.FilterMessage;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.Backend;

/** The hotel list's filter page, opened with the conditions of a search for 常州 (city 3). */
@RunWith(RobolectricTestRunner.class)
public class HotelFilterActivityTest {
    /**
     * The last message posted; null until a confirm posts one.
     */
    private FilterMessage applied;

    @Subscribe
    public void onFilter(FilterMessage message) {
        applied = message;
    }

    @Before
    public void setUp() {
        Screens.backend();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Booking.release();
    }

    private static TextView cell(HotelFilterActivity a, int grid, int position) {
        GridView g = a.findViewById(grid);
        // A fresh cell from the adapter, so its text color reflects the current ticks each time it
        // is read.
        return g.getAdapter().getView(position, null, g).findViewById(R.id.atv_item);
    }

    private static void tick(HotelFilterActivity a, int grid, int position) {
        cell(a, grid, position).performClick();
    }

    @Test
    public void hf1To4Hf8TickThemesStarsPriceScoreAndApply() {
        HotelFilterActivity a = Filters.open("常州", 3);
        tick(a, R.id.gv_theme, 0);
        tick(a, R.id.gv_theme, 2);
        // Tapping a ticked theme again unticks it, so only position 2 remains, giving "3".
        tick(a, R.id.gv_theme, 0);
        tick(a, R.id.gv_star, 0);
        tick(a, R.id.gv_star, 1);
        tick(a, R.id.gv_price, 1);
        // Price is a single choice: ticking position 2 replaces position 1, which is why only 2
        // shows the highlight color.
        tick(a, R.id.gv_price, 2);
        tick(a, R.id.gv_score, 0);
        assertEquals(Color.parseColor("#ff7d1f"), cell(a, R.id.gv_price, 2).getCurrentTextColor());
        assertEquals(Color.parseColor("#595959"), cell(a, R.id.gv_price, 1).getCurrentTextColor());

        Screens.click(a, R.id.btn_confirm);
        assertEquals("HotelListActivity", applied.TAG);
        assertEquals("3", applied.themePostion);
        // Stars are sent in the order they were ticked, joined with commas.
        assertEquals("5,4", applied.starPostion);
        assertEquals("3", applied.pricePostion);
        assertEquals("4.5分以上", applied.scorePostion);
        // Position and brand were not set, so both are empty strings and their join is "".
        assertEquals("", applied.position + applied.brand);
        assertTrue(a.isFinishing());

        // opened again with the bean sent back, the earlier ticks stay
        FilterMessage first = applied;
        // Confirming the reopened screen without new ticks must post the same four values as the
        // first confirm.
        Screens.click(Filters.reopen(first.bean), R.id.btn_confirm);
        assertEquals(first.themePostion + first.starPostion + first.pricePostion + first.scorePostion,
                applied.themePostion + applied.starPostion + applied.pricePostion + applied.scorePostion);
    }

    @Test
    public void hf5PositionFromThePositionPage() {
        HotelFilterActivity a = Filters.open("常州", 3);
        assertTrue(Screens.shown(a.findViewById(R.id.ll_position)));
        Screens.click(a, R.id.rl_position);
        PositionFilterActivity p = Screens.next(a);
        // The station tab's row 1 is 常州北站, which the filter screen shows by name and sends as its
        // id "322".
        Screens.click(p, R.id.rb_station);
        Filters.tap((ListView) p.findViewById(R.id.lv_item), 1);
        assertEquals("常州北站", Screens.text(a, R.id.tv_position));
        Screens.click(a, R.id.btn_confirm);
        assertEquals("322", applied.position);

        // a city without stations or sights hides the position row
        assertFalse(Screens.shown(Filters.open("上海", 2).findViewById(R.id.ll_position)));
    }

    /** Picks brands on the brand page: the first group's 如家 and 汉庭. */
    private static void pickBrands(HotelFilterActivity a) {
        Screens.click(a, R.id.rl_brand);
        // The brand page is started from the filter screen and returns its picks when confirmed.
        BrandFilterActivity b = Screens.next(a);
        Filters.tap((ListView) b.findViewById(R.id.lv_item), 0);
        Filters.tap((ListView) b.findViewById(R.id.lv_item), 1);
        Screens.click(b, R.id.tv_confirm);
    }

    @Test
    public void hf6BrandsFromTheBrandPage() {
        HotelFilterActivity a = Filters.open("常州", 3);
        pickBrands(a);
        assertEquals("如家,汉庭", Screens.text(a, R.id.tv_brand));
        Screens.click(a, R.id.btn_confirm);
        // Brands are sent as ids in the order they were tapped.
        assertEquals("11,12", applied.brand);
    }

    @Test
    public void hf7ClearPositionAndBrand() {
        HotelFilterActivity a = Filters.open("常州", 3);
        Screens.click(a, R.id.rl_position);
        PositionFilterActivity p = Screens.next(a);
        // Row 0 of the page's default list is 恐龙园.
        Filters.tap((ListView) p.findViewById(R.id.lv_item), 0);
        pickBrands(a);
        assertEquals("恐龙园", Screens.text(a, R.id.tv_position));
        Screens.click(a, R.id.tv_clear);
        // Each clear control empties only its own field, so both are needed before the empty
        // check.
        Screens.click(a, R.id.tv_clear_brand);
        assertEquals("", Screens.text(a, R.id.tv_position) + Screens.text(a, R.id.tv_brand));
        Screens.click(a, R.id.btn_confirm);
        assertEquals("", applied.position + applied.brand);
    }

    @Test
    public void hf9UntickAnIdThatIsPartOfAnother() {
        Backend backend = Screens.backend();
        // changeData replaces the conditions with a theme id "1" beside "11" and a star id "5"
        // beside "15", and returns the real path to restore.
        Backend.Path real = backend.changeData("getConditions", data -> {
            data.put("theme", new JsonParser().parse("[{'id':'1','title':'亲子'},{'id':'11','title':'温泉'}]"));
            data.put("star", new JsonParser().parse("[{'id':'15','title':'豪华'},{'id':'5','title':'舒适'}]"));
        });
        HotelFilterActivity a = Filters.open("常州", 3);
        // The real answer goes back after this open so later calls get the normal conditions.
        backend.add("getConditions", real);
        tick(a, R.id.gv_theme, 0);
        tick(a, R.id.gv_theme, 1);
        // Ticking 1 and 11, then unticking 1, must leave "11" whole, not strip the "1" inside it.
        tick(a, R.id.gv_theme, 0);
        tick(a, R.id.gv_star, 0);
        tick(a, R.id.gv_star, 1);
        // Ticking 15 and 5, then unticking 5, must leave "15" untouched, giving "11 15".
        tick(a, R.id.gv_star, 1);
        Screens.click(a, R.id.btn_confirm);
        assertEquals("11 15", applied.themePostion + " " + applied.starPostion);
    }
}
