/*
 * Tests the travel-date calendar in both modes. With mutil false it picks one date; with mutil
 * true it picks an outbound date and a return date. open() passes today and tomorrow as the stay,
 * but the screen does not treat them as a choice, so confirming before a tap shows a toast. Picks
 * go through Booking.pick or Booking.tap, Booking.mark reads the label drawn on a cell, and
 * confirm posts an event that the Screens.Events created in setUp keeps as `last`. The last test
 * walks nine later months to check the greyed cells before and after each month.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.domain.DafultMessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** The travel-date calendar, opened as the traffic tab opens it (HomeTrafficFragment:212-221): one date. */
@RunWith(RobolectricTestRunner.class)
public class PlaneCalendarActivityTest {
    private final LocalDate today = LocalDate.now();
    private Screens.Events events;

    @Before
    public void setUp() {
        Screens.backend();
        // A new listener for each test, so events.last is only ever this test's event.
        events = new Screens.Events();
    }

    private PlaneCalendarActivity open(boolean mutil) {
        Intent intent = new Intent(Screens.context(), PlaneCalendarActivity.class);
        intent.putExtra("mutil", mutil);
        intent.putExtra("checkIn", today.toString());
        intent.putExtra("checkOut", today.plusDays(1).toString());
        return Screens.start(intent);
    }

    @Test
    public void pc1Pc4PickOneTravelDateAndConfirm() {
        PlaneCalendarActivity a = open(false);
        assertTrue(Screens.shown(a.findViewById(R.id.rl_one_path_head)));
        assertFalse(Screens.shown(a.findViewById(R.id.ll_go_back_head)));
        assertEquals(Booking.monthDay(today), Screens.text(a, R.id.tv_one_path_date));
        // The dates passed in the intent are not taken as a pick, so confirming without a tap is
        // refused.
        Screens.click(a, R.id.btn_confirm);
        assertEquals("请输入正确的时间", Screens.toast());

        LocalDate day = today.plusDays(4);
        assertEquals("出", Booking.mark(Booking.pick(a, day)));
        assertEquals(Booking.monthDay(day), Screens.text(a, R.id.tv_one_path_date));
        Screens.click(a, R.id.btn_confirm);
        DafultMessageEvent chosen = events.last;
        assertEquals("PlaneCalendarActivity", chosen.TAG);
        assertEquals(day.toString(), chosen.checkin);
        // In one-date mode there is no return date.
        assertNull(chosen.checkout);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pc2Pc4PickOutboundAndReturnDates() {
        PlaneCalendarActivity a = open(true);
        assertTrue(Screens.shown(a.findViewById(R.id.ll_go_back_head)));
        LocalDate out = today.plusDays(2);
        LocalDate back = today.plusDays(6);
        assertEquals("出", Booking.mark(Booking.pick(a, out)));
        assertEquals(Booking.monthDay(out), Screens.text(a, R.id.tv_checkin_date));
        // Tapping the outbound day again as the return is refused with a toast.
        Booking.pick(a, out);
        assertEquals("请选择正确的时间", Screens.toast());
        assertEquals("返", Booking.mark(Booking.pick(a, back)));
        assertEquals(Booking.monthDay(back), Screens.text(a, R.id.tv_checkout_date));
        // From today+2 to today+6 is 4 days.
        assertEquals("共4天", Screens.text(a, R.id.tv_count));
        Screens.click(a, R.id.btn_confirm);
        assertEquals(out.toString(), events.last.checkin);
        assertEquals(back.toString(), events.last.checkout);
    }

    @Test
    public void pc3ClearAndChangeMonths() {
        PlaneCalendarActivity a = open(false);
        View cell = Booking.pick(a, today);
        Screens.click(a, R.id.img_clear);
        // After clearing, the cell has no mark and the header falls back to today.
        assertEquals("", Booking.mark(cell));
        assertEquals(Booking.monthDay(today), Screens.text(a, R.id.tv_one_path_date));
        Screens.click(a, R.id.btn_confirm);
        assertEquals("请输入正确的时间", Screens.toast());

        LocalDate next = today.plusMonths(1);
        Screens.click(a, R.id.img_right);
        Booking.frames(a);
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", Screens.text(a, R.id.tv_currentdate));
        Screens.click(a, R.id.img_left);
        Booking.frames(a);
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", Screens.text(a, R.id.tv_currentdate));
        // On the current month there is no earlier page to go to.
        assertFalse(Screens.shown(a.findViewById(R.id.img_left)));
    }

    @Test
    public void pc1TodayIsATravelDate() {
        PlaneCalendarActivity a = open(false);
        assertEquals("出", Booking.mark(Booking.pick(a, today)));
        Screens.click(a, R.id.btn_confirm);
        assertEquals(today.toString(), events.last.checkin);
    }

    @Test
    public void pc1Pc2GreyedDaysOfALaterPageBelongToTheMonthsAround() {
        for (boolean mutil : new boolean[] {true, false}) {
            PlaneCalendarActivity a = open(mutil);
            // Pages 1 to 9 are the months after the current one.
            for (int page = 1; page < 10; page++) {
                LocalDate first = today.withDayOfMonth(1).plusMonths(page);
                // Monday is 1 and Sunday is 7, and % 7 makes Sunday 0, giving the number of
                // leading cells from the month before. For a month starting on Wednesday, lead is
                // 3, cells 0 to 2 are greyed, and cell 3 is the 1st.
                int lead = first.getDayOfWeek().getValue() % 7;
                if (mutil) {
                    // In range mode the first day becomes the outbound date, so the tap past the
                    // month's end picks the return date.
                    assertEquals("出", Booking.mark(Booking.tap(a, page, lead)));
                }
                // the last day of the month before: refused
                if (lead > 0) {
                    assertEquals("", Booking.mark(Booking.tap(a, page, lead - 1)));
                }
                // the first day of the month after
                assertEquals(mutil ? "返" : "出", Booking.mark(Booking.tap(a, page, lead + first.lengthOfMonth())));
                assertEquals(Booking.monthDay(first.plusMonths(1)), Screens.text(a, mutil ? R.id.tv_checkout_date : R.id.tv_one_path_date));
                // Clearing after each page means every page starts with nothing picked.
                Screens.click(a, R.id.img_clear);
            }
        }
    }
}
