/*
 * Checks the flight detail screen for three kinds of row: a one-way flight with a stop, reached
 * through the flight list; a round trip; and the same round-trip row with its return leg removed.
 * The one-way test opens the screen with Flights.open on a list search. The round-trip tests fetch
 * a row with roundTrip and open it with openRoundTrip, which puts the extras the screen reads.
 * Each test checks the title, the outbound and return blocks and the offer list, and the first
 * also follows an offer to the web view.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.webview.WebViewActivity;
import com.dravano.lohas.base.apiPicket;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.PicketListBean;
import com.tamic.novate.callback.RxResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** A flight's legs and offers, opened as a row of the flight list opens it (PlaneListActivity:367-371). */
@RunWith(RobolectricTestRunner.class)
public class PlaneDetailActivityTest {
    @Before
    public void setUp() {
        Screens.backend();
    }

    /**
     * The offer list; its adapter's item count is the number of offers.
     */
    private static RecyclerView offers(PlaneDetailActivity a) {
        return a.findViewById(R.id.rcy_supplier);
    }

    @Test
    public void showsEachLegOfAOneStopFlightAndOpensAnOffer() {
        PlaneDetailActivity a = Flights.open(Flights.search("北京 BJS cn", "上海 SHA cn", false, "经济舱", "Y"), 0);
        // Two spaces separate the date from the route in the title.
        assertEquals(Flights.day(0) + "  北京 - 上海", Screens.text(a, R.id.tv_title));
        // The detail shows the date with 月 where the list's date has a dot, hence the replace.
        assertEquals(Flights.day(0).replace(".", "月") + "|四川航空3U8882|07:00|首都国际机场T3|10:10|双流国际机场T2",
                Flights.text(a.findViewById(R.id.ll_go), R.id.tv_go_start_date, R.id.tv_go_airlines_name, R.id.tv_go_start_time,
                        R.id.tv_go_start_air, R.id.tv_go_arrive_time, R.id.tv_go_arrive_air));
        // The last child of the outbound block is the connecting leg, holding the stop city and
        // the lay-over time.
        ViewGroup go = a.findViewById(R.id.ll_go);
        assertEquals("经停成都1h50m|四川航空3U8961|12:00|14:30|虹桥国际机场T2", Flights.text(go.getChildAt(go.getChildCount() - 1),
                R.id.tv_transfer_city_time, R.id.tv_air_name, R.id.tv_start_time, R.id.tv_arrive_time, R.id.tv_arrive_air));
        // A one-way flight keeps the return block hidden.
        assertFalse(Screens.shown(a.findViewById(R.id.ll_back)));

        assertEquals(3, offers(a).getAdapter().getItemCount());
        assertEquals("经济舱|￥1330", Flights.text(Screens.row(offers(a), 0), R.id.tv_plane_level, R.id.tv_third_price));
        assertEquals("经济舱|￥1358", Flights.text(Screens.row(offers(a), 1), R.id.tv_plane_level, R.id.tv_third_price));
        // The second offer is clicked, so the web view must receive that offer's data under the
        // detailBean extra.
        Screens.row(offers(a), 1).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        CommentIntentBean offer = (CommentIntentBean) web.getSerializableExtra("detailBean");
        // The url carries both flight numbers of the stopping flight, today's date from
        // LocalDate.now() and the cabin code Y given to the search.
        assertEquals("四川航空3U8882|北京|上海|去哪儿|http://127.0.0.1:18080/touch.qunar.com/flight/3U8882-3U8961?date=" + LocalDate.now() + "&cabin=Y",
                offer.keyWord + "|" + offer.checkIn + "|" + offer.checkOut + "|" + offer.belong + "|" + offer.url);
    }

    /** The first row of the round trip's second poll, as the list asks for it (PlaneListActivity:254). */
    private static PicketListBean.SimplePicketBean roundTrip() {
        // A one-element array lets the anonymous callback store the answer, since a local it
        // captures must be effectively final.
        final PicketListBean[] found = new PicketListBean[1];
        // The search is sent twice, and each onNext overwrites found[0], so only the answer to the
        // second poll is kept.
        for (int poll = 0; poll < 2; poll++) {
            new apiPicket(Screens.context()).BroadGoBack("BJS", "TYO", LocalDate.now().toString(), LocalDate.now().plusDays(1).toString(), "Y", "0",
                    new RxResultCallback<PicketListBean>() {
                        public void onNext(Object tag, int code, String msg, PicketListBean bean) {
                            found[0] = bean;
                        }

                        // Errors and cancels are ignored; if no answer arrives, found[0] stays
                        // null and the get below throws.
                        public void onError(Object tag, com.tamic.novate.Throwable e) {
                        }

                        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                        }
                    });
            // Each call is settled before the next one is sent, so the two polls are answered in
            // order.
            Screens.settle();
        }
        // Only the first flight of the answer is used.
        return found[0].flightlist.get(0);
    }

    private static PlaneDetailActivity openRoundTrip(PicketListBean.SimplePicketBean row) {
        Intent intent = new Intent(Screens.context(), PlaneDetailActivity.class);
        // The row, the round-trip flag and the cabin name are the extras the screen is opened
        // with.
        intent.putExtra("detailBean", row);
        intent.putExtra("isGoAndBack", true);
        intent.putExtra("plane_level", "经济舱");
        return Screens.start(intent);
    }

    @Test
    public void showsTheReturnOfARoundTrip() {
        PlaneDetailActivity a = openRoundTrip(roundTrip());

        // A round trip's title shows both dates joined by " - " before the route.
        assertEquals(Flights.day(0) + " - " + Flights.day(1) + "  北京 - 东京", Screens.text(a, R.id.tv_title));
        ViewGroup go = a.findViewById(R.id.ll_go);
        // The outbound airline and the connecting leg, the block's last child, are joined so that
        // one assertion checks them.
        assertEquals("中国国航CA1831|经停上海2h45m|东方航空MU523|17:00|成田国际机场T1", Flights.text(go, R.id.tv_go_airlines_name)
                + "|" + Flights.text(go.getChildAt(go.getChildCount() - 1), R.id.tv_transfer_city_time, R.id.tv_air_name, R.id.tv_arrive_time, R.id.tv_arrive_air));
        assertTrue(Screens.shown(a.findViewById(R.id.ll_back)));
        assertEquals(Flights.day(1).replace(".", "月") + "|中国国航CA182|13:40|羽田机场T3|16:30|首都国际机场T3",
                Flights.text(a.findViewById(R.id.ll_back), R.id.tv_back_start_date, R.id.tv_back_airlines_name, R.id.tv_back_start_time,
                        R.id.tv_back_start_air, R.id.tv_back_arrive_time, R.id.tv_back_arrive_air));
        // Two offers, the first at ￥4792, the same price the round-trip list shows for this row.
        assertEquals(2, offers(a).getAdapter().getItemCount());
        assertEquals("￥4792", Flights.text(Screens.row(offers(a), 0), R.id.tv_third_price));
    }

    @Test
    public void showsTheOutboundOfARoundTripWithNoReturnLeg() {
        // the list draws such a row too (PlaneListActivity's item.back != null) and opens it the same way
        PicketListBean.SimplePicketBean row = roundTrip();
        // The return leg is removed before opening, so the screen gets the round-trip flag with no
        // return.
        row.back = null;
        PlaneDetailActivity a = openRoundTrip(row);

        // With no return leg, the title shows a single date.
        assertEquals(Flights.day(0) + "  北京 - 东京", Screens.text(a, R.id.tv_title));
        assertEquals("中国国航CA1831", Flights.text(a.findViewById(R.id.ll_go), R.id.tv_go_airlines_name));
        assertFalse(Screens.shown(a.findViewById(R.id.ll_back)));
        // The offers are still listed.
        assertEquals(2, offers(a).getAdapter().getItemCount());
    }
}
