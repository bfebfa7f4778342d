/*
 * Robolectric tests of the hotel tab of the home screen. Homes are opened through Home.open, or
 * homeIn after storing a city. The tests drive the keyword, location button, destination picker
 * and date pickers. They read the HotelListActivity intent's CommentIntentBean, flattened into one
 * string by search(), and the search history the tab saves. The location fix never succeeds in
 * these tests, so a granted permission still ends at the fallback city 常州 with a failure toast. A
 * denial reaches 常州 without one. A saved search then outranks a stored city when the tab picks its
 * keyword.
 */
package com.dravano.lohas.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.HomeActivity;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.Record;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The home screen's hotel tab (tab 0 of HomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchFragmentTest {
    /**
     * Both location permissions are granted or answered together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        Screens.backend();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    /** The home screen of a device that searched nothing yet but knows its city (LOHAS.CITY). */
    private static HomeActivity homeIn(String city) {
        // The city is stored before the home opens so the tab reads it when it starts.
        Screens.app().setPreference("LOHAS.CITY", city);
        return Home.open();
    }

    private static String keyword(HomeActivity home) {
        return Home.text(Home.tab(home, 0), R.id.tv_keyword);
    }

    private static String search(CommentIntentBean d) {
        // Joins keyWord, belong, search_type, attach_id, checkIn and checkOut with spaces. For 常州
        // on today's search that gives "常州 cn 1 3 <today> <tomorrow>".
        return d.keyWord + " " + d.belong + " " + d.search_type + " " + d.attach_id + " " + d.checkIn + " " + d.checkOut;
    }

    private static List<Record> history() {
        return Screens.app().getListPrefernce("LOHAS.NEW_SEARCH_KEYWORD");
    }

    private static String md(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("MM月dd日"));
    }

    @Test
    public void hs3Hs4Hs9FirstStartSearchesTheFallbackCityWhenTheFixFails() {
        Screens.app().setPreference("LOHAS.NEED_ALERT", "0");
        shadowOf(Screens.app()).grantPermissions(LOCATION);
        // Launched the way the launcher does, by class name. Idling one second lets the splash
        // start the home screen.
        Activity splash = Screens.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(Screens.context(), "com.dravano.lohas.activity.SplashActivity"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeActivity home = Booking.track(Screens.<HomeActivity>next(splash));
        // The keyword fills in only after the location attempt fails, so the clocks are run until
        // it is non-empty.
        Home.waitFor(() -> keyword(home).length() > 0);
        assertEquals("常州", keyword(home));
        assertTrue(Screens.toast().startsWith("定位失败,请检查当前网络状态"));
        assertEquals("常州cn", Screens.app().getPreference("LOHAS.CITY") + Screens.app().getPreference("LOHAS.COUNTRY"));
        View page = Home.tab(home, 0);
        // getDayOfWeek runs 1 for Monday to 7 for Sunday. Taking it % 7 maps Sunday to 0, so
        // "日一二三四五六" gives 日 for Sunday and 一 for Monday.
        assertEquals(md(today) + "周" + "日一二三四五六".charAt(today.getDayOfWeek().getValue() % 7), Home.text(page, R.id.tv_checkin_date) + Home.text(page, R.id.tv_checkin_week));
        assertEquals(md(today.plusDays(1)), Home.text(page, R.id.tv_checkout_date));

        Intent list = Home.search(home);
        assertEquals("com.dravano.lohas.activity.HotelListActivity", list.getComponent().getClassName());
        // For 常州 the bean carries belong cn, search_type 1, attach_id 3, today as check-in and
        // tomorrow as check-out. The list intent also has isResidence 0 and empty true.
        assertEquals("常州 cn 1 3 " + today + " " + today.plusDays(1), search(Home.detail(list)));
        assertEquals(0, list.getIntExtra("isResidence", -1));
        assertTrue(list.getBooleanExtra("empty", false));
        // The history record is written asynchronously, so the test settles until it appears; it
        // holds id 3, type 1 and city_Id 3.
        Screens.settleUntil(() -> !history().isEmpty());
        Record saved = history().get(0);
        assertEquals("常州 cn 3 1 3", saved.title + " " + saved.belong + " " + saved.id + " " + saved.type + " " + saved.city_Id);
    }

    @Test
    public void hs3PermissionAnswersThenAStoredCityThenTheNewestSearch() {
        HomeActivity granted = Home.open();
        // Without a permission answer the keyword stays empty.
        assertEquals("", keyword(granted));
        granted.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Home.waitFor(() -> keyword(granted).length() > 0);
        assertEquals("常州", keyword(granted));
        assertEquals("定位失败,请检查当前网络状态", Screens.toast());

        Screens.app().setPreference("LOHAS.CITY", "");
        HomeActivity home = Home.open();
        home.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Screens.settle();
        assertEquals("常州", keyword(home));
        // The count stays at the single toast from the granted case, so a denial falls back to 常州
        // without another toast.
        assertEquals(1, ShadowToast.shownToastCount());

        home = homeIn("杭州");
        assertEquals("杭州", keyword(home));
        // The first nine characters "杭州 cn 1 5" cover keyword, belong, search type and attach id
        // 5.
        assertEquals("杭州 cn 1 5", search(Home.detail(Home.search(home))).substring(0, 9));
        Screens.settleUntil(() -> !history().isEmpty() && history().get(0).title.equals("杭州"));
        home = homeIn("北京");
        // Once 杭州 is in the history, a home opened with 北京 stored still shows 杭州, because the
        // newest search wins over the stored city.
        assertEquals("杭州", keyword(home));
        assertEquals("杭州 cn 1 5", search(Home.detail(Home.search(home))).substring(0, 9));
    }

    @Test
    public void hs5Hs9HomeStayOrHotelAndNoSearchWithoutAKeyword() {
        HomeActivity home = Home.open();
        // With no stored city, no history and no permission answer, the keyword is empty and the
        // search starts nothing.
        assertNull(Home.search(home));
        home = homeIn("常州");
        Home.click(Home.tab(home, 0), R.id.rb_tab_home_stay);
        // The home-stay choice sends isResidence 1, and switching back to hotel sends 0.
        assertEquals(1, Home.search(home).getIntExtra("isResidence", -1));
        Home.click(Home.tab(home, 0), R.id.rb_tab_hotel);
        assertEquals(0, Home.search(home).getIntExtra("isResidence", -1));
    }

    @Test
    public void hs6SearchNearMe() {
        Screens.app().setPreference("LOHAS.COUNTRY", "cn");
        HomeActivity home = homeIn("北京");
        Home.click(Home.tab(home, 0), R.id.img_location);
        assertEquals("我的附近", keyword(home));
        // The keyword field shows 我的附近 but keyWord is empty, so the string starts with a space: "
        // cn 4", search type 4.
        assertEquals(" cn 4", search(Home.detail(Home.search(home))).substring(0, 5));
    }

    @Test
    public void hs7ChooseADestination() {
        HomeActivity home = homeIn("常州");
        Home.click(Home.tab(home, 0), R.id.tv_keyword);
        Intent intent = Home.started(home);
        assertTrue(intent.getBooleanExtra("isHomePageEnter", false));
        Activity search = Screens.start(intent);
        GridView hot = Screens.row((RecyclerView) search.findViewById(R.id.rcy), 0).findViewById(R.id.gridview);
        // Cell 3 of the hot-city grid is 杭州. Picking it finishes the picker and sets the home
        // keyword.
        hot.performItemClick(hot.getAdapter().getView(3, null, hot), 3, 3);
        Screens.settle();
        assertTrue(search.isFinishing());
        assertEquals("杭州", keyword(home));
        assertEquals("杭州 cn 1 5", search(Home.detail(Home.search(home))).substring(0, 9));
    }

    @Test
    public void hs8ChooseCheckInAndCheckOut() {
        HomeActivity home = homeIn("常州");
        Home.click(Home.tab(home, 0), R.id.ll_checkin);
        Intent intent = Home.started(home);
        // The check-in row opens the calendar with mutil true and the current dates, and two picks
        // set both days.
        assertEquals(true + today.toString() + today.plusDays(1), intent.getBooleanExtra("mutil", false) + intent.getStringExtra("checkIn") + intent.getStringExtra("checkOut"));
        Activity calendar = Screens.start(intent);
        Booking.pick(calendar, today.plusDays(3));
        Booking.pick(calendar, today.plusDays(5));
        Screens.click(calendar, R.id.btn_confirm);
        View page = Home.tab(home, 0);
        assertEquals(md(today.plusDays(3)) + md(today.plusDays(5)), Home.text(page, R.id.tv_checkin_date) + Home.text(page, R.id.tv_checkout_date));
        CommentIntentBean d = Home.detail(Home.search(home));
        assertEquals(today.plusDays(3) + " " + today.plusDays(5), d.checkIn + " " + d.checkOut);

        Home.click(page, R.id.ll_checkout);
        intent = Home.started(home);
        // The check-out row opens it with mutil false and the chosen check-in date.
        assertFalse(intent.getBooleanExtra("mutil", true));
        assertEquals(today.plusDays(3).toString(), intent.getStringExtra("checkIn"));
    }

    @Test
    public void hs1Hs2PartnersAndDeals() {
        HomeActivity home = homeIn("常州");
        View page = Home.tab(home, 0);
        GridView partners = page.findViewById(R.id.hgv_third_list);
        assertEquals(4, partners.getAdapter().getCount());
        View first = partners.getAdapter().getView(0, null, partners);
        assertEquals("携程酒店", Home.text(first, R.id.tx_third));
        first.findViewById(R.id.main).performClick();
        // The first of the four partner cells opens a web page on the backend's address.
        assertEquals("http://127.0.0.1:18080/m.ctrip.com/hotel", web(home));

        RecyclerView deals = page.findViewById(R.id.rcv_hotel);
        assertEquals(8, deals.getAdapter().getItemCount());
        View row = Screens.row(deals, 0);
        assertTrue(Screens.shown(row.findViewById(R.id.tv_group_package)));
        // Deal 0 shows the group-package label and deal 1 does not.
        assertFalse(Screens.shown(Screens.row(deals, 1).findViewById(R.id.tv_group_package)));
        row = Screens.row(deals, 0);
        assertEquals("常州乐活大酒店 高级大床房 已售0", Home.text(row, R.id.tv_name) + " " + Home.text(row, R.id.tv_desc) + " " + Home.text(row, R.id.tv_sell));
        row.findViewById(R.id.ll_main).performClick();
        assertTrue(web(home).contains("ly.com"));

        NestedScrollView scroll = page.findViewById(R.id.snsv_main);
        // Scrolling the child to the very bottom, its height minus the viewport's, asks for the
        // next page of deals. Here no more come, and a toast says so.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        Screens.settle();
        assertEquals("没有更多数据", Screens.toast());
    }

    private static String web(HomeActivity home) {
        // Fails unless the next screen is the in-app web page, then returns the URL from its
        // detailBean.
        Intent intent = Home.started(home);
        assertEquals("com.dravano.lohas.activity.webview.NormalWebviewActivity", intent.getComponent().getClassName());
        return ((CommentIntentBean) intent.getSerializableExtra("detailBean")).url;
    }

    @Test
    public void hs10BackToTheListFromItsScreenshot() {
        HomeActivity home = homeIn("常州");
        Activity list = Booking.track(Screens.start(Home.search(home)));
        Screens.click(list, R.id.btn_main);
        HomeActivity back = Booking.track(Screens.<HomeActivity>next(list));
        View page = Home.tab(back, 0);
        assertTrue(Screens.shown(page.findViewById(R.id.rl_shot)));
        Home.click(page, R.id.img_shot);
        Intent again = Home.started(back);
        assertEquals("com.dravano.lohas.activity.HotelListActivity", again.getComponent().getClassName());
        // The screenshot's intent has no extras and carries REORDER_TO_FRONT. The list opened
        // earlier therefore stays alive, still showing 常州 with its two rows.
        assertNull(again.getExtras());
        // the system brings the list that is open to the front, rather than a new empty one
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(list.isFinishing());
        SwipeMenuRecyclerView rows = list.findViewById(R.id.rv_swipe);
        assertEquals("常州 2", Screens.text(list, R.id.tv_keyword) + " " + rows.getOriginAdapter().getItemCount());
    }

    @Test
    public void hs2RowsWithoutTagsAfterTheNextPage() {
        Backend backend = Screens.backend();
        Backend.Path real = backend.path("getRecommendHotel");
        // pages of six deals, every other one without tags
        backend.add("getRecommendHotel", r -> {
            r.fields.put("count", "6");
            Map<String, Object> answer = real.answer(r);
            List<Map<String, Object>> deals = (List<Map<String, Object>>) answer.get("data");
            for (int i = 0; i < deals.size(); i += 2) {
                deals.get(i).put("desc", "");
            }
            return answer;
        });
        HomeActivity home = homeIn("常州");
        View page = Home.tab(home, 0);
        NestedScrollView scroll = page.findViewById(R.id.snsv_main);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        Screens.settle();
        Booking.frames(home);
        RecyclerView deals = page.findViewById(R.id.rcv_hotel);
        assertEquals(8, deals.getAdapter().getItemCount());
        // Only rows laid out as children are checked. The tag group is empty exactly when the
        // index within its page of six is even: position 6 gives 6 % 6 = 0, no tags, while
        // position 7 gives 1, tags.
        for (int i = 0; i < deals.getChildCount(); i++) {
            int position = deals.getChildAdapterPosition(deals.getChildAt(i));
            ViewGroup tags = deals.getChildAt(i).findViewById(R.id.fvg_tag);
            assertEquals("row " + position, position % 6 % 2 == 0, tags.getChildCount() == 0);
        }
    }
}
