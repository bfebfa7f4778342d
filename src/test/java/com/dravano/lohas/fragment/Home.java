/*
 * Static helpers shared by the home-tab tests. They open HomeActivity, reach the view of a tab
 * page through the pager adapter, click and settle, and read texts. They also take the next app
 * intent an activity started, skipping intents that name no component. waitFor runs the clocks
 * until an asynchronous result appears. Each helper that acts on a page settles the looper before
 * returning, so callers can read results straight away.
 */
package com.dravano.lohas.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.HomeActivity;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.adapter.FragmentPageradpter;
import com.dravano.lohas.domain.CommentIntentBean;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the home-tab and search tests share: the home screen as the splash opens it, its tab pages. */
public final class Home {
    private Home() {
    }

    /** HomeActivity with the Intent SplashActivity:117 sends. */
    public static HomeActivity open() {
        // The activity goes through Booking.track before it is returned.
        return Booking.track(Screens.<HomeActivity>start(new Intent(Screens.context(), HomeActivity.class)));
    }

    /** The view of the home tab at the index (0 hotel, 1 traffic). */
    public static View tab(HomeActivity home, int index) {
        // The adapter's getItem returns the page fragment, so the returned view is null if that
        // page has not been created.
        return ((FragmentPageradpter) ((ViewPager) home.findViewById(R.id.vp_content)).getAdapter()).getItem(index).getView();
    }

    public static void click(View page, int id) {
        page.findViewById(id).performClick();
        // Settling after the click lets work posted by the click run before the caller reads the
        // screen.
        Screens.settle();
    }

    public static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The next app screen the activity started (system screens, e.g. the permission request, passed over), or null. */
    public static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents with no component, such as the implicit permission request, are discarded. The
        // result is null once the queue of started intents is empty.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Clicks the hotel tab's search button; the HotelListActivity Intent it sends (HomeSearchFragment:357-396). */
    public static Intent search(HomeActivity home) {
        click(tab(home, 0), R.id.btn_search);
        // Returns null when the click starts no screen, for example with no keyword set.
        return started(home);
    }

    public static CommentIntentBean detail(Intent intent) {
        return (CommentIntentBean) intent.getSerializableExtra("detail");
    }

    /** Lets the clock run until done holds: the AMap location client answers after some seconds. */
    public static void waitFor(BooleanSupplier done) {
        // At most 100 rounds, each sleeping 100 ms of real time and advancing the main looper one
        // second. That caps the wait at about 10 s real and 100 s simulated. If done never holds,
        // the method returns silently and the caller's assertion fails instead.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop carries on; the round count still
                // bounds it.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Screens.settle();
        }
    }
}
