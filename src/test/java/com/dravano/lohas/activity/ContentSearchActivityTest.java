/*
 * Robolectric tests for the destination search. setUp stores 常州 as the city and opens the home
 * screen. Each test opens the search from the hotel tab's keyword and reads back, through
 * chosen(), both what the tab shows and the search detail it holds. A choice is made by tapping a
 * city row, a suggestion or history row, the near-me row, or cancel, and the screen must finish
 * afterwards. Suggestions come from the backend's FuzzySearch answers, which a test can replace
 * through backend.add.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.adapter.MyFragmentAdapter;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.fragment.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The destination search, opened from the home screen's hotel tab (HomeSearchFragment:324-331); its choice goes back there. */
@RunWith(RobolectricTestRunner.class)
public class ContentSearchActivityTest {
    private HomeActivity home;
    private Backend backend;

    @Before
    public void setUp() {
        backend = Screens.backend();
        Screens.app().setPreference("LOHAS.CITY", "常州");
        home = Home.open();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private ContentSearchActivity open() {
        Home.click(Home.tab(home, 0), R.id.tv_keyword);
        // Home.started gives the intent the home screen started, and starting that intent brings
        // up the search screen.
        return Screens.start(Home.started(home));
    }

    /** What the hotel tab now shows and searches for. */
    private String chosen() {
        CommentIntentBean d = Home.detail(Home.search(home));
        // The result has the shown keyword, " | ", then keyWord, belong, search_type and attach_id
        // separated by spaces, for example "成都 | 成都 cn 1 4".
        return Home.text(Home.tab(home, 0), R.id.tv_keyword) + " | " + d.keyWord + " " + d.belong + " " + d.search_type + " " + d.attach_id;
    }

    private static void tapCity(ContentSearchActivity screen, int tab, int row) {
        ViewPager pager = screen.findViewById(R.id.vp_content);
        // The page is selected and settled first so its fragment has a view, and the RecyclerView
        // is then taken from that fragment.
        pager.setCurrentItem(tab);
        Screens.settle();
        RecyclerView cities = ((MyFragmentAdapter) pager.getAdapter()).fragments.get(tab).getView().findViewById(R.id.rcy);
        Screens.row(cities, row).findViewById(R.id.tv_name).performClick();
        Screens.settle();
    }

    @Test
    public void cs1PickADomesticOrAForeignCity() {
        ContentSearchActivity screen = open();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("国内", tabs.getTabAt(0).getText().toString());
        tapCity(screen, 0, 5);
        assertTrue(screen.isFinishing());
        assertEquals("成都 | 成都 cn 1 4", chosen());
        // the city also becomes the traffic tab's arrival (HomeActivity:246, 352-358)
        assertEquals("成都", Home.text(Home.tab(home, 1), R.id.tv_arrive_city));

        // A foreign city changes the hotel tab but leaves the traffic tab's arrival at 成都.
        tapCity(open(), 1, 4);
        assertEquals("曼谷 | 曼谷 foreign 1 103", chosen());
        assertEquals("成都", Home.text(Home.tab(home, 1), R.id.tv_arrive_city));
    }

    private static ListView suggest(ContentSearchActivity screen, String text) {
        // The field is clicked and then its text is set, as a user would, and settle() waits for
        // the answer that fills lv_tisp.
        screen.findViewById(R.id.ed_search).performClick();
        ((EditText) screen.findViewById(R.id.ed_search)).setText(text);
        Screens.settle();
        return screen.findViewById(R.id.lv_tisp);
    }

    private static void tap(ListView list, int position, int id) {
        // The row is made straight from the adapter, outside the list, so only listeners the
        // adapter itself sets on the row's views can react to the click.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        Screens.settle();
    }

    @Test
    public void cs2Cs5TypeAndPickASuggestion() {
        ContentSearchActivity screen = open();
        ListView tips = suggest(screen, "北京");
        assertFalse(Screens.shown(screen.findViewById(R.id.ll_city)));
        assertTrue(Screens.shown(screen.findViewById(R.id.ll_search)));
        // the city, its two stations, its hotel
        assertEquals(4, tips.getAdapter().getCount());
        assertEquals("北京站（北京）", ((TextView) tips.getAdapter().getView(1, null, tips).findViewById(R.id.tv_title)).getText().toString());
        tap(tips, 1, R.id.main);
        assertTrue(screen.isFinishing());
        assertEquals("北京站 | 北京站 cn 3 121", chosen());

        tips = suggest(open(), "乐活大酒店");
        tap(tips, 0, R.id.main);
        // Only the prefix is checked, because the attach_id at the end is not fixed.
        assertTrue(chosen().startsWith("常州乐活大酒店 | 常州乐活大酒店 cn 5 "));

        screen = open();
        // Cancelling leaves the previous choice in place.
        Screens.click(screen, R.id.btn_cancle);
        assertTrue(screen.isFinishing());
        assertEquals("常州乐活大酒店", Home.text(Home.tab(home, 0), R.id.tv_keyword));
    }

    @Test
    public void cs3PickFromTheHistory() {
        ContentSearchActivity screen = open();
        assertFalse(Screens.shown(screen.findViewById(R.id.ll_history)));
        // a search the hotel tab saved (HomeSearchFragment:420-427)
        Screens.app().setListPrefernce("LOHAS.NEW_SEARCH_KEYWORD", "恐龙园", "cn", 311, 3, 3);
        // History is read when the screen opens, so a new search screen is opened after the entry
        // is stored.
        screen = open();
        assertTrue(Screens.shown(screen.findViewById(R.id.ll_history)));
        ListView his = screen.findViewById(R.id.lv_his);
        assertEquals(1, his.getAdapter().getCount());
        tap(his, 0, R.id.tv_title);
        assertTrue(screen.isFinishing());
        assertEquals("恐龙园 | 恐龙园 cn 3 311", chosen());
    }

    @Test
    public void cs4SearchNearMe() {
        ContentSearchActivity screen = open();
        Screens.click(screen, R.id.ll_near);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a stored position, near-me asks for location access. The dialog's confirm opens
        // the app's system settings, and the search stays open.
        assertEquals("请检查并申请定位权限", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());

        // With a latitude and country stored, near-me counts as a choice: an empty keyword, cn,
        // search type 4 and attach id 0.
        Screens.app().setPreference("LOHAS.LAT", "31.78");
        Screens.app().setPreference("LOHAS.COUNTRY", "cn");
        Screens.click(screen, R.id.ll_near);
        assertTrue(screen.isFinishing());
        assertEquals("我的附近 |  cn 4 0", chosen());
    }

    @Test
    public void cs6ALaterAnswerWithoutSuggestions() {
        ContentSearchActivity screen = open();
        ListView tips = suggest(screen, "北京");
        assertEquals(4, tips.getCount());
        // From now on FuzzySearch answers with success but null data.
        backend.add("FuzzySearch", r -> Backend.envelope(200, "成功", null));
        suggest(screen, "北京站");
        Booking.frames(screen);
        // The list that showed 4 suggestions is emptied by the later answer instead of keeping the
        // old ones.
        assertEquals(0, tips.getCount());
    }
}
