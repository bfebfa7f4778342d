/*
 * Robolectric tests for the hotel-dates calendar. Each starts CalendarActivity with a mutil flag,
 * today as check-in and tomorrow as check-out, picks days through the Booking helpers, and reads
 * the marks on the cells, the date texts and the night count. The test registers itself on
 * EventBus in setUp and unregisters in tearDown, keeping the latest DafultMessageEvent in chosen,
 * so a null chosen shows that nothing was confirmed. Expected dates come from LocalDate.now(), so
 * they move with the day the tests run.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The hotel-dates calendar, opened as the home search tab opens it (HomeSearchFragment:336, 349). */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private final LocalDate today = LocalDate.now();
    private DafultMessageEvent chosen;

    @Subscribe
    public void onDates(DafultMessageEvent event) {
        chosen = event;
    }

    @Before
    public void setUp() {
        Screens.backend();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private CalendarActivity open(boolean mutil) {
        Intent intent = new Intent(Screens.context(), CalendarActivity.class);
        intent.putExtra("mutil", mutil);
        // Dates are passed as ISO yyyy-MM-dd strings, which is the form LocalDate.toString()
        // gives.
        intent.putExtra("checkIn", today.toString());
        intent.putExtra("checkOut", today.plusDays(1).toString());
        return Screens.start(intent);
    }

    @Test
    public void ca1Ca5PickCheckInThenCheckOutAndConfirm() {
        CalendarActivity a = open(true);
        Screens.click(a, R.id.btn_confirm);
        // Confirming before any pick is refused, because the dates passed in the intent do not
        // count as a choice.
        assertEquals("请输入正确的时间", Screens.toast());
        assertNull(chosen);

        LocalDate in = today.plusDays(3);
        LocalDate out = today.plusDays(5);
        View inCell = Booking.pick(a, in);
        assertEquals("入", Booking.mark(inCell));
        assertEquals(Booking.monthDay(in), Screens.text(a, R.id.tv_checkin_date));
        // Picking the check-in day again as the check-out is refused.
        Booking.pick(a, in);
        assertEquals("请选择正确的时间", Screens.toast());
        View outCell = Booking.pick(a, out);
        assertEquals("离", Booking.mark(outCell));
        assertEquals(Booking.monthDay(out), Screens.text(a, R.id.tv_checkout_date));
        // Check-in 3 days ahead and check-out 5 days ahead give 2 nights.
        assertEquals("共2晚", Screens.text(a, R.id.tv_count));

        Screens.click(a, R.id.btn_confirm);
        assertEquals("CalendarActivity", chosen.TAG);
        assertEquals(in.toString(), chosen.checkin);
        assertEquals(out.toString(), chosen.checkout);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ca2PickCheckOutOnlyAfterTheFixedCheckIn() {
        // With mutil false the check-in stays at today. Tapping today itself is refused, and the
        // next pick sets only the check-out.
        CalendarActivity a = open(false);
        Booking.pick(a, today);
        assertEquals("请选择正确的时间", Screens.toast());
        View cell = Booking.pick(a, today.plusDays(3));
        assertEquals("离", Booking.mark(cell));
        // From today to 3 days ahead is 3 nights.
        assertEquals("共3晚", Screens.text(a, R.id.tv_count));

        Screens.click(a, R.id.btn_confirm);
        assertEquals(today.toString(), chosen.checkin);
        assertEquals(today.plusDays(3).toString(), chosen.checkout);
    }

    @Test
    public void ca3MoveBetweenMonths() {
        CalendarActivity a = open(true);
        LocalDate next = today.plusMonths(1);
        Screens.click(a, R.id.img_right);
        Booking.frames(a);
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", Screens.text(a, R.id.tv_currentdate));
        assertTrue(Screens.shown(a.findViewById(R.id.img_left)));
        Screens.click(a, R.id.img_left);
        Booking.frames(a);
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", Screens.text(a, R.id.tv_currentdate));
        // On the current month the left arrow is hidden, so it is not possible to go back before
        // it.
        assertFalse(Screens.shown(a.findViewById(R.id.img_left)));
    }

    @Test
    public void ca4ClearTheSelection() {
        CalendarActivity a = open(true);
        View inCell = Booking.pick(a, today.plusDays(1));
        View outCell = Booking.pick(a, today.plusDays(4));
        Screens.click(a, R.id.img_clear);
        // Clearing removes both marks, and the texts fall back to the dates from the intent: today
        // and one night.
        assertEquals("", Booking.mark(inCell) + Booking.mark(outCell));
        assertEquals(Booking.monthDay(today), Screens.text(a, R.id.tv_checkin_date));
        assertEquals("共1晚", Screens.text(a, R.id.tv_count));
        Screens.click(a, R.id.btn_confirm);
        assertEquals("请输入正确的时间", Screens.toast());
        assertNull(chosen);
    }

    /**
     * Taps a greyed day of the month before (the first one, or the last one before the 1st) on
     * the first page from the third on whose month does not start on a Sunday; returns that day.
     */
    private static LocalDate tapDayBefore(CalendarActivity a, boolean last) {
        LocalDate month = LocalDate.now().withDayOfMonth(1).plusMonths(2);
        // A month that starts on Sunday shows no days of the month before, so it is skipped.
        while (month.getDayOfWeek() == DayOfWeek.SUNDAY) {
            month = month.plusMonths(1);
        }
        // Page 0 is the current month, so starting from plusMonths(2) gives page 2 or later.
        int page = (int) ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), month);
        // Monday to Saturday give 1 to 6, and Sunday's 7 gives 0. That is the number of
        // previous-month cells in a week row that starts on Sunday.
        int leading = month.getDayOfWeek().getValue() % 7;
        int position = last ? leading - 1 : 0;
        Booking.tap(a, page, position);
        // If the 1st falls on a Wednesday, leading is 3. The first greyed cell (position 0) is 3
        // days before the 1st, and the last one (position 2) is 1 day before.
        return month.minusDays(leading - position);
    }

    @Test
    public void ca5CheckOutOnAGreyedDayOfTheMonthBeforeOnALaterPage() {
        CalendarActivity a = open(true);
        // Check-in is the 1st of next month. The greyed day lies in next month or later, after the
        // 1st, so it is a valid check-out.
        LocalDate in = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        Booking.pick(a, in);
        LocalDate out = tapDayBefore(a, false);
        Screens.click(a, R.id.btn_confirm);
        assertEquals(in + " " + out, chosen.checkin + " " + chosen.checkout);
    }

    @Test
    public void ca6SingleCheckOutOnAGreyedDayOfTheMonthBefore() {
        CalendarActivity a = open(false);
        LocalDate out = tapDayBefore(a, true);
        // In single mode a greyed day of the month before counts as that real date in the
        // check-out text.
        assertEquals(Booking.monthDay(out), Screens.text(a, R.id.tv_checkout_date));
        Screens.click(a, R.id.btn_confirm);
        assertEquals(out.toString(), chosen.checkout);
    }
}
