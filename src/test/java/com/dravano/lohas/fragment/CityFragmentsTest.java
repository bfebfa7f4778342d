/*
 * Robolectric tests of the domestic and foreign city pickers, hosted in a ViewPager the way the
 * search screen hosts them. setUp starts the backend, creates the event recorder, then builds the
 * host and settles so both pages load their city lists. Each test taps a city row or a hot-city
 * grid cell, then reads the last DafultMessageEvent the recorder caught. It checks the city,
 * region and ids in that event and that the host is finishing.
 */
package com.dravano.lohas.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.adapter.MyFragmentAdapter;
import com.dravano.lohas.domain.DafultMessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The search screen's two city tabs, hosted as ContentSearchActivity:339-371 hosts them (its own
 * layout and search box come with issue 8).
 */
@RunWith(RobolectricTestRunner.class)
public class CityFragmentsTest {
    /** A screen holding the two tabs in a ViewPager, as ContentSearchActivity does. */
    public static class Host extends AppCompatActivity {
        /**
         * Kept so the tests can reach the adapter's fragments and switch tabs.
         */
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            pager.setId(R.id.vp_content);
            setContentView(pager);
            ArrayList<Fragment> fragments = new ArrayList<>();
            fragments.add(new ChCityFragment(true));
            fragments.add(new ForeignCityFragment(false));
            pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), Arrays.asList("国内", "国际/港澳台"), fragments));
            // With the offscreen limit equal to the page count, both pages get their views at
            // once, so cities(1) is never null for want of a created page.
            pager.setOffscreenPageLimit(fragments.size());
        }
    }

    private Screens.Events events;
    private Host host;

    @Before
    public void setUp() {
        Screens.backend();
        // The recorder exists before the host is built, so it is already in place when a tap posts
        // its event.
        events = new Screens.Events();
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Lets the fragments' city loads finish so the lists have rows.
        Screens.settle();
    }

    private RecyclerView cities(int tab) {
        // The fragment is taken from the adapter's list and its view searched; getView() is null
        // for a page whose view does not exist.
        return ((MyFragmentAdapter) host.pager.getAdapter()).fragments.get(tab).getView().findViewById(R.id.rcy);
    }

    private static TextView name(RecyclerView list, int row) {
        return Screens.row(list, row).findViewById(R.id.tv_name);
    }

    private void assertSearch(String city, String belong, int id) {
        DafultMessageEvent e = events.last;
        assertEquals("ContentSearchActivity", e.TAG);
        // All five fields are joined into one string. For 常州 with id 3 that is 常州 + cn + 3 + 3 + 1
        // = "常州cn331": attach_id and city_id both equal the id, and search_type is 1.
        assertEquals(city + belong + id + id + 1, e.message + e.belong + e.attach_id + e.city_id + e.search_type);
        assertTrue(host.isFinishing());
    }

    @Test
    public void pickADomesticCity() {
        // hot cities, then B 北京, C 常州 ...
        assertEquals("C", name(cities(0), 3).getText().toString());
        // Row 0 holds the hot-city grid, rows 1 and 2 are header B and 北京, row 3 is header C, and
        // row 4 is 常州.
        name(cities(0), 4).performClick();
        assertSearch("常州", "cn", 3);
    }

    @Test
    public void pickAHotDomesticCity() {
        GridView hot = Screens.row(cities(0), 0).findViewById(R.id.gridview);
        // performItemClick is given the rebuilt cell view with the position as both position and
        // id; cell 3 is 杭州 with id 5.
        hot.performItemClick(hot.getAdapter().getView(3, null, hot), 3, 3);
        assertSearch("杭州", "cn", 5);
    }

    @Test
    public void pickAForeignCity() {
        host.pager.setCurrentItem(1);
        // The tab switch only takes effect once the looper runs.
        Screens.settle();
        // 日本 东京 大阪, 泰国 曼谷, ...
        assertEquals("泰国", name(cities(1), 3).getText().toString());
        // Rows 0 to 2 are 日本, 东京 and 大阪, row 3 is the 泰国 header, and row 4 is 曼谷 with id 103 and
        // belong "foreign".
        name(cities(1), 4).performClick();
        assertSearch("曼谷", "foreign", 103);
    }
}
