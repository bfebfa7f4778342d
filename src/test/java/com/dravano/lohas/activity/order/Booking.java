/*
 * Shared helpers for the booking and order tests: they build a supplier room offer, start the
 * booking screen with it, and drive the calendar screens by paging a ViewPager and tapping grid
 * cells. Activities started through place or track stay in a static list until release unregisters
 * them from EventBus. A test class that uses them must therefore call release in its teardown, or
 * their subscriptions would outlive the test.
 */
package com.dravano.lohas.activity.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.adapter.AdViewPagerAdapter;
import com.dravano.lohas.domain.Comment;

import org.greenrobot.eventbus.EventBus;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/** What the booking and order tests share: the detail screen's offer intent, picking calendar days. */
public final class Booking {
    /**
     * Static and shared by every test in the JVM; only release empties it.
     */
    private static final List<Activity> started = new ArrayList<>();

    private Booking() {
    }

    /** A supplier "39" room offer as the hotel detail's price tab holds it (getDetailListPrice). */
    public static Comment offer(String hotelCode, String roomCode, String name, String breakfast, String ccharges, String average) {
        Comment c = new Comment("乐活");
        c.third_id = "39";
        c.HOTEL_CODE = hotelCode;
        c.ROOM_CODE = roomCode;
        c.ROOM_PAX = "2";
        c.PRICE_CODE = "BAR";
        c.CCHARGES_CODE = ccharges;
        c.name = name;
        c.breakfast = breakfast;
        c.average = average;
        c.cancel_status = 1;
        c.cancelTag = "限时取消";
        c.paymentType = "在线付";
        return c;
    }

    /** Starts the booking screen with the intent PriceFragment:151 sends for the offer. */
    public static OrderPlaceActivity place(Comment offer, String title, LocalDate in, LocalDate out) {
        Intent intent = new Intent(Screens.context(), OrderPlaceActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("checkIn", in.toString());
        intent.putExtra("checkOut", out.toString());
        intent.putExtra("isOneMore", false);
        intent.putExtra("detailBean", offer);
        // The booking screen is tracked because it is expected to register on EventBus, and
        // release must later find it.
        return track(Screens.start(intent));
    }

    /** Keeps an activity that registers on EventBus, so release() can drop it after the test. */
    public static <T extends Activity> T track(T activity) {
        started.add(activity);
        return activity;
    }

    /** Unregisters the tracked activities from EventBus (tests never destroy them). */
    public static void release() {
        for (Activity a : started) {
            // Only activities still registered are unregistered, so tracking one that never
            // registered is harmless.
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        started.clear();
    }

    /** A Monday at least a week ahead: a two-night stay from it has weekday nights only. */
    public static LocalDate monday() {
        // next always moves strictly forward, so the result is 8 to 14 days away; e.g. on a
        // Sunday, plusWeeks gives the next Sunday and next gives the Monday 8 days from today.
        return LocalDate.now().plusWeeks(1).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
    }

    /** The mark a calendar cell shows ("入住", "离店", ...), or "" when it shows none. */
    public static String mark(View cell) {
        TextView shape = cell.findViewById(R.id.tv_shape);
        // A hidden mark view counts as no mark, whatever text it still holds.
        return Screens.shown(shape) ? shape.getText().toString() : "";
    }

    public static String monthDay(LocalDate d) {
        // Two-digit month and day, e.g. 5 March formats as 03月05日.
        return d.format(DateTimeFormatter.ofPattern("MM月dd日"));
    }

    /** Taps the day's cell of a calendar screen (hotel or travel dates), paging forward to its month first. */
    public static View pick(Activity a, LocalDate day) {
        // Pages count from the first of today's month, so any day this month is page 0 and any day
        // next month is page 1.
        int page = (int) ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), day.withDayOfMonth(1));
        // The first of the month's weekday becomes a Sunday-first column (getValue gives Monday 1
        // to Sunday 7, and % 7 turns Sunday into 0), then the day's offset is added. Example: a
        // month starting on Wednesday puts its 10th at 3 + 10 - 1 = 12.
        return tap(a, page, day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1);
    }

    /** Taps the cell at this place in the grid of this month page (0 is today's month), paging forward to it first. */
    public static View tap(Activity a, int page, int position) {
        ViewPager pager = a.findViewById(R.id.vp_calendar);
        // Pages only forward; a page before the current one is tapped without paging.
        while (pager.getCurrentItem() < page) {
            Screens.click(a, R.id.img_right);
            // Frames are drawn after each arrow click so the slide finishes before getCurrentItem
            // is checked again.
            frames(a);
        }
        GridView grid = ((AdViewPagerAdapter) pager.getAdapter()).views.get(page).findViewById(R.id.gridview);
        // getChildAt counts only the children on screen, so the adapter position is shifted by the
        // first visible position.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        Screens.settle();
        return cell;
    }

    /** Draws the screen frame by frame for a second, as the display would while a page slides. */
    public static void frames(Activity a) {
        // The bitmap is only something to draw on; 60 steps of 16 ms make about one second at 60
        // frames per second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(canvas);
        }
    }
}
