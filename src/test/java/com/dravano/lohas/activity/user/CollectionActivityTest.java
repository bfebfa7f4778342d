/*
 * Tests the collections and footprints screen for a logged-in user; setUp stores the location and
 * country the screen reads for distances and navigation. open starts the screen through
 * Booking.track so that tearDown's Booking.release closes it. list, row and watch read the swipe
 * list, a rendered row and the backend's watch at the same position. Collections carry a saved
 * price and dates that are compared with the backend's latest lowest price; footprints come from
 * hotels opened through Detail.open and appear under the one-month tab. The tests cover paging,
 * swipe deletion, the reminder switch, new dates, navigation and opening a hotel.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.CalendarActivity;
import com.dravano.lohas.activity.Detail;
import com.dravano.lohas.activity.HotelDetailActivity;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.utils.MapUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

import backend.Backend;
import backend.HotelPaths;

/** Collections and footprints, opened as the "my" tab opens them for a logged-in user (HomeMyFragment:159). */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    private static final String PHONE = "13800138000";
    private Backend backend;

    @Before
    public void setUp() {
        backend = Screens.backend();
        Screens.logIn(backend, PHONE);
        // The stored position serves as the navigation start; co8b clears it to test the fallback.
        Screens.app().setPreference("LOHAS.LAT", "31.78");
        Screens.app().setPreference("LOHAS.LNG", "119.95");
        Screens.app().setPreference("LOHAS.COUNTRY", "cn");
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private static CollectionActivity open() {
        return Booking.track(Screens.<CollectionActivity>start(new Intent(Screens.context(), CollectionActivity.class)));
    }

    private static SwipeMenuRecyclerView list(CollectionActivity a) {
        return a.findViewById(R.id.srv);
    }

    private static View row(CollectionActivity a, int n) {
        return Screens.row(list(a), n);
    }

    /**
     * Backend watches are in the same order as the rows, so index n matches row n.
     */
    private HotelPaths.Watch watch(int n) {
        return backend.hotels.collectionsOf(PHONE).get(n);
    }

    private static LatLng end() {
        // Destination of the last navigation request handed to the map page.
        return AmapNaviPage.getInstance().getLastParams().getEnd().getCoordinate();
    }

    @Test
    public void co1ShowsCollectionsWithTheirPriceWatch() {
        CollectionActivity a = open();
        // The first page holds four collections.
        assertEquals(4, list(a).getOriginAdapter().getItemCount());
        View first = row(a, 0);
        assertEquals("常州乐活大酒店", Screens.text(first, R.id.tv_name));
        assertEquals(5, ((LinearLayout) first.findViewById(R.id.ll_star_container)).getChildCount());
        assertEquals("距离常州站3.4km", Screens.text(first, R.id.tv_position));
        assertEquals("极好4.7", Screens.text(first, R.id.tv_comment));
        // The discount depends on the latest price for the watch's dates, so either 14% or 15% is
        // accepted.
        assertTrue(Screens.text(first, R.id.tv_discount).matches("优惠1[45]%"));
        assertEquals("收藏:¥520", Screens.text(first, R.id.tv_ori_price));
        HotelPaths.Watch w = watch(0);
        assertEquals("最新:¥" + backend.hotels.lowestPrice("1001", w.in, w.out), Screens.text(first, R.id.tv_discount_price));
        // A latest price below the saved one shows the down arrow; row 1 is dearer and shows the
        // up arrow with a red price.
        assertEquals(R.drawable.down_icon, shadowOf(((ImageView) first.findViewById(R.id.img_price)).getDrawable()).getCreatedFromResId());
        assertEquals("入住: " + w.in, Screens.text(first, R.id.tv_check_in_date));
        assertTrue(((CheckBox) first.findViewById(R.id.cb_price_remind)).isChecked());
        View dearer = row(a, 1);
        assertEquals(Color.parseColor("#d0021b"), ((TextView) dearer.findViewById(R.id.tv_discount_price)).getCurrentTextColor());
        assertEquals(R.drawable.up_icon, shadowOf(((ImageView) dearer.findViewById(R.id.img_price)).getDrawable()).getCreatedFromResId());

        Screens.logIn(backend, "13912345678");
        // A user with no collections gets no adapter at all, not an empty one.
        assertNull(list(open()).getAdapter());
    }

    @Test
    public void co2ShowsTheHotelsOpenedLately() {
        LocalDate in = Booking.monday();
        // Opening a hotel detail records a footprint, which the one-month tab then lists.
        Detail.open("2001", "cn", "北京国贸乐活酒店", "豪华", null, in, in.plusDays(1));
        CollectionActivity a = open();
        Screens.click(a, R.id.rb_1m);
        assertEquals(1, list(a).getOriginAdapter().getItemCount());
        View seen = row(a, 0);
        assertEquals("北京国贸乐活酒店", Screens.text(seen, R.id.tv_name));
        // Footprints hide the reminder and navigation controls.
        assertFalse(Screens.shown(seen.findViewById(R.id.rl_remind)));
        assertFalse(Screens.shown(seen.findViewById(R.id.ll_daohang)));
    }

    @Test
    public void co3LoadsTheNextPage() {
        CollectionActivity a = open();
        // Scrolling to the last row triggers the next page load; idling one second lets the scroll
        // finish before settle runs the request.
        list(a).smoothScrollToPosition(list(a).getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.settle();
        // Paging brings the total from four to five.
        assertEquals(5, list(a).getOriginAdapter().getItemCount());
        assertEquals("曼谷素坤逸乐活酒店", Screens.text(row(a, 4), R.id.tv_name));
    }

    private static void swipeDelete(CollectionActivity a, int n) {
        // Opens the row's right swipe menu, runs frames so the menu is laid out, clicks its first
        // item, then confirms in the screen's dialog.
        list(a).smoothOpenRightMenu(n);
        Booking.frames(a);
        ((ViewGroup) row(a, n).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0).performClick();
        a.dialog.findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
    }

    @Test
    public void co4SwipeRemovesACollectionOnTheServerAndAFootprintHere() {
        CollectionActivity a = open();
        swipeDelete(a, 1);
        assertEquals("已取消收藏", Screens.toast());
        assertEquals("北京国贸乐活酒店", Screens.text(row(a, 1), R.id.tv_name));
        // The delete reaches the server: the user's five collections become four.
        assertEquals(4, backend.hotels.collectionsOf(PHONE).size());
        // A broadcast tells other screens that hotel 1002 is no longer collected.
        Intent told = shadowOf(Screens.app()).getBroadcastIntents().get(0);
        assertEquals("1002", told.getStringExtra("collectId"));
        assertFalse(told.getBooleanExtra("isCollected", true));

        LocalDate in = Booking.monday();
        Detail.open("2001", "cn", "北京国贸乐活酒店", "豪华", null, in, in.plusDays(1));
        Screens.click(a, R.id.rb_1m);
        // Deleting a footprint leaves the one-month list empty.
        swipeDelete(a, 0);
        assertEquals(0, list(a).getOriginAdapter().getItemCount());
    }

    @Test
    public void co5SwitchesTheReminderOrRedatesAPastStay() {
        CollectionActivity a = open();
        // Switching off row 0's reminder also saves isPush 0 on the backend.
        Screens.tap(row(a, 0), R.id.ll_switchs);
        assertEquals("价格提醒已关闭", Screens.toast());
        assertFalse(((CheckBox) row(a, 0).findViewById(R.id.cb_price_remind)).isChecked());
        assertEquals(0, watch(0).isPush);

        // Row 2's stay has already begun, so tapping the switch opens the calendar starting today
        // and leaves isPush at 0.
        Screens.tap(row(a, 2), R.id.ll_switchs);
        Intent calendar = shadowOf(a).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(LocalDate.now().toString(), calendar.getStringExtra("checkIn"));
        assertEquals(0, watch(2).isPush);
    }

    @Test
    public void co6WatchesNewDates() {
        CollectionActivity a = open();
        Screens.tap(row(a, 0), R.id.ll_select_date);
        CalendarActivity calendar = Screens.next(a);
        // The calendar opens on the watch's own check-in date.
        assertEquals(watch(0).in.toString(), calendar.getIntent().getStringExtra("checkIn"));
        LocalDate in = Booking.monday().plusDays(7);
        Booking.pick(calendar, in);
        Booking.pick(calendar, in.plusDays(2));
        Screens.click(calendar, R.id.btn_confirm);

        // The new dates are saved on the backend and shown, and the saved price is recomputed for
        // them as 372.
        assertEquals(in, watch(0).in);
        assertEquals("入住: " + in, Screens.text(row(a, 0), R.id.tv_check_in_date));
        assertEquals("离店: " + in.plusDays(2), Screens.text(row(a, 0), R.id.tv_check_out_date));
        assertEquals("收藏:¥372", Screens.text(row(a, 0), R.id.tv_ori_price));
    }

    @Test
    public void co7ExplainsThePriceReminder() {
        CollectionActivity a = open();
        Screens.click(a, R.id.img_tip);
        assertEquals("价格提醒", ((TextView) a.dialog.findViewById(R.id.tv_title)).getText().toString());
        a.dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(a.dialog.isShowing());
    }

    @Test
    public void co8NavigatesToTheHotelOrTheCitysAirport() {
        CollectionActivity a = open();
        Screens.tap(row(a, 0), R.id.ll_daohang);
        // The hotel's coordinates go through bd09_To_Gcj02 before becoming the navigation end; the
        // start is the stored latitude 31.78.
        double[] hotel = MapUtil.bd09_To_Gcj02(31.7727, 119.9469);
        assertEquals(hotel[0], end().latitude, 1e-9);
        assertEquals(31.78, AmapNaviPage.getInstance().getLastParams().getStart().getCoordinate().latitude, 0);

        // With the city set, row 3 navigates to an airport found by search for that city.
        Screens.app().setPreference("LOHAS.CITY", "北京");
        Screens.tap(row(a, 3), R.id.ll_daohang);
        assertEquals("已为您搜索到附近机场", Screens.toast());
        assertEquals(40.0801, end().latitude, 0);
    }

    @Test
    public void co8bNavigatesFromTheDevicesPositionWhenNoneIsStored() {
        // With an empty stored position the start is left null, and only the end is set.
        Screens.app().setPreference("LOHAS.LAT", "");
        Screens.app().setPreference("LOHAS.LNG", "");
        CollectionActivity a = open();
        Screens.tap(row(a, 0), R.id.ll_daohang);
        assertEquals(MapUtil.bd09_To_Gcj02(31.7727, 119.9469)[0], end().latitude, 1e-9);
        assertNull(AmapNaviPage.getInstance().getLastParams().getStart());
    }

    @Test
    public void co9OpensTheHotelForTheWatchedDates() {
        CollectionActivity a = open();
        Screens.tap(row(a, 0), R.id.ll_main);
        // The intent is only peeked at, so Screens.next can still start it below.
        Intent intent = shadowOf(a).peekNextStartedActivity();
        CommentIntentBean bean = (CommentIntentBean) intent.getSerializableExtra("detail");
        assertEquals("1001/cn/" + watch(0).in, bean.id + "/" + bean.belong + "/" + bean.checkIn);
        assertEquals("豪华", intent.getStringExtra("star"));
        HotelDetailActivity detail = Booking.track(Screens.<HotelDetailActivity>next(a));
        assertEquals("常州乐活大酒店", Screens.text(detail, R.id.tv_hotel_title));
        assertEquals("极好4.7", Screens.text(detail, R.id.tv_comment));
        // The detail's third tab shows, as its first price, the backend's lowest price for the
        // watched dates.
        assertEquals("¥" + backend.hotels.lowestPrice("1001", watch(0).in, watch(0).out), Detail.offer(Detail.tab(detail, 2), 0, R.id.tv_price));
    }
}
