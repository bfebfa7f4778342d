/*
 * Robolectric tests of the traffic tab, tab 1 of HomeActivity: each test clicks its controls and
 * checks the text it shows or the Intent it starts. setUp calls Screens.backend() and stores
 * LOHAS.CITY before open() builds the activity, and tearDown calls Booking.release() after every
 * test. search() flattens the timetable Intent into one string, so a whole query is checked by one
 * assert. history() reads back the route and keyword lists the tab keeps in preferences.
 */
package com.dravano.lohas.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.HomeActivity;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The home screen's traffic tab (tab 1 of HomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTrafficFragmentTest {
    private final LocalDate today = LocalDate.now();
    private HomeActivity home;
    private View page;

    @Before
    public void setUp() {
        // Stored before open() so that the tab built there starts from 常州, as ht2 expects.
        Screens.backend();
        Screens.app().setPreference("LOHAS.CITY", "常州");
        open();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    /**
     * Builds a fresh HomeActivity and its tab; ht2 calls it again mid-test to see what the new tab
     * restores from the stored history.
     */
    private void open() {
        home = Home.open();
        page = Home.tab(home, 1);
    }

    private String cities() {
        return Home.text(page, R.id.tv_go_city) + " " + Home.text(page, R.id.tv_arrive_city);
    }

    /** Clicks 查询: names, codes, bus ids, date and mode of the timetable the tab opens. */
    private String search() {
        Home.click(page, R.id.btn_search);
        // The click must have started the traffic web view; its class is compared by name.
        Intent t = Home.started(home);
        assertEquals("com.dravano.lohas.activity.webview.TrafficWebViewActivity", t.getComponent().getClassName());
        String s = "";
        // Each extra is followed by one space, so an empty extra leaves two spaces in a row and a
        // missing one reads "null". In ht2, "常州 北京  BJS 1224 1052" is the names 常州 and 北京, an
        // empty goCityCode, arriveCityCode BJS, and ids 1224 and 1052.
        for (String key : new String[]{"goCityName", "arriveCityName", "goCityCode", "arriveCityCode", "goCityId", "arriveCityId", "trafficGoDate"}) {
            s += t.getStringExtra(key) + " ";
        }
        // The mode closes the string, or -1 if it is absent; ht3 shows that train gives 0, car 1
        // and airport 2.
        return s + t.getIntExtra("selectPage", -1);
    }

    /**
     * Reads a stored Record list by preference key; ht2 finds the newest entry at index 0.
     */
    private static List<Record> history(String key) {
        return Screens.app().getListPrefernce(key);
    }

    @Test
    public void ht1PartnerShortcuts() {
        GridView partners = page.findViewById(R.id.hgv_third_list);
        // Three partner shortcuts. The one at position 1 is the bus-ticket entry, and tapping it
        // opens a plain web view that carries its URL in a CommentIntentBean.
        assertEquals(3, partners.getAdapter().getCount());
        View bus = partners.getAdapter().getView(1, null, partners);
        assertEquals("汽车票", Home.text(bus, R.id.tx_third));
        bus.findViewById(R.id.main).performClick();
        Intent web = Home.started(home);
        assertEquals("com.dravano.lohas.activity.webview.NormalWebviewActivity", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/m.ly.com/bus", ((CommentIntentBean) web.getSerializableExtra("detailBean")).url);
    }

    @Test
    public void ht2Ht7SearchTheDefaultRouteAndFindItAgain() {
        assertEquals("常州 北京", cities());
        // The default date is today, shown as a two-digit month before 月 and a two-digit day
        // before 日.
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM月dd日")), Home.text(page, R.id.tv_picket_date));
        assertEquals("常州 北京  BJS 1224 1052 " + today + " 0", search());
        // Waits until both history lists are filled, because get(0) on an empty list would throw.
        Screens.settleUntil(() -> !history("LOHAS.TRAFFIC_KEYWORD").isEmpty() && !history("LOHAS.NEW_SEARCH_KEYWORD").isEmpty());
        Record route = history("LOHAS.TRAFFIC_KEYWORD").get(0);
        // The route is saved as title 常州_北京 and belong 0_BJS_1224_1052, which is the mode, the
        // arrival code and the two ids of the search above, joined by underscores.
        assertEquals("常州_北京 0_BJS_1224_1052", route.title + " " + route.belong);
        assertEquals("常州", history("LOHAS.NEW_SEARCH_KEYWORD").get(0).title);

        Home.click(page, R.id.img_exchange);
        Home.click(page, R.id.rb_tab_car);
        search();
        // Waiting for 北京_常州 to come first shows that the newer search is stored ahead of the older
        // one.
        Screens.settleUntil(() -> history("LOHAS.TRAFFIC_KEYWORD").get(0).title.equals("北京_常州"));
        open();
        assertEquals("北京 常州", cities());
        // The reopened tab brings back 北京 to 常州 from history. Its query is asserted with
        // arriveCityCode "0" and mode 0, not the car mode of the saved search.
        assertEquals("北京 常州 BJS 0 1052 1224 " + today + " 0", search());
    }

    @Test
    public void ht3Ht6SwapCitiesAndChooseTheMode() {
        Home.click(page, R.id.img_exchange);
        assertEquals("北京 常州", cities());
        Home.click(page, R.id.rb_tab_car);
        // After the swap the codes move with the cities (goCityCode BJS, arriveCityCode empty) and
        // the ids swap to 1052 and 1224; the car tab sets mode 1.
        assertEquals("北京 常州 BJS  1052 1224 " + today + " 1", search());
        Home.click(page, R.id.rb_tab_airport);
        // Only the trailing mode is checked for the other two tabs.
        assertTrue(search().endsWith(" 2"));
        Home.click(page, R.id.rb_tab_train);
        assertTrue(search().endsWith(" 0"));
    }

    /** Opens the city picker from the row and taps the hot city at the index (北京 上海 常州 杭州). */
    private void pick(int row, int hotCity) {
        Home.click(page, row);
        // The row's click starts the picker Intent, and Screens.start turns it into a running
        // activity.
        Activity picker = Screens.start(Home.started(home));
        // The hot-city grid sits in the first row of the picker's list.
        GridView hot = Screens.row((RecyclerView) picker.findViewById(R.id.rcy), 0).findViewById(R.id.gridview);
        // The position and id are both the grid index, so 1 picks 上海 and 3 picks 杭州.
        hot.performItemClick(hot.getAdapter().getView(hotCity, null, hot), hotCity, hotCity);
        Screens.settle();
    }

    @Test
    public void ht4ChooseDepartureAndArrival() {
        pick(R.id.ll_go_city, 1);
        assertEquals("上海 北京", cities());
        pick(R.id.ll_arrive_city, 3);
        assertEquals("上海 杭州", cities());
        // the arrival city becomes the hotel tab's destination too (HomeActivity:273-277, 368)
        assertEquals("杭州", Home.text(Home.tab(home, 0), R.id.tv_keyword));
        // The picked cities bring their own codes and ids: 上海 is SHA with 1128, and 杭州 is HGH with
        // 1401.
        assertEquals("上海 杭州 SHA HGH 1128 1401 " + today + " 0", search());
    }

    @Test
    public void ht5ChooseTheDate() {
        Home.click(page, R.id.ll_date);
        Intent intent = Home.started(home);
        // The calendar opens for a single day (mutil false), with check-in today and check-out
        // tomorrow.
        assertEquals(false + today.toString() + today.plusDays(1), intent.getBooleanExtra("mutil", true) + intent.getStringExtra("checkIn") + intent.getStringExtra("checkOut"));
        Activity calendar = Screens.start(intent);
        LocalDate day = today.plusDays(4);
        Booking.pick(calendar, day);
        Screens.click(calendar, R.id.btn_confirm);
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday. The % 7 turns Sunday into 0, so
        // indexing 日一二三四五六 gives 日 for Sunday and 一 for Monday.
        assertEquals(day.format(DateTimeFormatter.ofPattern("MM月dd日")) + "周" + "日一二三四五六".charAt(day.getDayOfWeek().getValue() % 7),
                Home.text(page, R.id.tv_picket_date) + Home.text(page, R.id.tv_picket_week));
        assertTrue(search().endsWith(day + " 0"));
        Home.click(page, R.id.ll_date);
        // When it is reopened, the calendar's check-out is the day after the chosen date.
        assertEquals(day.plusDays(1).toString(), Home.started(home).getStringExtra("checkOut"));
    }
}
