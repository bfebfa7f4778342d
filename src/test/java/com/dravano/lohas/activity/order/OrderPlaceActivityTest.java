/*
 * Robolectric tests for the order-placing screen, opened through Booking for a given offer, hotel
 * name and stay, and driven through Screens, which clicks, reads text and toasts, and settles the
 * main looper against a fake Backend. setUp gives each test a fresh backend, and tearDown releases
 * whatever Booking opened. Selector pop-ups are answered with choose, which reads whichever pop-up
 * the application showed last. The tests check rendered prices and labels, the calendar round
 * trip, room and bed counts, the order of form checks on confirm, and the order the backend stores
 * after payment is cancelled.
 */
package com.dravano.lohas.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.CalendarActivity;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.utils.DateTimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.util.List;

import backend.Backend;
import backend.OrderPaths;

/** Booking a supplier "39" room, opened as the hotel detail's price tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class OrderPlaceActivityTest {
    /**
     * Check-in date for every stay below; nights, cancel deadlines and calendar picks are all
     * counted from it.
     */
    private final LocalDate in = Booking.monday();
    private Backend backend;

    @Before
    public void setUp() {
        // A fresh backend per test, so orders stored in one test never appear in another.
        backend = Screens.backend();
    }

    @After
    public void tearDown() {
        // Without this, screens Booking opened in one test would stay open into the next.
        Booking.release();
    }

    private OrderPlaceActivity placeDouble() {
        // Two nights of a 388 room; the tests below expect a total of 388 × 2 = 776.0.
        return Booking.place(Booking.offer("CZ1001", "DBL", "高级大床房", "含双早", "CX24", "388"), "常州乐活大酒店", in, in.plusDays(2));
    }

    /** Taps the n-th choice of the pop-up window on screen. */
    private static void choose(int position) {
        // Must run right after the click that opens the selector; otherwise an earlier pop-up
        // would be read.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_item);
        // The row view comes from the adapter and the position doubles as the id; settling
        // afterwards lets the screen apply the choice before the caller asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.settle();
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    @Test
    public void op1ShowTheLiveOfferOrWhyItCannotBeBooked() {
        OrderPlaceActivity a = placeDouble();
        assertEquals("常州乐活大酒店", Screens.text(a, R.id.tv_hotel_title));
        assertEquals(DateTimeUtil.strTostr2(in.toString()), Screens.text(a, R.id.tv_check_in_date));
        assertEquals("2晚", Screens.text(a, R.id.tv_total_night));
        assertEquals("高级大床房 | 含双早", Screens.text(a, R.id.tv_room_type));
        assertEquals("限时取消", Screens.text(a, R.id.tv_room_cancel));
        // Free cancellation ends at 18:00 on the day before check-in.
        assertEquals(in.minusDays(1) + " 18:00前可免费取消，之后不可取消或变更", Screens.text(a, R.id.tv_room_cancel_detail));
        assertEquals("（每间最多住2人)", Screens.text(a, R.id.tv_max_in_room));
        assertEquals("￥776.0", Screens.text(a, R.id.tv_total_price));

        // This suite is full for the chosen night, so the failure panel is shown instead of a
        // bookable offer.
        OrderPlaceActivity full = Booking.place(Booking.offer("CZ1002", "STE", "恐龙主题套房", "含双早", "CX24", "880"), "常州恐龙园度假酒店", in, in.plusDays(1));
        assertTrue(Screens.shown(full.findViewById(R.id.rl_fail)));
        assertEquals("所选日期该房型已订满，请更换日期或房型", Screens.text(full, R.id.tv_order_fail));
        // Tapping the failure message must not reveal the success panel.
        Screens.click(full, R.id.tv_order_fail);
        assertFalse(Screens.shown(full.findViewById(R.id.rl_success)));
    }

    @Test
    public void op2ChangeDatesOnTheCalendar() {
        OrderPlaceActivity a = placeDouble();
        Screens.click(a, R.id.ll_select_date);
        CalendarActivity calendar = Screens.next(a);
        // The calendar is opened with the "mutil" extra set, so it takes both a check-in and a
        // check-out pick.
        assertTrue(calendar.getIntent().getBooleanExtra("mutil", false));
        LocalDate later = in.plusDays(7);
        // Check-in a week later and check-out three days after that give 3 nights, so 388 × 3 =
        // 1164.0.
        Booking.pick(calendar, later);
        Booking.pick(calendar, later.plusDays(3));
        Screens.click(calendar, R.id.btn_confirm);

        assertEquals(DateTimeUtil.strTostr2(later.toString()), Screens.text(a, R.id.tv_check_in_date));
        assertEquals("3晚", Screens.text(a, R.id.tv_total_night));
        assertEquals("￥1164.0", Screens.text(a, R.id.tv_total_price));
    }

    @Test
    public void op3ChooseTheNumberOfRooms() {
        OrderPlaceActivity a = placeDouble();
        Screens.click(a, R.id.ll_select_room_num);
        // Position 2 is the third choice, three rooms: 388 × 2 nights × 3 rooms = 2328.0.
        choose(2);
        assertEquals("3间", Screens.text(a, R.id.tv_room_num));
        assertEquals("￥2328.0", Screens.text(a, R.id.tv_total_price));
        ListView names = a.findViewById(R.id.lv_check_people_name);
        assertTrue(Screens.shown(names));
        assertEquals(3, names.getAdapter().getCount());
        // With more than one room, a name is entered per room in the list and the single name
        // field is hidden.
        assertFalse(Screens.shown(a.findViewById(R.id.ed_check_people_name)));

        Screens.click(a, R.id.ll_select_room_num);
        // Going back to one room restores the single field and the 776.0 total.
        choose(0);
        assertTrue(Screens.shown(a.findViewById(R.id.ed_check_people_name)));
        assertEquals("￥776.0", Screens.text(a, R.id.tv_total_price));
    }

    @Test
    public void op4AddExtraBeds() {
        OrderPlaceActivity a = placeDouble();
        Screens.click(a, R.id.ll_select_add_bed);
        // Position 1 is one extra bed, raising 776.0 to 856.0, so the bed adds 80 over the stay.
        choose(1);
        assertEquals("1张", Screens.text(a, R.id.tv_order_room_num));
        assertEquals("￥856.0", Screens.text(a, R.id.tv_total_price));

        Screens.click(a, R.id.ll_select_room_num);
        // Two rooms give the bed list one row per room.
        choose(1);
        ListView beds = a.findViewById(R.id.lv_select_add_bed);
        // Clicking the second room's row opens its bed selector; two beds there make 776 × 2 + 2 ×
        // 80 = 1712.0.
        beds.performItemClick(beds.getChildAt(1), 1, 1);
        choose(2);
        assertEquals("2张", ((TextView) beds.getChildAt(1).findViewById(R.id.tv_order_room_num)).getText().toString());
        assertEquals("￥1712.0", Screens.text(a, R.id.tv_total_price));
    }

    @Test
    public void op5Op9EnterGuestsAndConfirm() throws Exception {
        Screens.logIn(backend, "13912345678");
        OrderPlaceActivity a = placeDouble();
        // The payment SDK must be running in its live environment, not the sandbox.
        assertFalse(EnvUtils.isSandBox());
        Screens.click(a, R.id.ll_select_room_num);
        choose(1);
        // Confirm checks the phone first and the guest names second; no order reaches the backend
        // until both pass.
        Screens.click(a, R.id.bt_confirm);
        assertEquals("请输入正确的手机号", Screens.toast());
        type(a.findViewById(R.id.ed_phone), "13912345678");
        Screens.click(a, R.id.bt_confirm);
        assertEquals("入住人姓名不能为空", Screens.toast());
        assertTrue(backend.orders.ordersOf("13912345678").isEmpty());

        ListView names = a.findViewById(R.id.lv_check_people_name);
        type(names.getChildAt(0).findViewById(R.id.ed_check_people_name), "李雷");
        type(names.getChildAt(1).findViewById(R.id.ed_check_people_name), "韩梅梅");
        type(a.findViewById(R.id.ed_remarks), "高楼层");
        Screens.click(a, R.id.bt_confirm);
        ShadowActivity shadow = shadowOf(a);
        // Payment runs asynchronously, so the looper is settled until the next activity is queued;
        // the cancelled payment then shows a toast, opens the order list and finishes this screen.
        Screens.settleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals("取消支付", Screens.toast());
        assertEquals(OrderListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        List<OrderPaths.Order> orders = backend.orders.ordersOf("13912345678");
        assertEquals(1, orders.size());
        OrderPaths.Order order = orders.get(0);
        // The order is stored even though payment was cancelled, and keeps status 0.
        assertEquals(0, order.status());
        // Guest names are stored per room in list order.
        assertEquals("李雷", order.rooms.get(0).tenant_name);
        assertEquals("韩梅梅", order.rooms.get(1).tenant_name);
        assertEquals("13912345678", order.tenantPhone);
        assertEquals("高楼层", order.remarks);
    }

    @Test
    public void op6ChoosePaymentMethod() {
        OrderPlaceActivity a = placeDouble();
        Screens.click(a, R.id.ll_pay_type);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing WeChat both updates the payment label and dismisses the pop-up.
        popup.getContentView().findViewById(R.id.ll_pay_wechat).performClick();
        assertEquals("微信支付", Screens.text(a, R.id.tv_pay_name));
        assertFalse(popup.isShowing());
    }

    @Test
    public void op7Coupons() {
        OrderPlaceActivity a = placeDouble();
        Screens.click(a, R.id.ll_coupon);
        // With no coupons, tapping only shows a toast.
        assertEquals("暂无优惠券可用", Screens.toast());
    }

    @Test
    public void op8PriceBreakdownOfAForeignHotelWithBeds() {
        // A foreign-currency offer; after position 2 (two beds) the breakdown reads 772.80 × 1
        // room × 2 nights = 1545.6, plus 290 for beds, giving 1835.6.
        OrderPlaceActivity a = Booking.place(Booking.offer("TY3001", "DBL", "标准双人房", "无早", "CX72", "773"), "东京新宿乐活酒店", in, in.plusDays(2));
        Screens.click(a, R.id.ll_select_add_bed);
        choose(2);
        Screens.click(a, R.id.ll_price_detail);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("￥772.80*1间*2晚", ((TextView) pop.findViewById(R.id.tv_room_price_detail)).getText().toString());
        assertEquals("加床 2床 1间", ((TextView) pop.findViewById(R.id.tv_add_bed_detail)).getText().toString());
        assertEquals("￥290", ((TextView) pop.findViewById(R.id.tv_add_bed_price)).getText().toString());
        assertEquals("￥1835.6", ((TextView) pop.findViewById(R.id.tv_total_price)).getText().toString());
        assertEquals("当前日元兑人民币汇率为 JPY1= ￥0.04", ((TextView) pop.findViewById(R.id.tv_exchange_rate)).getText().toString());
    }

    @Test
    public void op9ConfirmLoggedOutAsksForLoginFirst() throws Exception {
        OrderPlaceActivity a = placeDouble();
        Screens.click(a, R.id.bt_confirm);
        // While logged out, confirm starts LoginActivity for a result with request code 1 instead
        // of checking the form.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        Screens.logIn(backend, "13912345678");
        // Returning result code 2 after logging in lets the next confirm reach the form checks.
        shadowOf(a).receiveResult(login.intent, 2, new Intent());
        Screens.click(a, R.id.bt_confirm);
        assertEquals("请输入正确的手机号", Screens.toast());
    }

    @Test
    public void op10ADecimalBedPriceIsCountedAndShown() {
        // The bed price becomes the decimal 145.5: two beds give 291, and the total 1545.6 + 291 =
        // 1836.6 must keep the fraction on screen and in the breakdown.
        backend.changeData("getRoomDetail", data -> data.put("CHILD_PRICE_LOCAL", "145.5"));
        OrderPlaceActivity a = Booking.place(Booking.offer("TY3001", "DBL", "标准双人房", "无早", "CX72", "773"), "东京新宿乐活酒店", in, in.plusDays(2));
        Screens.click(a, R.id.ll_select_add_bed);
        choose(2);
        assertEquals("￥1836.6", Screens.text(a, R.id.tv_total_price));
        Screens.click(a, R.id.ll_price_detail);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("￥291", ((TextView) pop.findViewById(R.id.tv_add_bed_price)).getText().toString());
        assertEquals("￥1836.6", ((TextView) pop.findViewById(R.id.tv_total_price)).getText().toString());
    }

    /**
     * Runs in a German locale, where the decimal separator is a comma; the total must still read
     * 776.0.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void op11TotalOnADeviceWithDecimalCommas() {
        assertEquals("￥776.0", Screens.text(placeDouble(), R.id.tv_total_price));
    }
}
