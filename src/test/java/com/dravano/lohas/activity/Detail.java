/*
 * Builds the hotel detail screen the way the hotel list starts it, and reads parts of its tabs for
 * the hotel detail tests. open packs a CommentIntentBean under "detail" and the star level under
 * "star", then starts the activity through Screens and Booking.track; changzhou fixes one hotel
 * and two nights. tab reaches the tab fragments through the pager's MyFragmentAdapter, and offer
 * and child read rows out of those fragments' views. prices moves the main looper on so the info
 * tab's delayed price summary is in place before a test reads it.
 */
package com.dravano.lohas.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.adapter.MyFragmentAdapter;
import com.dravano.lohas.domain.CommentIntentBean;

import java.time.Duration;
import java.time.LocalDate;

/** What the hotel detail tests share: the detail screen opened as the hotel list opens it, its tabs. */
public final class Detail {
    private Detail() {
    }

    /** Starts the detail screen with the intent HotelListActivity:1107 sends for a row of the list. */
    public static HotelDetailActivity open(String id, String belong, String title, String star, String minPrice, LocalDate in, LocalDate out) {
        // An explicit intent to HotelDetailActivity, built on the test application's context
        // rather than on another activity.
        Intent intent = new Intent(Screens.context(), HotelDetailActivity.class);
        CommentIntentBean bean = new CommentIntentBean();
        bean.belong = belong;
        bean.id = id;
        bean.min_price = minPrice;
        // LocalDate.toString gives ISO-8601 "yyyy-MM-dd", so both dates reach the screen as text
        // in that form.
        bean.checkIn = in.toString();
        bean.checkOut = out.toString();
        // The hotel's title travels in keyWord; the bean has no separate title field here.
        bean.keyWord = title;
        // The three comment fields are the same fixed values for every hotel opened this way, so
        // tests never depend on them.
        bean.fake_comment = "极好";
        bean.fake_comment_num = "1286";
        bean.fake_comment_score = "4.7";
        intent.putExtra("detail", bean);
        intent.putExtra("star", star);
        // The explicit type argument lets Screens.start return the activity typed; every test
        // class pairs the Booking.track made here with Booking.release in its tearDown.
        return Booking.track(Screens.<HotelDetailActivity>start(intent));
    }

    /** 常州乐活大酒店 for two weekday nights from the Monday Booking.monday() gives. */
    public static HotelDetailActivity changzhou() {
        LocalDate in = Booking.monday();
        // A null minPrice leaves the bean without a minimum price; check-out two days after the
        // Monday gives two nights.
        return open("1001", "cn", "常州乐活大酒店", "豪华", null, in, in.plusDays(2));
    }

    /** The fragment of the tab, once the answers arrived. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(HotelDetailActivity a, int index) {
        ViewPager pager = a.findViewById(R.id.vp_content);
        // The fragments list is read directly, so index must be within it or get throws; the cast
        // is unchecked, and a wrong T fails only where the caller uses the result (the tests take
        // index 2 as the PriceFragment).
        return (T) ((MyFragmentAdapter) pager.getAdapter()).fragments.get(index);
    }

    /** Lets the info tab's price summary replace its 1.5 s placeholder. */
    public static void prices() {
        // idleFor advances the looper's virtual clock by 1500 ms and runs every task due by then,
        // including the delayed one that swaps out the placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Screens.settle();
    }

    /** The text of a view in the n-th offer row of the price tab. */
    public static String offer(Fragment price, int n, int id) {
        // getView is non-null only once the fragment's view has been created, so this needs the
        // tab to have been laid out.
        RecyclerView list = price.getView().findViewById(R.id.lv_list);
        // The id must name a TextView in that row, or the cast throws ClassCastException.
        return ((TextView) Screens.row(list, n).findViewById(id)).getText().toString();
    }

    /** The n-th row the info tab added to one of its sections. */
    public static View child(Fragment f, int section, int n) {
        // section must be the id of a LinearLayout; getChildAt returns null when n is past its
        // last child.
        return ((LinearLayout) f.getView().findViewById(section)).getChildAt(n);
    }
}
