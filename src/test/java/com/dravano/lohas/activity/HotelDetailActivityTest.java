/*
 * Exercises the hotel detail screen opened for one hotel on weekday dates, against the test
 * backend held in a field. Tests go through the photo banner, the calendar that reloads the page,
 * sharing, collecting after a login, the collapsing title bar, and pages where the backend's
 * answers lack photos, rooms or first fail. backend.changeData and backend.add swap a response
 * before Detail.changzhou opens the screen, and where a test replaces one it restores the saved
 * path before later calls. Each test ends with Booking.release.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.fragment.PriceFragment;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import backend.Backend;

/** The hotel detail screen, opened as the hotel list opens it (HotelListActivity:1107). */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailActivityTest {
    /**
     * Kept so tests can change its answers and read what it stored, such as collections and login
     * codes.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Screens.backend();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private static int icon(HotelDetailActivity a) {
        // The drawable's resource id tells the two favourite icons apart, since ImageButton
        // exposes no state for it.
        return shadowOf(((ImageButton) a.findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    private void logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.ed_tel)).setText("13912345678");
        Screens.click(login, R.id.btn_send);
        Screens.passSlider(login);
        ((EditText) login.findViewById(R.id.ed_pwd)).setText(backend.accounts.codeSentTo("13912345678"));
        Screens.click(login, R.id.btn_confirm);
    }

    @Test
    public void hd1TappingTheBannerShowsThePhotos() {
        HotelDetailActivity a = Detail.changzhou();
        // The banner's first child is the photo pager, and its first page is the picture tapped
        // below.
        ViewPager pages = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(HotelDetailImageActivity.class.getName(), photos.getComponent().getClassName());
        List<String> pics = photos.getStringArrayListExtra("picList");
        assertEquals(3, pics.size());
        assertEquals("http://127.0.0.1:18080/img/hotel1001_1.jpg", pics.get(0));
    }

    @Test
    public void hd2NewDatesFromTheCalendarReloadThePage() {
        HotelDetailActivity a = Detail.changzhou();
        // Kept to show that picking dates builds a new price fragment rather than reusing this
        // one.
        PriceFragment before = Detail.tab(a, 2);
        Screens.click(a, R.id.ll_check_in_date);
        CalendarActivity calendar = Screens.next(a);
        // The calendar is told it comes from the detail screen and receives the current check-in,
        // the Monday.
        assertTrue(calendar.getIntent().getBooleanExtra("isDetailEnter", false));
        assertEquals(Booking.monday().toString(), calendar.getIntent().getStringExtra("checkIn"));
        LocalDate friday = Booking.monday().plusDays(4);
        // The first pick is check-in and the second check-out: Friday to Saturday, one night.
        Booking.pick(calendar, friday);
        Booking.pick(calendar, friday.plusDays(1));
        Screens.click(calendar, R.id.btn_confirm);

        // The date label ends with a comma after the check-out date.
        assertEquals(DateTimeUtil.strTostr2(friday.toString()) + " - " + DateTimeUtil.strTostr2(friday.plusDays(1).toString()) + ",", Screens.text(a, R.id.tv_check_in_date));
        assertEquals("1晚", Screens.text(a, R.id.tv_total_night));
        assertNotSame(before, Detail.tab(a, 2));
        // The first offer must show the backend's lowest price for the new dates, proving prices
        // were reloaded with them.
        assertEquals("¥" + backend.hotels.lowestPrice("1001", friday, friday.plusDays(1)), Detail.offer(Detail.tab(a, 2), 0, R.id.tv_price));
    }

    @Test
    public void hd3SharesTheHotelThroughTheShareDialog() {
        HotelDetailActivity a = Detail.changzhou();
        Screens.click(a, R.id.img_share);
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Choosing WeChat reports success with a toast and dismisses the dialog.
        share.findViewById(R.id.tv_share_wechat).performClick();
        Screens.settle();
        assertEquals("分享成功", Screens.toast());
        assertFalse(share.isShowing());
    }

    @Test
    public void hd4CollectsAfterLoggingInAndUncollects() {
        HotelDetailActivity a = Detail.changzhou();
        Screens.click(a, R.id.img_fav);
        // The button stays disabled while the login screen is open, so a second tap cannot start
        // another.
        assertFalse(a.findViewById(R.id.img_fav).isEnabled());
        logIn(Screens.<LoginActivity>next(a));
        assertTrue(a.findViewById(R.id.img_fav).isEnabled());

        Screens.click(a, R.id.img_fav);
        Booking.frames(a);
        assertEquals(R.drawable.collect, icon(a));
        // The first broadcast the app sent tells other screens the hotel is now collected.
        Intent told = shadowOf(Screens.app()).getBroadcastIntents().get(0);
        assertEquals("com.lh_tavel.lohas.collect_change", told.getAction());
        assertTrue(told.getBooleanExtra("isCollected", false));
        // The collection stores the price shown on the page, which matches the ¥372 offer checked
        // in hd6.
        assertEquals("372", backend.hotels.collectionsOf("13912345678").get(0).recordPrice);

        Screens.click(a, R.id.img_fav);
        Booking.frames(a);
        assertEquals(R.drawable.collect_no, icon(a));
        // A second tap removes the collection, leaving the account with none.
        assertTrue(backend.hotels.collectionsOf("13912345678").isEmpty());
    }

    @Test
    public void hd5CollapsingShowsTheTitleAndBackCloses() {
        HotelDetailActivity a = Detail.changzhou();
        View title = a.findViewById(R.id.tv_title);
        ((AppBarLayout) a.findViewById(R.id.appbar)).setExpanded(false, false);
        Screens.settle();
        assertTrue(Screens.shown(title));
        Screens.click(a, R.id.img_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void hd6AHotelWithoutPhotosStillShowsItsTabs() {
        // Removing "pics" from the hotel answer leaves the banner without photos, yet the tabs and
        // prices still load.
        backend.changeData("getHotelInfo", data -> data.remove("pics"));
        HotelDetailActivity a = Detail.changzhou();
        assertTrue(Screens.shown(a.findViewById(R.id.vp_content)));
        assertEquals("¥372", Detail.offer(Detail.tab(a, 2), 0, R.id.tv_price));
    }

    @Test
    public void hd7CollectsAHotelWithNoRoomsLeft() {
        // With no rooms in the price answer there is no price to record, and collecting still
        // succeeds.
        backend.changeData("getDetailListPrice", data -> data.remove("houseList"));
        HotelDetailActivity a = Detail.changzhou();
        Screens.click(a, R.id.img_fav);
        logIn(Screens.<LoginActivity>next(a));
        Screens.click(a, R.id.img_fav);
        Booking.frames(a);
        assertEquals(R.drawable.collect, icon(a));
        assertEquals(1, backend.hotels.collectionsOf("13912345678").size());
    }

    @Test
    public void hd8NewDatesAfterAFailedLoadLoadThePage() {
        Backend.Path real = backend.path("getHotelInfo");
        // The saved real path is swapped for a 503 answer only while the screen first opens, then
        // put back so the reload after new dates succeeds.
        backend.add("getHotelInfo", r -> Backend.envelope(503, "服务繁忙，请稍后再试", null));
        HotelDetailActivity a = Detail.changzhou();
        backend.add("getHotelInfo", real);
        Screens.click(a, R.id.ll_check_in_date);
        CalendarActivity calendar = Screens.next(a);
        LocalDate friday = Booking.monday().plusDays(4);
        Booking.pick(calendar, friday);
        Booking.pick(calendar, friday.plusDays(1));
        Screens.click(calendar, R.id.btn_confirm);
        // The content pager shows again after the reload, and the offer reflects the new dates.
        assertTrue(Screens.shown(a.findViewById(R.id.vp_content)));
        assertEquals("¥" + backend.hotels.lowestPrice("1001", friday, friday.plusDays(1)), Detail.offer(Detail.tab(a, 2), 0, R.id.tv_price));
    }
}
