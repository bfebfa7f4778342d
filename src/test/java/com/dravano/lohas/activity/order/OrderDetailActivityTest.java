/*
 * Opens the order detail screen for the seeded user's orders and checks its status lines, its
 * buttons, a server failure and retry, cancelling, paying through the Alipay test hook, and
 * booking again. setUp builds the backend, logs in and keeps the user's order list, whose entries
 * the backend changes, so status() shows server-side updates. tearDown resets the pay hook to
 * unpaid and releases the tracked booking screens so no state leaks into the next test. Status
 * changes are seen as broadcasts recorded by the Robolectric application shadow.
 */
package com.dravano.lohas.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.utils.DateTimeUtil;
import com.tamic.novate.Novate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import backend.Backend;
import backend.OrderPaths;

/**
 * One order, opened from a row of the order list (OrderListActivity:419). The seed user's orders,
 * newest first: 0 unpaid, 1 paid (not cancellable), 2 paid for two rooms with a bed, 3 closed
 * unpaid, 4 closed refunded, 5 timed out, 6 stayed.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    private static final String PHONE = "13800138000";
    private Backend backend;
    private List<OrderPaths.Order> orders;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        Screens.logIn(backend, PHONE);
        // The indexes used below follow the order given in the class comment.
        orders = backend.orders.ordersOf(PHONE);
    }

    @After
    public void tearDown() {
        PayTask.setNextResultPaidForTest(false);
        Booking.release();
    }

    private static OrderDetailActivity open(String tradeNo) {
        Intent intent = new Intent(Screens.context(), OrderDetailActivity.class);
        intent.putExtra("orderId", tradeNo);
        return Screens.start(intent);
    }

    /**
     * Joins the status and the money detail with a space, giving e.g. "已关闭 退款成功" for a closed,
     * refunded order.
     */
    private static String status(OrderDetailActivity a) {
        return Screens.text(a, R.id.tv_order_status) + " " + Screens.text(a, R.id.tv_order_money_detail);
    }

    private static boolean sentStatusChange() {
        return statusChanges() > 0;
    }

    /**
     * Counts every broadcast with this action recorded in the test, so an exact count of one shows
     * that no second notice was sent.
     */
    private static long statusChanges() {
        return shadowOf((Application) Screens.context()).getBroadcastIntents().stream()
                .filter(i -> "com.lh_tavel.lohas.order_status_change".equals(i.getAction())).count();
    }

    @Test
    public void od1SeeTheOrderInEachState() {
        OrderPaths.Order two = orders.get(2);
        OrderDetailActivity a = open(two.tradeNo);
        assertEquals("已支付", Screens.text(a, R.id.tv_order_status));
        assertTrue(Screens.text(a, R.id.tv_order_cancel_detail).endsWith("前可免费取消，之后不可取消或变更"));
        assertTrue(Screens.shown(a.findViewById(R.id.tv_order_cancel)));
        assertFalse(Screens.shown(a.findViewById(R.id.tv_order_pay)));
        assertEquals(two.tradeNo, Screens.text(a, R.id.tv_order_id));
        assertEquals(DateTimeUtil.strTostr2(two.in.toString()), Screens.text(a, R.id.tv_order_check_in));
        assertEquals("2晚", Screens.text(a, R.id.tv_total_night));
        assertEquals("高级大床房 - 2间", Screens.text(a, R.id.tv_room_detail));
        assertEquals("李四,王五", Screens.text(a, R.id.tv_room_people_name));
        assertEquals("加床 1床 2间", Screens.text(a, R.id.tv_add_bed_detail));
        assertEquals("￥80", Screens.text(a, R.id.tv_add_bed_price));

        OrderDetailActivity unpaid = open(orders.get(0).tradeNo);
        assertEquals("待支付", Screens.text(unpaid, R.id.tv_order_status));
        assertTrue(Screens.shown(unpaid.findViewById(R.id.ll_order_countdown)) && Screens.shown(unpaid.findViewById(R.id.tv_order_pay)));
        // The seeded unpaid order's countdown must read minutes:seconds between 20:00 and 25:59,
        // which keeps the check independent of the exact clock.
        assertTrue(Screens.text(unpaid, R.id.tv_order_countdown).matches("2[0-5]:\\d\\d"));
        assertEquals("已关闭 退款成功", status(open(orders.get(4).tradeNo)));
        assertEquals("已关闭 超时未支付", status(open(orders.get(5).tradeNo)));
        assertEquals("已完成", Screens.text(open(orders.get(6).tradeNo), R.id.tv_order_status));

        // For a trade number with no order, the toast shows the server's message and the failure
        // panel replaces the content.
        OrderDetailActivity missing = open("LH000");
        assertEquals("订单不存在", Screens.toast());
        assertTrue(Screens.shown(missing.findViewById(R.id.rl_fail)));
    }

    @Test
    public void od2RetryAfterTheServerFailed() {
        // The real handler is kept so it can replace the failing stub for the retry.
        Backend.Path real = backend.path("orderDetail");
        backend.add("orderDetail", r -> Backend.envelope(503, "服务繁忙，请稍后再试", null));
        OrderDetailActivity a = open(orders.get(2).tradeNo);
        assertEquals("服务繁忙，请稍后再试", Screens.toast());
        assertTrue(Screens.shown(a.findViewById(R.id.rl_fail)));

        backend.add("orderDetail", real);
        // Tapping the failure text is the retry; it must reload the order and show the success
        // panel.
        Screens.click(a, R.id.tv_order_fail);
        assertTrue(Screens.shown(a.findViewById(R.id.rl_success)));
        assertEquals("已支付", Screens.text(a, R.id.tv_order_status));
    }

    @Test
    public void od3CancelAnUnpaidOrder() {
        OrderDetailActivity a = open(orders.get(0).tradeNo);
        Screens.click(a, R.id.tv_order_cancel);
        assertEquals("订单已取消", Screens.toast());
        assertEquals("已关闭 未退款", status(a));
        // Backend status 2 matches the closed, unpaid text on screen.
        assertEquals(2, orders.get(0).status());
        assertTrue(sentStatusChange());

        // Moving the clock past 31 minutes runs any delayed work the screen still holds; one
        // broadcast and an unchanged status show that a cancelled order raises no second change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Screens.settle();
        assertEquals(1, statusChanges());
        assertEquals("已关闭 未退款", status(a));
    }

    @Test
    public void od4PayAnUnpaidOrder() throws Exception {
        OrderDetailActivity a = open(orders.get(0).tradeNo);
        assertFalse(EnvUtils.isSandBox());
        Screens.click(a, R.id.tv_order_pay);
        // Without the paid flag the pay task answers as cancelled, so the order stays unpaid and
        // no status change is sent.
        Screens.settleUntil(() -> "取消支付".equals(Screens.toast()));
        assertEquals("取消支付", Screens.toast());
        assertEquals("待支付", Screens.text(a, R.id.tv_order_status));
        assertFalse(sentStatusChange());

        PayTask.setNextResultPaidForTest(true);
        a.findViewById(R.id.tv_order_pay).performClick();
        // The HTTP calls run off the main looper, so the test waits for them before the backend is
        // told the order was paid.
        while (Novate.runningCalls() > 0) {
            Thread.sleep(10);
        }
        // The paid state comes from the backend's notice, not from the pay result; settleUntil
        // then waits until the screen reads it.
        backend.orders.notifyPaid(orders.get(0).tradeNo);
        Screens.settleUntil(() -> "已支付".equals(Screens.text(a, R.id.tv_order_status)));
        assertEquals("已支付", Screens.text(a, R.id.tv_order_status));
        assertTrue(sentStatusChange());
    }

    @Test
    public void od5BookAgain() {
        OrderPaths.Order stayed = orders.get(6);
        OrderDetailActivity a = open(stayed.tradeNo);
        Screens.click(a, R.id.tv_order_one_more);
        Intent again = shadowOf(a).getNextStartedActivity();
        // Book again starts from today, not from the old stay's dates, and is flagged with
        // isOneMore.
        assertEquals(LocalDate.now().toString(), again.getStringExtra("checkIn"));
        assertTrue(again.getBooleanExtra("isOneMore", false));

        // The shadow only records the intent, so the booking screen is started here and tracked
        // for release.
        OrderPlaceActivity place = Booking.track(Screens.start(again));
        assertEquals("常州乐活大酒店", Screens.text(place, R.id.tv_hotel_title));
        assertEquals("1间", Screens.text(place, R.id.tv_room_num));
        assertEquals("张三", Screens.text(place, R.id.ed_check_people_name));
        assertEquals(PHONE, Screens.text(place, R.id.ed_phone));
        assertEquals("高级大床房 | 含双早", Screens.text(place, R.id.tv_room_type));
        assertTrue(Screens.shown(place.findViewById(R.id.rl_success)));
    }
}
