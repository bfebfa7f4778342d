/*
 * Robolectric tests of the info tab, tab 0 of a HotelDetailActivity for a Changzhou hotel, opened
 * after Screens.backend() with a stored position of 31.78, 119.95. The tests tap rows of ll_price
 * and ll_info, which price(n) and info(n) reach by child index. They then check the Intent the
 * detail activity starts next, the toast shown, or the navigation request recorded by
 * AmapNaviPage, whose end point end() reads. Price rows appear only after Detail.prices(), and
 * tearDown calls Booking.release() after every test.
 */
package com.dravano.lohas.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.Detail;
import com.dravano.lohas.activity.HotelDetailActivity;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.activity.order.OrderPlaceActivity;
import com.dravano.lohas.activity.webview.HotelWebViewActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.utils.MapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import backend.Backend;

/** The detail screen's info tab (HotelDetailActivity:714). */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {
    private HotelDetailActivity a;
    private InfoFragment info;

    @Before
    public void setUp() {
        Screens.backend();
        // The stored latitude and longitude are the navigation start that if3 checks; if3b blanks
        // them.
        Screens.app().setPreference("LOHAS.LAT", "31.78");
        Screens.app().setPreference("LOHAS.LNG", "119.95");
        a = Detail.changzhou();
        info = Detail.tab(a, 0);
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    /**
     * Row 0 of ll_price carries the saving hint, rows 1 to 4 hold one offer each, and row 5 holds
     * the link to all offers.
     */
    private View price(int n) {
        return Detail.child(info, R.id.ll_price, n);
    }

    private View info(int n) {
        return Detail.child(info, R.id.ll_info, n);
    }

    private static LatLng end() {
        return AmapNaviPage.getInstance().getLastParams().getEnd().getCoordinate();
    }

    @Test
    public void if1EachSuppliersBestOfferAfterThePlaceholderBooksThere() {
        // Before Detail.prices() only the placeholder row is there.
        assertEquals(1, ((android.view.ViewGroup) info.getView().findViewById(R.id.ll_price)).getChildCount());
        Detail.prices();
        assertEquals("比价最多可为您节省14%", Screens.text(price(0), R.id.tv_price_hint));
        // Row 1 is the cheapest offer at ¥372. Its tv_info joins breakfast, cancellation and room
        // with single spaces.
        assertEquals("¥372", Screens.text(price(1), R.id.tv_price));
        assertEquals("无早 不可取消 高级大床房", Screens.text(price(1), R.id.tv_info));
        assertEquals("在线付", Screens.text(price(1), R.id.tv_content));
        assertEquals("¥435", Screens.text(price(4), R.id.tv_price));
        assertEquals("到店付", Screens.text(price(4), R.id.tv_content));

        // Row 2 is one of the app's own rooms, so the tap goes to OrderPlaceActivity with the room
        // as a Comment: hotel CZ1001, room DBL, average price 388.
        price(2).findViewById(R.id.main).performClick();
        Intent own = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderPlaceActivity.class.getName(), own.getComponent().getClassName());
        Comment room = (Comment) own.getSerializableExtra("detailBean");
        assertEquals("CZ1001/DBL/388", room.HOTEL_CODE + "/" + room.ROOM_CODE + "/" + room.average);
        assertEquals(Booking.monday().toString(), own.getStringExtra("checkIn"));

        // Row 3 belongs to another supplier, so it opens that supplier's page in
        // HotelWebViewActivity instead.
        price(3).findViewById(R.id.main).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(HotelWebViewActivity.class.getName(), web.getComponent().getClassName());
        CommentIntentBean page = (CommentIntentBean) web.getSerializableExtra("detailBean");
        assertEquals("携程", page.belong);
        LocalDate in = Booking.monday();
        // The supplier URL carries the stay, with check-out two days after Booking.monday().
        assertEquals("http://127.0.0.1:18080/m.ctrip.com/hotel/1001?checkIn=" + in + "&checkOut=" + in.plusDays(2), page.url);
        // checkIn keeps only MM-DD, because substring(5) drops the four-digit year and its dash
        // from the ISO date.
        assertEquals(in.toString().substring(5), page.checkIn);
        // All four offer rows are passed along as the supplier list.
        assertEquals(4, ((java.util.List<?>) web.getSerializableExtra("supplierList")).size());
    }

    @Test
    public void if2SeeAllOffersTurnsToThePriceTab() {
        Detail.prices();
        TextView all = price(5).findViewById(R.id.tv_check);
        // The link counts all eight offers, the same number the price tab lists in
        // PriceFragmentTest.
        assertEquals("查看全部报价8个", all.getText().toString());
        all.performClick();
        // The click pages vp_content to index 2, the price tab.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_content)).getCurrentItem());
    }

    @Test
    public void if3NavigatesToTheHotelOrToTheCitysAirport() {
        info.getView().findViewById(R.id.img_map).performClick();
        AmapNaviParams route = AmapNaviPage.getInstance().getLastParams();
        // The start is the stored latitude exactly, hence a delta of 0.
        assertEquals(31.78, route.getStart().getCoordinate().latitude, 0);
        // The expected end is MapUtil.bd09_To_Gcj02 of the hotel's coordinate, so the test follows
        // that conversion rather than fixed numbers.
        double[] hotel = MapUtil.bd09_To_Gcj02(31.7727, 119.9469);
        assertEquals(hotel[0], end().latitude, 1e-9);
        assertEquals(hotel[1], end().longitude, 1e-9);

        LocalDate in = Booking.monday();
        // For the foreign hotel 3001, the map tap aims at an airport of the stored city; for 常州 it
        // finds one at latitude 31.9197.
        HotelDetailActivity tokyo = Detail.open("3001", "foreign", "东京新宿乐活酒店", "高档", null, in, in.plusDays(1));
        InfoFragment abroad = Detail.tab(tokyo, 0);
        // The city is set after the detail opened, so it is read when the map is tapped. That is
        // why 苏州 below gives a different answer in the same activity.
        Screens.app().setPreference("LOHAS.CITY", "常州");
        abroad.getView().findViewById(R.id.img_map).performClick();
        Screens.settle();
        assertEquals("已为您搜索到附近机场", Screens.toast());
        assertEquals(31.9197, end().latitude, 0);
        Screens.app().setPreference("LOHAS.CITY", "苏州");
        // Info row 2, the address, starts the same airport search as the map icon.
        Detail.child(abroad, R.id.ll_info, 2).findViewById(R.id.rl_main).performClick();
        Screens.settle();
        assertEquals("您所在的城市未搜索到机场", Screens.toast());
    }

    @Test
    public void if3bNavigatesFromTheDevicesPositionWhenNoneIsStored() {
        // With LAT and LNG blanked, the request has no start point, so it is null, while the end
        // is still the hotel.
        Screens.app().setPreference("LOHAS.LAT", "");
        Screens.app().setPreference("LOHAS.LNG", "");
        info.getView().findViewById(R.id.img_map).performClick();
        assertNull(AmapNaviPage.getInstance().getLastParams().getStart());
        assertEquals(MapUtil.bd09_To_Gcj02(31.7727, 119.9469)[0], end().latitude, 1e-9);
    }

    @Test
    public void if4CallsTheHotelOnceThePermissionIsGranted() {
        View number = info(1).findViewById(R.id.tv_content);
        assertEquals("0519-88886666", ((TextView) number).getText().toString());
        // Without the permission, the tap only asks for CALL_PHONE.
        number.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight to the fragment's result handler, which answers with a toast.
        info.onRequestPermissionsResult(17, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了权限", Screens.toast());

        // Once the permission is granted, the same tap places the call to the number as shown.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        number.performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0519-88886666", call.getDataString());
    }

    @Test
    public void if5ShowsIntroductionAddressNeighbourhoodAndFacilities() {
        assertEquals("酒店简介", Screens.text(info(0), R.id.tv_title));
        assertTrue(Screens.text(info(0), R.id.tv_content).startsWith("酒店位于常州市中心延陵西路"));
        assertEquals("常州市钟楼区延陵西路88号", Screens.text(info(2), R.id.tv_content));
        // Each nearby place sits on its own line, and every line ends in a newline.
        assertEquals("距离常州站3.4km\n距离南大街商业街1.1km\n", Screens.text(info(3), R.id.tv_content));
        assertTrue(Screens.shown(info.getView().findViewById(R.id.tv_device)));
        RecyclerView devices = info.getView().findViewById(R.id.rcy);
        assertEquals(10, devices.getAdapter().getItemCount());
        assertEquals("免费WiFi", Screens.text(Screens.row(devices, 0), R.id.tv_title));
    }

    @Test
    public void if6ShowsTheWholeSavingOfA29PercentRate() {
        Backend backend = Screens.backend();
        // Only getDetailListPrice's discount is changed, to 0.29. A new detail screen is opened
        // because the first one already loaded its prices.
        backend.changeData("getDetailListPrice", data -> data.put("discount", 0.29));
        InfoFragment rated = Detail.tab(Detail.changzhou(), 0);
        Detail.prices();
        // 0.29 × 100 is 28.999999999999996 in double arithmetic, so cutting it to an int would
        // show 28; the hint must read the whole 29%.
        assertEquals("比价最多可为您节省29%", Screens.text(Detail.child(rated, R.id.ll_price, 0), R.id.tv_price_hint));
    }
}
