/*
 * Books a room offer as a freshly logged-in user with the Alipay hook set to paid, then follows
 * the screens. The booking screen must start the payment result and finish, and the result's
 * order-list button must start the order list and finish too. tearDown clears the pay hook and
 * releases the tracked booking screen.
 */
package com.dravano.lohas.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import backend.Backend;

/** The payment result, reached when Alipay answers paid after a booking. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayResultActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Screens.backend();
    }

    @After
    public void tearDown() {
        PayTask.setNextResultPaidForTest(false);
        Booking.release();
    }

    @Test
    public void py1Py2PaidBookingShowsSuccessThenTheOrders() throws Exception {
        Screens.logIn(backend, "13912345678");
        // A stay starting on this Monday covers weekday nights only.
        LocalDate in = Booking.monday();
        OrderPlaceActivity place = Booking.place(Booking.offer("CZ1001", "DBL", "高级大床房", "含双早", "CX24", "388"), "常州乐活大酒店", in, in.plusDays(2));
        ((EditText) place.findViewById(R.id.ed_check_people_name)).setText("李雷");
        ((EditText) place.findViewById(R.id.ed_phone)).setText("13912345678");
        PayTask.setNextResultPaidForTest(true);
        Screens.click(place, R.id.bt_confirm);
        // The order and payment finish in the background, so the test waits until a next activity
        // is queued.
        Screens.settleUntil(() -> shadowOf(place).peekNextStartedActivity() != null);

        OrderPayResultActivity result = Screens.next(place);
        // A default of true means the check fails unless isOneMore is sent as false.
        assertFalse(result.getIntent().getBooleanExtra("isOneMore", true));
        assertTrue(Screens.shown(result.findViewById(R.id.tv_look_order_list)));
        assertTrue(place.isFinishing());

        Screens.click(result, R.id.tv_look_order_list);
        Intent list = shadowOf(result).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
        // Again a default of true, so isNeedGetList must be present and false.
        assertFalse(list.getBooleanExtra("isNeedGetList", true));
        assertTrue(result.isFinishing());
    }
}
