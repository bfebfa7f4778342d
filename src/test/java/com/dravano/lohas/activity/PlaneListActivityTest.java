/*
 * Runs flight searches through Flights.search and reads list rows by view id. It covers a domestic
 * one-way search and its stop filters, and an international one-way flight with a time-zone shift
 * alongside an empty result. It also covers a round trip whose answer comes over several polls, a
 * round trip with one flight lacking a return, and the screenshot and back buttons. A row is read
 * as the texts of the given views joined by "|", so one assertion checks a whole row and shows it
 * all on failure.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The flight list, opened as HomeTicketFragment's search button opens it (HomeTicketFragment:274-301). */
@RunWith(RobolectricTestRunner.class)
public class PlaneListActivityTest {
    /**
     * The outbound columns of a row, in order: departure time and airport, arrival time and
     * airport, airline, stop count and duration.
     */
    private static final int[] LEG = {R.id.tv_startdate, R.id.tv_start_air, R.id.tv_arrivedate, R.id.tv_arrive_air,
            R.id.tv_airline_name, R.id.tv_transfer_num, R.id.tv_transfer_time};
    /**
     * The supplier and price of the offer shown on a row.
     */
    private static final int[] PRICE = {R.id.tv_third_name, R.id.tv_third_price};

    @Before
    public void setUp() {
        Screens.backend();
    }

    private static int rows(PlaneListActivity a) {
        return Flights.list(a).getAdapter().getItemCount();
    }

    /**
     * Reads row n of the list and joins the texts of the given views.
     */
    private static String row(PlaneListActivity a, int n, int... ids) {
        return Flights.text(Screens.row(Flights.list(a), n), ids);
    }

    @Test
    public void domesticOneWayListsTheFlightsAndFilters() {
        PlaneListActivity a = Flights.search("北京 BJS cn", "上海 SHA cn", false, "经济舱", "Y");
        assertEquals(Flights.day(0) + "  北京 - 上海", Screens.text(a, R.id.tv_title));
        assertEquals(3, rows(a));
        // Departure at 07:00 and arrival at 14:30 give 7h30m, the stop included.
        assertEquals(" 07:00|首都国际机场T3| 14:30|虹桥国际机场T2|四川航空 3U8882|1次转机|7h30m", row(a, 0, LEG));
        assertEquals("同程|￥1330", row(a, 0, PRICE));
        assertEquals(" 08:00|首都国际机场T3| 10:15|虹桥国际机场T2|中国国航 CA1831|直飞|2h15m", row(a, 1, LEG));
        assertTrue(Screens.shown(a.findViewById(R.id.ll_foot)));

        // The no-stop box keeps only the two direct flights.
        a.findViewById(R.id.cb_no_stop).performClick();
        assertEquals(2, rows(a));
        assertEquals("东方航空 MU5138|￥931", row(a, 1, R.id.tv_airline_name, R.id.tv_third_price));
        // Ticking one-stop replaces the no-stop filter rather than adding to it: the one row left
        // is the stopping flight.
        a.findViewById(R.id.cb_one_transit).performClick();
        assertEquals(1, rows(a));
        assertEquals("四川航空 3U8882", row(a, 0, R.id.tv_airline_name));
        // Unticking it shows all three rows again, so no filter is left on.
        a.findViewById(R.id.cb_one_transit).performClick();
        assertEquals(3, rows(a));
    }

    @Test
    public void internationalOneWayCountsTheTimeZones() {
        PlaneListActivity a = Flights.search("上海 SHA cn", "曼谷 BKK foreign", false, "经济舱", "Y");
        assertEquals(1, rows(a));
        // 22:20 in Shanghai to 02:10 the next day in Bangkok, an hour behind: 4h50m in the air
        assertEquals(" 22:20| 02:10|+1|4h50m|泰国国际航空 TG615|￥1805", row(a, 0, R.id.tv_startdate, R.id.tv_arrivedate,
                R.id.tv_arrivedate_tor, R.id.tv_transfer_time, R.id.tv_airline_name, R.id.tv_third_price));

        // A pair with no flights shows a toast and leaves the list empty.
        PlaneListActivity none = Flights.search("大阪 OSA foreign", "曼谷 BKK foreign", false, "经济舱", "Y");
        assertEquals("暂无航班信息", Screens.toast());
        assertEquals(0, rows(none));
    }

    @Test
    public void roundTripAsksAgainWhileTheSearchGoesOn() {
        PlaneListActivity a = Flights.search("北京 BJS cn", "东京 TYO foreign", true, "经济舱", "Y");
        assertEquals(Flights.day(0) + " - " + Flights.day(1) + "  北京 - 东京", Screens.text(a, R.id.tv_title));
        // 300: still searching; asked again after 6 s
        assertEquals(0, rows(a));
        // Waits until the footer shows, which marks a finished search.
        Screens.settleUntil(() -> Screens.shown(a.findViewById(R.id.ll_foot)));
        assertEquals(4, rows(a));
        // Outbound with one stop in 8h0m, a direct return in 3h50m, and the offer then shown on
        // the row.
        assertEquals("中国国航 CA1831|1次转机|8h0m|中国国航 CA182|直飞|3h50m|去哪儿|￥4792", row(a, 0, R.id.tv_airline_name,
                R.id.tv_transfer_num, R.id.tv_transfer_time, R.id.tv_back_airline_name, R.id.tv_back_transfer_num,
                R.id.tv_back_transfer_time, R.id.tv_third_name, R.id.tv_third_price));
        // asked once more after 5 s: a slower supplier's prices have come in
        Screens.settleUntil(() -> row(a, 0, R.id.tv_third_name).equals("同程"));
        // The later supplier's price replaces the first one on the row.
        assertEquals("￥4693", row(a, 0, R.id.tv_third_price));

        // On a round trip, no-stop keeps only the row whose outbound and return are both direct.
        a.findViewById(R.id.cb_no_stop).performClick();
        assertEquals(1, rows(a));
        assertEquals("中国国航 CA181|中国国航 CA182", row(a, 0, R.id.tv_airline_name, R.id.tv_back_airline_name));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oneStopRoundTripsPassOverAFlightWithoutAReturn() {
        Backend backend = Screens.backend();
        // The backend answer is changed so that the first flight has no return leg.
        backend.changeData("BroadGoBack", data -> ((List<Map<String, Object>>) data.get("flightlist")).get(0).remove("back"));
        PlaneListActivity a = Flights.search("北京 BJS cn", "东京 TYO foreign", true, "经济舱", "Y");
        Screens.settleUntil(() -> Screens.shown(a.findViewById(R.id.ll_foot)));
        // The one-stop filter passes over the flight with no return, and the rows left start with
        // another one-stop flight.
        a.findViewById(R.id.cb_one_transit).performClick();
        assertEquals(3, rows(a));
        assertEquals("中国国航 CA1831|东方航空 MU524", row(a, 0, R.id.tv_airline_name, R.id.tv_back_airline_name));
        Screens.click(a, R.id.img_back);
    }

    @Test
    public void screenshotGoesHomeAndBackDropsIt() {
        PlaneListActivity a = Flights.search("北京 BJS cn", "上海 SHA cn", false, "经济舱", "Y");
        // The home button writes a screenshot to the app's path_plane file and starts
        // HomeActivity.
        Screens.click(a, R.id.btn_main);
        assertTrue(new File(Screens.app().path_plane).length() > 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Back clears path_plane and closes the list.
        Screens.click(a, R.id.img_back);
        assertNull(Screens.app().path_plane);
        assertTrue(a.isFinishing());
    }
}
