/*
 * Opens the seeded user's paged order list and checks the rows for each status, the empty and
 * failed states, retries, opening, cancelling, deleting and paying orders, refreshing after a
 * change on the detail screen, and loading further pages. setUp builds the backend and logs in;
 * the backend keeps the orders live, so index-based lookups read its current state. tearDown
 * resets the Alipay hook, because the pay test sets it to paid and a later test must not inherit
 * that.
 */
package com.dravano.lohas.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.base.MainApplication;
import com.dravano.lohas.domain.UserBean;
import com.tamic.novate.Novate;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.OrderPaths;

/**
 * The user's own orders, opened from the order channels (OrderActivity:133). The seed user
 * 13800138000 has seven orders, newest first: unpaid, paid (not cancellable), paid (cancellable),
 * closed unpaid, closed refunded | timed out, stayed; five to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {
    private static final String PHONE = "13800138000";
    private Backend backend;

    @Before
    public void setUp() {
        backend = Screens.backend();
        Screens.logIn(backend, PHONE);
    }

    @After
    public void tearDown() {
        PayTask.setNextResultPaidForTest(false);
    }

    private OrderListActivity open() {
        return Screens.start(new Intent(Screens.context(), OrderListActivity.class));
    }

    private static SwipeMenuRecyclerView list(OrderListActivity a) {
        return a.findViewById(R.id.rcy);
    }

    private static View row(OrderListActivity a, int position) {
        return Screens.row(list(a), position);
    }

    /**
     * The dialog is read from the activity's field, so this must follow a tap that opened it;
     * settle lets the request and the list update finish.
     */
    private static void confirmDialog(OrderListActivity a) {
        a.dialog.findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
    }

    /**
     * Reads the backend list on every call, so after a deletion the indexes shift.
     */
    private String tradeNo(int i) {
        return backend.orders.ordersOf(PHONE).get(i).tradeNo;
    }

    @Test
    public void ol1SeeOwnOrdersByStatusOrNoneOrAFailure() {
        OrderListActivity a = open();
        // With five to a page, only five of the seven orders are loaded at first.
        assertEquals(5, list(a).getOriginAdapter().getItemCount());
        View unpaid = row(a, 0);
        assertEquals("订单号：" + tradeNo(0), Screens.text(unpaid, R.id.tv_order_id));
        assertEquals("曼谷素坤逸乐活酒店", Screens.text(unpaid, R.id.tv_hotel_name));
        assertEquals("待支付", Screens.text(unpaid, R.id.tv_order_status));
        assertTrue(Screens.shown(unpaid.findViewById(R.id.tv_order_pay)) && Screens.shown(unpaid.findViewById(R.id.tv_order_cancel)));
        // Row 1 is paid but not cancellable, so its cancel button stays hidden.
        assertFalse(Screens.shown(row(a, 1).findViewById(R.id.tv_order_cancel)));
        View paid = row(a, 2);
        assertEquals("已支付", Screens.text(paid, R.id.tv_order_status));
        OrderPaths.Order order = backend.orders.ordersOf(PHONE).get(2);
        assertEquals("入住日期：" + order.in + "至" + order.out, Screens.text(paid, R.id.tv_date));
        assertTrue(Screens.shown(paid.findViewById(R.id.tv_order_cancel)));
        View closed = row(a, 3);
        assertEquals("已关闭", Screens.text(closed, R.id.tv_order_status));
        assertTrue(Screens.shown(closed.findViewById(R.id.tv_order_delete)));

        // A second user with no orders gets the empty panel, not the failure one.
        Screens.logIn(backend, "13912345678");
        assertTrue(Screens.shown(open().findViewById(R.id.rl_list_empty)));

        // A stored login with an unknown token makes the request fail, which shows the failure
        // panel rather than the empty one.
        UserBean stale = new UserBean();
        stale.token = "expired";
        ((MainApplication) Screens.context()).setBeanPrefernce("LOHAS.USERLOGIN", stale);
        assertTrue(Screens.shown(open().findViewById(R.id.rl_list_fail)));
    }

    @Test
    public void ol2RetryAfterTheServerFailed() {
        Backend.Path real = backend.path("getOrderList");
        // An error envelope with code 101 on the first page must show the failure panel instead of
        // the list.
        backend.add("getOrderList", r -> Backend.envelope(101, "服务繁忙，请稍后再试", null));
        OrderListActivity a = open();
        assertTrue(Screens.shown(a.findViewById(R.id.rl_list_fail)));

        backend.add("getOrderList", real);
        Screens.click(a, R.id.tv_list_fail);
        // After the retry, the failure panel is gone and the list holds the first page again.
        assertFalse(Screens.shown(a.findViewById(R.id.rl_list_fail)));
        assertTrue(Screens.shown(list(a)));
        assertEquals(5, list(a).getOriginAdapter().getItemCount());
    }

    @Test
    public void ol3OpenAnOrder() {
        OrderListActivity a = open();
        Screens.tap(row(a, 2), R.id.main);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tradeNo(2), detail.getStringExtra("orderId"));
    }

    @Test
    public void ol4CancelAPaidOrder() {
        OrderListActivity a = open();
        OrderPaths.Order order = backend.orders.ordersOf(PHONE).get(2);
        Screens.tap(row(a, 2), R.id.tv_order_cancel);
        // The confirm text repeats the order's free-cancel deadline before anything is sent.
        assertTrue(Screens.text(a.dialog.getWindow().getDecorView(), R.id.tv_content).endsWith("前可免费取消，之后不可取消或变更"));
        confirmDialog(a);
        assertEquals("订单已取消，款项将原路退回", Screens.toast());
        // Status 3 in the backend is closed with a refund; the row's text follows from the reload.
        assertEquals(3, order.status());
        assertEquals("已关闭", Screens.text(row(a, 2), R.id.tv_order_status));
    }

    @Test
    public void ol5DeleteAClosedOrder() {
        OrderListActivity a = open();
        String closed = tradeNo(3);
        Screens.tap(row(a, 3), R.id.tv_order_delete);
        assertEquals("确认删除订单", Screens.text(a.dialog.getWindow().getDecorView(), R.id.tv_content));
        confirmDialog(a);
        assertEquals("订单已删除", Screens.toast());
        // The adapter drops one of its five rows, while the backend keeps six of its seven orders.
        assertEquals(4, list(a).getOriginAdapter().getItemCount());
        assertEquals(6, backend.orders.ordersOf(PHONE).size());
        assertFalse(backend.orders.ordersOf(PHONE).stream().anyMatch(o -> o.tradeNo.equals(closed)));
    }

    @Test
    public void ol6PayAnUnpaidOrder() throws Exception {
        OrderListActivity a = open();
        assertFalse(EnvUtils.isSandBox());
        Screens.tap(row(a, 0), R.id.tv_order_pay);
        Screens.settleUntil(() -> "取消支付".equals(Screens.toast()));
        assertEquals("取消支付", Screens.toast());
        // A cancelled payment leaves the order at status 0, still unpaid.
        assertEquals(0, backend.orders.ordersOf(PHONE).get(0).status());

        PayTask.setNextResultPaidForTest(true);
        row(a, 0).findViewById(R.id.tv_order_pay).performClick();
        // The pay calls run off the main looper, so the test waits for them before telling the
        // backend the order was paid.
        while (Novate.runningCalls() > 0) {
            Thread.sleep(10);
        }
        backend.orders.notifyPaid(tradeNo(0));
        Screens.settleUntil(() -> "已支付".equals(Screens.text(row(a, 0), R.id.tv_order_status)));
        assertEquals("已支付", Screens.text(row(a, 0), R.id.tv_order_status));
    }

    @Test
    public void ol7RefreshWhenAnOrderChangesElsewhere() {
        OrderListActivity a = open();
        Screens.tap(row(a, 0), R.id.main);
        // Cancelling on the detail screen must update the list's row without reopening the list.
        OrderDetailActivity detail = Screens.next(a);
        Screens.click(detail, R.id.tv_order_cancel);
        assertEquals("已关闭", Screens.text(row(a, 0), R.id.tv_order_status));
    }

    @Test
    public void ol8LoadTheNextPage() {
        OrderListActivity a = open();
        // Scrolling to the last loaded row is what asks for the next page; idleFor lets the smooth
        // scroll run.
        list(a).smoothScrollToPosition(list(a).getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.settle();
        assertEquals(7, list(a).getOriginAdapter().getItemCount());
        List<OrderPaths.Order> orders = backend.orders.ordersOf(PHONE);
        assertEquals("订单号：" + orders.get(6).tradeNo, Screens.text(row(a, 6), R.id.tv_order_id));
    }

    /**
     * Scrolling to the top first means each call moves the list to its end again, even when it is
     * already there.
     */
    private static void scrollToEnd(OrderListActivity a) {
        list(a).smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list(a).smoothScrollToPosition(list(a).getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.settle();
    }

    @Test
    public void ol9RetryAfterANetworkErrorAsksForTheFirstPage() {
        Backend.Path real = backend.path("getOrderList");
        // With no handler the request gets no answer, which the test treats as a network failure.
        backend.add("getOrderList", null);
        OrderListActivity a = open();
        assertTrue(Screens.shown(a.findViewById(R.id.rl_list_fail)));

        List<String> pages = new ArrayList<>();
        backend.add("getOrderList", r -> {
            // Records the page parameter of every list request the retry sends.
            pages.add(r.get("page"));
            return real.answer(r);
        });
        Screens.click(a, R.id.tv_list_fail);
        // Exactly one request for page 1: the retry starts over instead of asking for a later
        // page.
        assertEquals("[1]", pages.toString());
    }

    @Test
    public void ol10AFailedNextPageKeepsTheListAndIsAskedForAgain() {
        OrderListActivity a = open();
        Backend.Path real = backend.path("getOrderList");
        backend.add("getOrderList", r -> Backend.envelope(101, "服务繁忙，请稍后再试", null));
        scrollToEnd(a);
        // A failed next page keeps the five rows already shown.
        assertEquals(5, list(a).getOriginAdapter().getItemCount());

        backend.add("getOrderList", real);
        scrollToEnd(a);
        // Once the handler is restored, scrolling to the end again asks for the same page and the
        // list grows to seven.
        assertEquals(7, list(a).getOriginAdapter().getItemCount());
    }

    @Test
    public void ol11BackFromAPaymentReloadsFromTheFirstPage() {
        OrderListActivity a = open();
        scrollToEnd(a);
        assertEquals(7, list(a).getOriginAdapter().getItemCount());

        // The list button's intent is passed to onNewIntent by hand, as if the open list were
        // brought back to the front.
        OrderPayResultActivity paid = Screens.start(new Intent(Screens.context(), OrderPayResultActivity.class).putExtra("isOneMore", true));
        Screens.click(paid, R.id.tv_look_order_list);
        a.onNewIntent(shadowOf(paid).getNextStartedActivity());
        Screens.settle();
        // Only five rows remain, so the list reloaded from the first page and dropped the second.
        assertEquals(5, list(a).getOriginAdapter().getItemCount());
        assertEquals("订单号：" + tradeNo(0), Screens.text(row(a, 0), R.id.tv_order_id));
    }
}
