/*
 * Robolectric tests of the price tab, tab 2 of the Changzhou HotelDetailActivity, which lists
 * every supplier's offers in the lv_list RecyclerView. count() reads the adapter's item count, so
 * it reflects the filters that tap() switches. offer(n) joins the room, price and payment texts of
 * row n so one assert compares them. The tests check the order, how the three filters combine, and
 * where a tapped offer is booked; tearDown calls Booking.release().
 */
package com.dravano.lohas.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.Detail;
import com.dravano.lohas.activity.HotelDetailActivity;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.activity.order.OrderPlaceActivity;
import com.dravano.lohas.activity.webview.HotelWebViewActivity;
import com.dravano.lohas.domain.CommentIntentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail screen's price tab (HotelDetailActivity:727): every supplier's room offers. */
@RunWith(RobolectricTestRunner.class)
public class PriceFragmentTest {
    private HotelDetailActivity a;
    private PriceFragment price;

    @Before
    public void setUp() {
        Screens.backend();
        a = Detail.changzhou();
        price = Detail.tab(a, 2);
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private int count() {
        return ((RecyclerView) price.getView().findViewById(R.id.lv_list)).getAdapter().getItemCount();
    }

    private String offer(int n) {
        // Here tv_info separates its parts with two spaces, against one space on the info tab.
        return Detail.offer(price, n, R.id.tv_info) + " " + Detail.offer(price, n, R.id.tv_price) + " " + Detail.offer(price, n, R.id.tv_content);
    }

    private void tap(int id) {
        price.getView().findViewById(id).performClick();
    }

    @Test
    public void pr1ListsEveryOfferCheapestFirst() {
        // Eight offers, in ascending price from ¥372 to ¥479.
        assertEquals(8, count());
        assertEquals("无早  不可取消  高级大床房 ¥372 在线付", offer(0));
        assertEquals("含双早  限时取消  高级大床房 ¥388 在线付", offer(1));
        assertEquals("无早  免费取消  行政双床房 ¥479 到店付", offer(7));
    }

    @Test
    public void pr2FiltersCombine() {
        tap(R.id.ll_breakfast);
        assertEquals(3, count());
        // An active filter's label turns #56AAF8.
        assertEquals(Color.parseColor("#56AAF8"), ((TextView) price.getView().findViewById(R.id.tv_breakfast)).getCurrentTextColor());
        tap(R.id.ll_free_cancle);
        // Free cancellation keeps all three breakfast offers, which shows the filters narrow the
        // list together.
        assertEquals(3, count());
        tap(R.id.ll_pay_type);
        // Pay at hotel leaves the single offer that matches all three filters.
        assertEquals(1, count());
        assertEquals("含双早  免费取消  高级大床房 ¥435 到店付", offer(0));
        tap(R.id.ll_breakfast);
        // Tapping breakfast again clears only that filter, so free cancellation and pay at hotel
        // still leave two offers.
        assertEquals(2, count());
    }

    @Test
    public void pr3BooksOwnRoomsHereAndOthersOnTheSuppliersPage() {
        RecyclerView list = price.getView().findViewById(R.id.lv_list);
        // Row 1 is the app's own ¥388 room with breakfast, so it opens the order screen in the
        // app.
        Screens.row(list, 1).findViewById(R.id.main).performClick();
        OrderPlaceActivity booking = Booking.track(Screens.next(a));
        assertEquals("常州乐活大酒店", Screens.text(booking, R.id.tv_hotel_title));
        assertEquals("高级大床房 | 含双早", Screens.text(booking, R.id.tv_room_type));
        // 776.0 is twice the ¥388 rate, matching the two-night stay that the info tab's supplier
        // URL shows.
        assertEquals("￥776.0", Screens.text(booking, R.id.tv_total_price));

        // Row 5 belongs to Booking, so it goes to that supplier's page with the hotel name as the
        // keyword.
        Screens.row(list, 5).findViewById(R.id.main).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(HotelWebViewActivity.class.getName(), web.getComponent().getClassName());
        CommentIntentBean page = (CommentIntentBean) web.getSerializableExtra("detailBean");
        assertEquals("Booking", page.belong);
        assertEquals("常州乐活大酒店", page.keyWord);
        assertTrue(page.url.startsWith("http://127.0.0.1:18080/booking.com/hotel/1001?"));
    }
}
