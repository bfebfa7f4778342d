/*
 * Drives the flight city picker under Robolectric. Each test opens it and reaches a city by one
 * route: the domestic grouped list, the foreign hot-city grid, typed suggestions, the Enter key or
 * the history chips. It then checks the event the picker posted and that the picker is finishing.
 * The events recorder is made in setUp before any screen opens, so every pick lands in
 * events.last. open() must run before any helper that reads the field a.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.adapter.MyFragmentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The flight city picker with its two city tabs, opened as HomeTicketFragment's city rows open it (HomeTicketFragment:261, 269). */
@RunWith(RobolectricTestRunner.class)
public class PlaneCitySearchActivityTest {
    /**
     * Records the events the screens post; assertPicked reads only the last one, so a test that
     * picks twice clears it in between.
     */
    private Screens.Events events;
    private PlaneCitySearchActivity a;

    @Before
    public void setUp() {
        Screens.backend();
        events = new Screens.Events();
    }

    private void open() {
        a = Screens.start(new Intent(Screens.context(), PlaneCitySearchActivity.class));
    }

    /**
     * Checks one pick three ways: the last event's TAG names this picker, its message, belong and
     * city code match, and the activity is finishing; the three fields are joined with spaces so
     * one failure shows them all.
     */
    private void assertPicked(String name, String belong, String code) {
        assertEquals("PlaneCitySearchActivity", events.last.TAG);
        assertEquals(name + " " + belong + " " + code, events.last.message + " " + events.last.belong + " " + events.last.picket_city_code);
        assertTrue(a.isFinishing());
    }

    /** The tab's page, shown. */
    private View tab(int n) {
        // The pager is moved to tab n before the page is read from the adapter's fragment list, so
        // the page returned is the one on screen.
        ViewPager pager = a.findViewById(R.id.vp_content);
        pager.setCurrentItem(n);
        Screens.settle();
        return ((MyFragmentAdapter) pager.getAdapter()).fragments.get(n).getView();
    }

    private void type(String key) {
        // The field is clicked before its text is set, as a user's tap comes before typing.
        Screens.click(a, R.id.ed_search);
        ((EditText) a.findViewById(R.id.ed_search)).setText(key);
        Screens.settle();
    }

    private void enter() {
        // Only the key-down event is sent; the tests that call enter() show this alone is enough
        // for the picker to act.
        a.findViewById(R.id.ed_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void pickADomesticCityFromTheGroupedList() {
        open();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Both tab titles are joined, so one assertion checks the labels and their order.
        assertEquals("国内 国际/港澳台", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        // With no stored search record the history row stays hidden;
        // pickTheLastDepartureFromHistory covers the shown case.
        assertFalse(Screens.shown(a.findViewById(R.id.ll_history)));
        View page = tab(0);
        ListView shortcuts = page.findViewById(R.id.lv_shot_cut);
        // Five shortcut letters; row 4, the last, is S.
        assertEquals(5, shortcuts.getAdapter().getCount());
        assertEquals("S", ((TextView) Filters.row(shortcuts, 4).findViewById(R.id.text)).getText().toString());
        // the hot cities, then B 北京, C 常州 成都, H 杭州, N 南京, S 上海
        TextView city = Screens.row((RecyclerView) page.findViewById(R.id.rcy), 11).findViewById(R.id.tv_name);
        // Row 11 is read by position, so adding or reordering cities in the backend data moves it.
        assertEquals("上海", city.getText().toString());
        city.performClick();
        assertPicked("上海", "cn", "SHA");
    }

    @Test
    public void pickAForeignHotCity() {
        open();
        // The foreign tab's first recycler row holds the hot-city grid.
        GridView hot = Screens.row((RecyclerView) tab(1).findViewById(R.id.rcy), 0).findViewById(R.id.gridview);
        assertEquals(2, hot.getAdapter().getCount());
        Filters.tap(hot, 1);
        assertPicked("曼谷", "foreign", "BKK");
    }

    @Test
    public void pickASuggestionWhileTyping() {
        open();
        type("东京");
        // Typing swaps the grouped city view for the suggestion list.
        assertTrue(Screens.shown(a.findViewById(R.id.ll_search)));
        assertFalse(Screens.shown(a.findViewById(R.id.ll_city)));
        ListView tips = a.findViewById(R.id.lv_tisp);
        assertEquals(1, tips.getAdapter().getCount());
        Filters.row(tips, 0).findViewById(R.id.main).performClick();
        assertPicked("东京", "foreign", "TYO");
    }

    @Test
    public void aSearchWithNoMatchEmptiesTheSuggestions() {
        open();
        type("东京");
        ListView tips = a.findViewById(R.id.lv_tisp);
        assertEquals(1, tips.getAdapter().getCount());
        // Typing again replaces the earlier suggestions rather than adding to them; the same
        // ListView is read again.
        type("巴黎");
        assertEquals(0, tips.getAdapter().getCount());
    }

    @Test
    public void enterPicksTheFirstSuggestion() {
        open();
        type("京");
        // Three cities contain the typed character, and Enter takes the first, 北京.
        assertEquals(3, ((ListView) a.findViewById(R.id.lv_tisp)).getAdapter().getCount());
        enter();
        assertPicked("北京", "cn", "BJS");

        // Cleared so the second half can show that an Enter with no match posts no event.
        events.last = null;
        open();
        type("巴黎");
        enter();
        assertEquals("未搜索到相关城市", Screens.toast());
        assertEquals(null, events.last);
        // Even with no match, Enter closes the picker.
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickTheLastDepartureFromHistory() {
        // the search button's record (HomeTicketFragment:293, 510)
        Screens.app().setPicketListPrefernce("LOHAS.PICKET_CITY", "上海", "东京", "SHA", "TYO", "cn", "foreign");
        // The record is saved before the picker opens, so the history row is built from it on
        // start.
        open();
        assertTrue(Screens.shown(a.findViewById(R.id.ll_history)));
        // The first chip is the record's departure city, 上海, not its arrival 东京.
        TextView chip = (TextView) ((android.view.ViewGroup) a.findViewById(R.id.fvg_his)).getChildAt(0);
        assertEquals("上海", chip.getText().toString());
        chip.performClick();
        assertPicked("上海", "cn", "SHA");
    }
}
