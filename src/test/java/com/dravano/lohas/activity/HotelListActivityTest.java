/*
 * Robolectric tests for the hotel list screen, reached the way a user reaches it. search() starts
 * the home screen, refuses location, clicks the given tab views and then the search button, and
 * returns the list activity that the home screen started. setUp wraps the server's getHotelList
 * handler so that every answered request is recorded in `sent`, and sent(field) reads a field of
 * the latest one. Tests make a call fail by installing a null path, and put back `real` or their
 * own wrapper to recover. The static helpers read rows, open and tap the filter drop-downs, or
 * replay the scroll callbacks of a drag to the end, and other test classes reuse some of them.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.activity.webview.HotelWebViewActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The hotel list, opened by the home tab's search button for the city the tab fell back to (常州, city 3). */
@RunWith(RobolectricTestRunner.class)
public class HotelListActivityTest {
    private Backend backend;
    /**
     * The server's own getHotelList handler, captured before setUp replaces it, so that the
     * wrapper can delegate to it and tests can restore it after installing a null path.
     */
    private Backend.Path real;
    /** The getHotelList requests the server answered. */
    private final List<Backend.Request> sent = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        backend = Screens.backend();
        // This must be read before the add below, so that the wrapper delegates to the previous
        // handler.
        real = backend.path("getHotelList");
        // The list of requests is synchronized because the list screen can send its requests from
        // a background thread.
        backend.add("getHotelList", r -> {
            sent.add(r);
            return real.answer(r);
        });
    }

    @After
    public void tearDown() {
        // Paired with the Booking.track calls made by search() and the tests, so that each test
        // starts from a clean state.
        Booking.release();
    }

    /**
     * HomeActivity as launched, location refused (its fallback: 常州 and fixed coordinates), the
     * tab's views clicked, then its search button (HomeSearchFragment:357-392): the list it starts.
     */
    static HotelListActivity search(int... tabViews) {
        HomeActivity home = Booking.track(Screens.<HomeActivity>start(new Intent(Screens.context(), HomeActivity.class)));
        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 2 with both location permissions denied. settle() then lets the fallback
        // city take effect before any view is clicked.
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{denied, denied});
        Screens.settle();
        // Views are clicked in the given order. For example, rb_tab_home_stay makes the search
        // send is_residence 1.
        for (int id : tabViews) {
            Screens.click(home, id);
        }
        Screens.click(home, R.id.btn_search);
        // next(home) is the activity that the search button started.
        return Booking.track(Screens.<HotelListActivity>next(home));
    }

    /**
     * Returns the field of the most recently answered request. If nothing has been sent, get(-1)
     * throws, and a failed request (null path) is never recorded.
     */
    private String sent(String field) {
        return sent.get(sent.size() - 1).get(field);
    }

    private static SwipeMenuRecyclerView list(HotelListActivity a) {
        return a.findViewById(R.id.rv_swipe);
    }

    static View row(HotelListActivity a, int n) {
        return Screens.row(list(a), n);
    }

    /**
     * Throws if the id is missing from the view or does not name a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The hotel names in the list, after the answers (and the prices) arrived. */
    static String names(HotelListActivity a) {
        // Waits until there is no adapter, the adapter is empty, or the price spinner of the first
        // row is hidden. Only row 0 is checked, so the other rows may still be loading their
        // prices.
        Screens.settleUntil(() -> list(a).getOriginAdapter() == null || list(a).getOriginAdapter().getItemCount() == 0
                || !Screens.shown(row(a, 0).findViewById(R.id.gi_load_price)));
        StringBuilder s = new StringBuilder();
        // The adapter is re-read on each pass. The result is comma-joined, for example
        // "常州乐活大酒店,常州恐龙园度假酒店", and it is "" when there is no adapter or no row; tests rely on that
        // empty value.
        for (int i = 0; list(a).getOriginAdapter() != null && i < list(a).getOriginAdapter().getItemCount(); i++) {
            s.append(i == 0 ? "" : ",").append(text(row(a, i), R.id.tv_name));
        }
        return s.toString();
    }

    /** The drop-down the tab opened. */
    private static PopupWindow popup(HotelListActivity a, int tab) {
        // Clicking the tab opens its drop-down, and clicking the same tab again closes it.
        // Robolectric's application shadow hands back the popup that opened last.
        Screens.click(a, tab);
        return shadowOf(Screens.app()).getLatestPopupWindow();
    }

    /** The n-th row (landmarks, stations) or cell (stars, scores) of the drop-down, as drawn now. */
    private static View item(PopupWindow p, int n) {
        // Landmark and station drop-downs hold a list (lv_item), while star and score drop-downs
        // hold a grid (gv_star). Whichever one exists is used.
        AbsListView list = p.getContentView().findViewById(p.getContentView().findViewById(R.id.lv_item) != null ? R.id.lv_item : R.id.gv_star);
        // A null convertView makes the adapter build a fresh view, so ticks and selections reflect
        // the adapter state at this moment.
        View item = list.getAdapter().getView(n, null, list);
        // Returns the clickable atv_item child when the item has one, otherwise the item itself.
        return item.findViewById(R.id.atv_item) != null ? item.findViewById(R.id.atv_item) : item;
    }

    private static void tap(PopupWindow p, int n) {
        item(p, n).performClick();
    }

    /** A drag of the list to its end, as the list reports it to its load-more listener. */
    private static void drag(HotelListActivity a) {
        row(a, 0);
        // Replays dragging, a 10px downward scroll, then idle, which is the sequence the load-more
        // listener reacts to. settle() lets the next-page request and its answer finish.
        list(a).onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        list(a).onScrolled(0, 10);
        list(a).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Screens.settle();
    }

    private static void confirm(PopupWindow p) {
        // settle() afterwards makes sure the request that confirm triggers has been answered
        // before the caller asserts.
        p.getContentView().findViewById(R.id.tv_confirm).performClick();
        Screens.settle();
    }

    private static int drawn(View v) {
        // The resource id that Robolectric recorded for the view's background drawable, which is
        // compared with R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static CommentIntentBean detail(Intent intent) {
        // The started screen carries the bean under "detail" or "detailBean". "detail" wins when
        // both are present.
        return (CommentIntentBean) intent.getSerializableExtra(intent.hasExtra("detail") ? "detail" : "detailBean");
    }

    @Test
    public void hl1Hl2Hl3TheCitysHotelsWithPricesPageByPageAndSorted() {
        // the seed has two hotels in the city: the server answers pages of one row here, so the
        // second hotel comes with the next page
        Backend.Path paged = r -> {
            // Forces one row per page. The city has two hotels, so page 1 holds the first hotel
            // and page 2 holds the second.
            r.fields.put("count", "1");
            sent.add(r);
            return real.answer(r);
        };
        backend.add("getHotelList", paged);
        HotelListActivity a = search();
        assertEquals("常州", Screens.text(a, R.id.tv_keyword));
        // The expected values are search_type 1 (city), city_id 3, is_residence 0 and page 1.
        assertEquals("1 3 0 1", sent("search_type") + " " + sent("city_id") + " " + sent("is_residence") + " " + sent("page"));
        assertEquals("常州乐活大酒店", names(a));
        // The total counts both hotels even though only one row has arrived.
        assertEquals("筛选结果 共2家酒店", Screens.text(a, R.id.tv_filter_result));
        View r = row(a, 0);
        // One star view per star, five for this hotel.
        assertEquals(5, ((ViewGroup) r.findViewById(R.id.ll_star_container)).getChildCount());
        assertEquals("极好4.7  1286条点评 9.75km 距离南大街商业街1.15km", text(r, R.id.tv_comment) + " " + text(r, R.id.tv_comment_num)
                + " " + text(r, R.id.tv_distent) + " " + text(r, R.id.tv_position));
        // HL2: the cheapest supplier's price replaced the spinner
        assertEquals("372 同程", text(r, R.id.tv_discount_price) + " " + text(r, R.id.tv_third_name));

        // a next page that failed is asked for again on the next drag
        backend.add("getHotelList", null);
        // With the null path this drag fails and is not recorded in `sent`. The drag after the
        // paged path is restored asks for page 2 again.
        drag(a);
        backend.add("getHotelList", paged);
        drag(a);
        assertEquals("2", sent("page"));
        assertEquals("常州乐活大酒店,常州恐龙园度假酒店", names(a));
        drag(a);
        // Only page 1 and page 2 were recorded, so a drag after the last page sends nothing.
        assertEquals(2, sent.size());

        // HL3: each sort starts again at page 1
        Screens.click(a, R.id.rb_price);
        // The price sort sends order_type 1 and starts over at page 1. The paged wrapper is still
        // installed, so only one row comes back.
        assertEquals("1 1", sent("order_type") + " " + sent("page"));
        assertEquals("常州乐活大酒店", names(a));
        Screens.click(a, R.id.rb_score);
        Screens.click(a, R.id.rb_discount);
        // sent holds page 1, page 2, the price sort, the score sort and the discount sort in that
        // order. Index 3 is therefore the score sort with order_type 2, and the last request is
        // the discount sort with order_type 0.
        assertEquals("2 0", sent.get(3).get("order_type") + " " + sent("order_type"));
    }

    @Test
    public void hl1Hl2HomeStaysWhenSupplierPricesFail() {
        // With no answer for supplier prices, the row has to fall back to the list's own price.
        backend.add("getListPrice", null);
        HotelListActivity a = search(R.id.rb_tab_home_stay);
        assertEquals("1", sent("is_residence"));
        // the spinner gives way to the list's own price
        assertEquals("常州青果巷民宿", names(a));
        assertEquals("268", text(row(a, 0), R.id.tv_discount_price));
    }

    @Test
    public void hl4Hl10Hl11Hl12LayoutsBookingAndDetail() {
        HotelListActivity a = search();
        // Without the paged wrapper, both hotels come in one page.
        assertEquals("常州乐活大酒店,常州恐龙园度假酒店", names(a));
        // big pictures: the banner opens the hotel's detail, as the row does
        ViewGroup pager = (ViewGroup) ((ViewGroup) row(a, 0).findViewById(R.id.banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), opened.getComponent().getClassName());
        CommentIntentBean d = detail(opened);
        // The detail bean carries the id, belong, the hotel name as keyWord, the list price and
        // the comment fields. The star level travels as its own extra.
        assertEquals("1001 cn 常州乐活大酒店 372 极好 4.7 1286 豪华", d.id + " " + d.belong + " " + d.keyWord + " " + d.min_price + " "
                + d.fake_comment + " " + d.fake_comment_score + " " + d.fake_comment_num + " " + opened.getStringExtra("star"));
        row(a, 1).performClick();
        assertEquals("1002", detail(shadowOf(a).getNextStartedActivity()).id);

        // HL10: the cheapest supplier's page, with all suppliers of the hotel
        row(a, 0).findViewById(R.id.ll_price).performClick();
        opened = shadowOf(a).getNextStartedActivity();
        d = detail(opened);
        assertEquals(HotelWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("常州乐活大酒店 同程", d.keyWord + " " + d.belong);
        // All four suppliers are passed on, including the cheapest one that was opened.
        assertEquals(4, ((ArrayList<?>) opened.getSerializableExtra("supplierList")).size());
        assertTrue(d.url.contains("m.ly.com/hotel/1001"));
        // The default stay is today to tomorrow, formatted MM-dd.
        assertEquals(day(LocalDate.now(), "MM-dd") + " " + day(LocalDate.now().plusDays(1), "MM-dd"), d.checkIn + " " + d.checkOut);

        // HL4: small pictures
        Screens.click(a, R.id.tv_show_type);
        // The label now offers big pictures, and the layout choice is stored as "0" under
        // LOHAS.SWITCH.
        assertEquals("大图 0", Screens.text(a, R.id.tv_show_type) + " " + Screens.app().getPreference("LOHAS.SWITCH"));
        // HL11: the other suppliers (not the cheapest) open in place; one opens its page
        row(a, 0).findViewById(R.id.rl_other_price).performClick();
        RecyclerView others = row(a, 0).findViewById(R.id.rcy_other_price);
        assertTrue(Screens.shown(others));
        // Three suppliers remain: the hotel's four minus the cheapest, which is shown on the row
        // itself.
        assertEquals(3, others.getAdapter().getItemCount());
        Screens.row(others, 0).findViewById(R.id.main).performClick();
        d = detail(shadowOf(a).getNextStartedActivity());
        assertEquals("乐活", d.belong);
        assertTrue(d.url.contains("/lohas/hotel/1001"));

        // the next list starts with the stored small pictures; the switch goes back to big ones
        a = search();
        assertEquals("大图", Screens.text(a, R.id.tv_show_type));
        assertNotNull(row(a, 0).findViewById(R.id.rl_other_price));
        Screens.click(a, R.id.switchs);
        assertEquals("1", Screens.app().getPreference("LOHAS.SWITCH"));
        // Big-picture rows have no rl_other_price.
        assertNull(row(a, 0).findViewById(R.id.rl_other_price));
    }

    private static String day(LocalDate d, String pattern) {
        return d.format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    public void hl5Hl13DropDownFiltersAndTheMap() {
        HotelListActivity a = search();
        PopupWindow p = popup(a, R.id.ll_landmark);
        assertTrue(p.isShowing());
        // The open tab's label is tinted while its drop-down is showing.
        assertEquals(Color.parseColor("#E65817"), ((TextView) a.findViewById(R.id.tv_landmark)).getCurrentTextColor());
        tap(p, 0);
        confirm(p);
        assertFalse(p.isShowing());
        // The first landmark sends position_type 331 and leaves only the second hotel.
        assertEquals("331", sent("position_type"));
        assertEquals("常州恐龙园度假酒店", names(a));
        // a second tap on the tab closes it; the tick stayed
        p = popup(a, R.id.ll_landmark);
        assertTrue(Screens.shown(item(p, 0).findViewById(R.id.img_tick)));
        Screens.click(a, R.id.ll_landmark);
        assertFalse(p.isShowing());

        // a station replaces the landmark
        p = popup(a, R.id.ll_station);
        tap(p, 0);
        confirm(p);
        assertEquals("321", sent("position_type"));
        assertEquals("常州乐活大酒店,常州恐龙园度假酒店", names(a));
        p = popup(a, R.id.ll_landmark);
        // Picking a station cleared the landmark's tick, so only one position filter is kept at a
        // time.
        assertFalse(Screens.shown(item(p, 0).findViewById(R.id.img_tick)));
        Screens.click(a, R.id.ll_landmark);

        p = popup(a, R.id.ll_score);
        tap(p, 0);
        confirm(p);
        // The request field is named sore_type, as the screen sends it.
        assertEquals("1", sent("sore_type"));

        p = popup(a, R.id.ll_star);
        tap(p, 0);
        tap(p, 1);
        confirm(p);
        // Grid cells 0 and 1 stand for five and four stars and are sent comma-joined in tap order.
        assertEquals("5,4", sent("star_type"));
        p = popup(a, R.id.ll_star);
        // tv_clear drops the earlier picks before cell 3 is tapped, so only "2" is sent, and no
        // hotel matches it.
        p.getContentView().findViewById(R.id.tv_clear).performClick();
        tap(p, 3);
        confirm(p);
        assertEquals("2", sent("star_type"));
        assertEquals("", names(a));
        assertTrue(Screens.shown(a.findViewById(R.id.img_list_empty)));
        // HL13: no hotel to centre the map on
        Screens.click(a, R.id.ll_map);
        assertEquals(a.getString(R.string.listempty), Screens.toast());

        p = popup(a, R.id.ll_star);
        p.getContentView().findViewById(R.id.tv_clear).performClick();
        // Clearing and confirming with no pick removes the star filter, so both hotels return.
        confirm(p);
        assertEquals("常州乐活大酒店,常州恐龙园度假酒店", names(a));
        Screens.click(a, R.id.ll_map);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(HotelMapActivity.class.getName(), map.getComponent().getClassName());
        CommentIntentBean d = detail(map);
        // The map gets the first hotel's coordinates together with the city search (search_type 1,
        // attach_id 3) and the city name.
        assertEquals("31.7727 119.9469 1 3 常州", d.lat + " " + d.lng + " " + d.search_type + " " + d.attach_id + " " + d.keyWord);
    }

    @Test
    public void hl6TheFullFilterPage() {
        HotelListActivity a = search();
        Screens.click(a, R.id.img_filter);
        // The full filter page returns its choice to the list, which searches again from page 1.
        HotelFilterActivity f = Booking.track(Screens.next(a));
        GridView stars = f.findViewById(R.id.gv_star);
        // Cell 0 of the star grid is five stars, as in the drop-down.
        stars.getAdapter().getView(0, null, stars).findViewById(R.id.atv_item).performClick();
        Screens.click(f, R.id.btn_confirm);
        assertEquals("常州乐活大酒店", names(a));
        assertEquals("5 1", sent("star_type") + " " + sent("page"));
    }

    /** Picks the first suggestion ContentSearchActivity, opened from the list's keyword, gives for the text. */
    private void change(HotelListActivity a, String typed) {
        // The count is taken before the click, so the wait below ends only on a request sent after
        // this choice. In hl18 a recorded getHotelMessage request also ends it.
        int before = sent.size();
        Screens.click(a, R.id.rl_keyword);
        Intent intent = shadowOf(a).peekNextStartedActivity();
        // The default is true, so a missing extra also fails this check.
        assertFalse(intent.getBooleanExtra("isHomePageEnter", true));
        ContentSearchActivity c = Screens.next(a);
        // A null text picks "near me" (ll_near) instead of a typed suggestion.
        if (typed == null) {
            Screens.click(c, R.id.ll_near);
        } else {
            ((EditText) c.findViewById(R.id.ed_search)).setText(typed);
            // settle() lets the suggestions load before the first one is read.
            Screens.settle();
            ListView tips = c.findViewById(R.id.lv_tisp);
            tips.getAdapter().getView(0, null, tips).findViewById(R.id.main).performClick();
        }
        // the list takes the choice on a background thread
        Screens.settleUntil(() -> sent.size() > before);
    }

    @Test
    public void hl7AnotherDestinationInPlace() {
        HotelListActivity a = search();
        change(a, "上海");
        assertEquals("上海", Screens.text(a, R.id.tv_keyword));
        // The chosen city has no hotels, so the empty image shows.
        assertEquals("", names(a));
        assertTrue(Screens.shown(a.findViewById(R.id.img_list_empty)));
        Screens.click(a, R.id.ll_landmark);
        // After a city change, landmarks are no longer offered.
        assertEquals("暂无景点地标筛选条件", Screens.toast());
        // The first entry of the stored search history must become the new destination.
        Screens.settleUntil(() -> Screens.app().getListPrefernce("LOHAS.NEW_SEARCH_KEYWORD").get(0).title.equals("上海"));
        Intent told = null;
        for (Intent i : shadowOf(Screens.app()).getBroadcastIntents()) {
            // Keeps the last broadcast with this action, so an earlier city change cannot satisfy
            // the check.
            told = "com.lh_tavel.lohas.city_change".equals(i.getAction()) ? i : told;
        }
        assertEquals("上海", told.getStringExtra("cityName"));

        // a region, a position
        change(a, "西湖区");
        // The region search sends search_type 2, with city_id 0 and the region's id.
        assertEquals("2 0 5101", sent("search_type") + " " + sent("city_id") + " " + sent("region_id"));
        assertEquals("汉庭酒店(杭州西湖店)", names(a));
        change(a, "南大街");
        // The position search sends search_type 3, with region_id 0 and the position's id.
        assertEquals("3 0 312", sent("search_type") + " " + sent("region_id") + " " + sent("position_id"));
        assertEquals("常州乐活大酒店", names(a));

        // a hotel: the hotels around it, itself pinned first
        change(a, "恐龙园度假");
        assertEquals("常州恐龙园度假酒店,常州乐活大酒店", names(a));
        // The hotel search sends search_type 4, the hotel's id and its latitude, and the found
        // hotel comes first.
        assertEquals("4 1002 31.8232", sent("search_type") + " " + sent("hotel_id") + " " + sent("hotel_lat"));
        // The pinned hotel's row is drawn with a different background from the rows after it.
        assertEquals(R.drawable.hotel_list_item_bg, drawn(row(a, 0).findViewById(R.id.main)));
        assertEquals(R.drawable.shape_bg_corners, drawn(row(a, 1).findViewById(R.id.main)));
        assertEquals("筛选结果 共2家酒店", Screens.text(a, R.id.tv_filter_result));

        change(a, null);
        assertEquals("我的附近", Screens.text(a, R.id.tv_keyword));
        // Near me also uses search_type 4, but with hotel_id 0, so no hotel is pinned.
        assertEquals("4 0", sent("search_type") + " " + sent("hotel_id"));
        assertEquals("常州乐活大酒店,常州恐龙园度假酒店", names(a));
    }

    @Test
    public void hl8OtherDates() {
        HotelListActivity a = search();
        Screens.click(a, R.id.tv_date);
        Intent intent = shadowOf(a).peekNextStartedActivity();
        // mutil true asks the calendar for a range, and it opens at today's check-in.
        assertTrue(intent.getBooleanExtra("mutil", false));
        assertEquals(LocalDate.now().toString(), intent.getStringExtra("checkIn"));
        CalendarActivity c = Screens.next(a);
        LocalDate in = Booking.monday();
        Booking.pick(c, in);
        Booking.pick(c, in.plusDays(2));
        Screens.click(c, R.id.btn_confirm);
        assertEquals(day(in, "MM.dd") + "-" + day(in.plusDays(2), "MM.dd"), Screens.text(a, R.id.tv_date));
        // New dates send the chosen check-in and check-out and start again at page 1.
        assertEquals(in + " " + in.plusDays(2) + " 1", sent("checkIn") + " " + sent("checkOut") + " " + sent("page"));
        assertEquals("常州乐活大酒店,常州恐龙园度假酒店", names(a));
    }

    private static int icon(HotelListActivity a) {
        // The resource id of the first row's collect icon as Robolectric recorded it.
        return shadowOf(((ImageView) row(a, 0).findViewById(R.id.collect_pic)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hl9CollectAndUncollect() {
        HotelListActivity a = search();
        // Waits for the rows before the icon is clicked.
        names(a);
        row(a, 0).findViewById(R.id.collect_pic).performClick();
        // While logged out, collecting opens the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        String phone = "13900001234";
        Screens.logIn(backend, phone);
        DafultMessageEvent loggedIn = new DafultMessageEvent();
        loggedIn.TAG = "LoginActivity";
        // The event with TAG "LoginActivity" tells the list that the user is now logged in.
        EventBus.getDefault().post(loggedIn);

        row(a, 0).findViewById(R.id.collect_pic).performClick();
        Screens.settle();
        assertEquals(1, backend.hotels.collectionsOf(phone).size());
        Booking.frames(a);
        assertEquals(R.drawable.list_collected_big, icon(a));
        // The first broadcast of the test tells other screens to refresh their collections.
        assertEquals("com.lh_tavel.lohas.collect_hotel_refresh", shadowOf(Screens.app()).getBroadcastIntents().get(0).getAction());

        row(a, 0).findViewById(R.id.collect_pic).performClick();
        Screens.settle();
        assertEquals(0, backend.hotels.collectionsOf(phone).size());
        assertEquals(R.drawable.list_collect_big, icon(a));

        // another screen collected it
        Screens.app().sendBroadcast(new Intent("com.lh_tavel.lohas.collect_change").putExtra("collectId", "1001"));
        Screens.settle();
        assertEquals(R.drawable.list_collected_big, icon(a));
    }

    @Test
    public void hl14HomeWithAScreenshotAndBack() {
        HotelListActivity a = search();
        Screens.click(a, R.id.btn_main);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The home button saved a screenshot at app().path, and the delete succeeds only if that
        // file exists.
        assertTrue(new File(Screens.app().path).delete());
        Screens.click(a, R.id.img_back);
        // Going back clears the stored path.
        assertNull(Screens.app().path);
        assertTrue(a.isFinishing());
    }

    @Test
    public void hl15LayoutAndCollectBeforeTheFirstPageCame() {
        // The first page fails, so the layout and collect actions below run with no rows.
        backend.add("getHotelList", null);
        HotelListActivity a = search();
        Screens.click(a, R.id.tv_show_type);
        assertEquals("大图 0", Screens.text(a, R.id.tv_show_type) + " " + Screens.app().getPreference("LOHAS.SWITCH"));
        Screens.click(a, R.id.switchs);
        assertEquals("1", Screens.app().getPreference("LOHAS.SWITCH"));
        // A collect change with no rows must be ignored.
        Screens.app().sendBroadcast(new Intent("com.lh_tavel.lohas.collect_change").putExtra("collectId", "1001"));
        Screens.settle();
        // the first page, asked for again by a sort, comes with big pictures
        backend.add("getHotelList", real);
        // Sorting asks for page 1 again. The switch stored "1", so the rows come with big
        // pictures.
        Screens.click(a, R.id.rb_price);
        assertEquals(2, names(a).split(",").length);
        assertNull(row(a, 0).findViewById(R.id.rl_other_price));
    }

    @Test
    public void hl16AHotelIdInsideAnotherIsPricedToo() {
        // Gives the second hotel the id "100", a prefix of the first hotel's "1001".
        backend.changeData("getHotelList", data -> ((List<Map<String, Object>>) data.get("hotel_list")).get(1).put("id", "100"));
        List<String> priced = Collections.synchronizedList(new ArrayList<>());
        Backend.Path price = backend.path("getListPrice");
        backend.add("getListPrice", r -> {
            priced.add(r.get("ids"));
            return price.answer(r);
        });
        names(search());
        // One price request names both hotels, joined by '_', so the shorter id is not lost inside
        // the longer one.
        assertEquals("[1001_100]", priced.toString());
    }

    @Test
    public void hl17ASortThatFailsTakesTheRowsAway() {
        HotelListActivity a = search();
        names(a);
        // The rows are laid out before the sort that fails.
        Booking.frames(a);
        backend.add("getHotelList", null);
        Screens.click(a, R.id.rb_price);
        Screens.settle();
        // The scroll and frames make the list lay out again after the failed sort, so any hotel
        // row still bound would show a tv_name.
        list(a).scrollBy(0, 100);
        Booking.frames(a);
        for (int i = 0; i < list(a).getChildCount(); i++) {
            assertNull(list(a).getChildAt(i).findViewById(R.id.tv_name));
        }
    }

    @Test
    public void hl18AHotelTheServerDoesNotFind() {
        HotelListActivity a = search();
        names(a);
        // The request is recorded so that change() sees the new request and stops waiting.
        backend.add("getHotelMessage", r -> {
            sent.add(r);
            return Backend.envelope(404, "酒店不存在", null);
        });
        change(a, "恐龙园度假");
        assertEquals("", names(a));
        assertTrue(Screens.shown(a.findViewById(R.id.img_list_empty)));
    }
}
