/*
 * Drives the home screen along the path the app takes on launch: the splash, with consent already
 * stored, runs its one-second timer and the intent it starts is replayed to open HomeActivity.
 * Each test starts the backend in setUp, passes every HomeActivity through Booking.track and calls
 * Booking.release in tearDown. The tests check that tabs and pager stay in step, that the last
 * page is remembered, that each resume stores a location, the double-back prompt, EventBus
 * messages and a city broadcast reaching the hotel and traffic tabs, and the third fragment's
 * grid. until polls with real sleeps as well as looper time because location arrives from other
 * threads.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.fragment.Home;
import com.dravano.lohas.fragment.HomeThirdFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The home screen as the splash opens it, with its tabs, location, back key, events and city broadcast. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Before
    public void setUp() {
        Screens.backend();
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    /** The Intent the splash sends after its 1 s timer, on a device where the privacy consent was given. */
    static Intent fromSplash() {
        // "0" is what the splash reads as consent already given, so it goes straight to its timer
        // instead of showing the prompt.
        Screens.app().setPreference("LOHAS.NEED_ALERT", "0");
        SplashActivity splash = Screens.start(SplashActivityTest.launcher());
        // Virtual time only: one second on the main looper fires the splash timer without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns null if the splash started nothing, and home() would then fail in Screens.start.
        return shadowOf(splash).getNextStartedActivity();
    }

    public static HomeActivity home() {
        return Booking.track(Screens.start(fromSplash()));
    }

    /** Lets real and looper time pass until done holds (the location SDK works on its own threads), 20 s at most. */
    static void until(BooleanSupplier done) {
        // The condition is checked before each round, so a true one returns at once; at most 200
        // rounds of 100 ms real sleep bound it to 20 s, and timing out is not an error here, so
        // the caller's asserts report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching cleared; the loop keeps polling
                // regardless.
                Thread.currentThread().interrupt();
            }
            // Each round also gives the main looper 500 ms, so results posted back from other
            // threads get handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static void post(String tag, String message, String belong, int id, int type) {
        DafultMessageEvent event = new DafultMessageEvent();
        event.TAG = tag;
        event.message = message;
        event.belong = belong;
        event.attach_id = id;
        // The same id fills both attach_id and city_id, so one argument serves events that read
        // either field.
        event.city_id = id;
        event.search_type = type;
        EventBus.getDefault().post(event);
        // Subscribers may post further work to the main looper; settle runs it before the caller
        // reads views.
        Screens.settle();
    }

    @Test
    public void h1TabsAndPagerKeepInStepAndTheLastPageIsReopened() {
        HomeActivity home = home();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ViewPager pager = home.findViewById(R.id.vp_content);
        assertEquals(home.getString(R.string.my_count), ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.tabtext)).getText());
        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // The application field follows the selected tab; the second HomeActivity below reads it
        // back to pick its page.
        assertEquals(2, Screens.app().current_position);
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());

        // A fresh HomeActivity, not a recreated one, so page 1 can only come from the stored
        // position.
        HomeActivity again = Booking.track(Screens.start(new Intent(home, HomeActivity.class)));
        assertEquals(1, ((ViewPager) again.findViewById(R.id.vp_content)).getCurrentItem());
    }

    @Test
    public void h2EveryResumeStoresTheFixOrZeros() {
        Screens.app().setPreference("LOHAS.CITY", "常州"); // the hotel tab then asks for no fix of its own
        // Without granted location permissions the screen would not ask for a position at all.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup runs create, start and resume, so the first resume's store happens here.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, fromSplash()).setup();
        Booking.track(screen.get());
        // Waits until the first store appears; with no reading yet, both coordinates are stored as
        // "0.0".
        until(() -> Screens.app().getPreference("LOHAS.LAT") != null);
        assertEquals("0.0", Screens.app().getPreference("LOHAS.LAT"));
        assertEquals("0.0", Screens.app().getPreference("LOHAS.LNG"));

        // A pause and resume asks for a position again, which the simulated readings below answer.
        screen.pause().resume();
        LocationManager gps = (LocationManager) Screens.context().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.7);
        fix.setLongitude(119.9);
        fix.setAccuracy(5);
        until(() -> {
            // Time and elapsed-realtime are refreshed before each send so the location is current
            // each round and not skipped as old.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            // Stops once the stored latitude is no longer "0.0", meaning the simulated reading was
            // stored.
            return !"0.0".equals(Screens.app().getPreference("LOHAS.LAT"));
        });
        // stored as the SDK gives it: GCJ-02, a little off the GPS (WGS-84) fix
        assertEquals(31.698, Double.parseDouble(Screens.app().getPreference("LOHAS.LAT")), 0.001);
        assertEquals(119.905, Double.parseDouble(Screens.app().getPreference("LOHAS.LNG")), 0.001);
    }

    @Test
    public void h3BackTwiceWhileThePromptShows() {
        HomeActivity home = home();
        // Toasts from earlier in the run still count, so the check below compares against this
        // baseline.
        int shown = ShadowToast.shownToastCount();
        home.onBackPressed();
        assertEquals("再按一次退出APP", Screens.toast());
        // A second press while it shows ends the process (System.exit, not run in a test JVM);
        // once it is gone, a press only prompts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the prompt's toast is gone and the field is null, so the next press
        // only prompts again.
        assertNull(home.toastView);
        home.onBackPressed();
        // Two more toasts: the first prompt and the second one after it expired, proving the
        // second press did not end the app.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void eventsAndTheCityBroadcastReachTheTabs() {
        HomeActivity home = home();
        post("ContentSearchActivity", "上海", "cn", 2, 1);
        assertEquals("上海", Screens.text(home, R.id.tv_keyword));
        assertEquals("上海", Screens.text(home, R.id.tv_arrive_city)); // CityLink: the domestic city for the traffic tab
        // A foreign city changes the hotel tab's keyword but not the traffic tab, which keeps the
        // domestic city.
        post("ContentSearchActivity", "东京", "foreign", 101, 1);
        assertEquals("东京", Screens.text(home, R.id.tv_keyword));
        assertEquals("上海", Screens.text(home, R.id.tv_arrive_city));
        post("ContentSearchActivity2", "常州", "cn", 0, 4);
        // Search type 4 from ContentSearchActivity2 shows the nearby label instead of the message.
        assertEquals("我的附近", Screens.text(home, R.id.tv_keyword));

        DafultMessageEvent dates = new DafultMessageEvent();
        dates.TAG = "CalendarActivity";
        dates.checkin = "2030-05-01";
        dates.checkout = "2030-05-03";
        // Posted directly, without settle, so the date labels must update inside the subscriber
        // itself, as "MM月dd日".
        EventBus.getDefault().post(dates);
        assertEquals("05月01日", Screens.text(home, R.id.tv_checkin_date));
        assertEquals("05月03日", Screens.text(home, R.id.tv_checkout_date));
        // The same event object is reused; with this tag only checkin is read, and it lands on the
        // flight date.
        dates.TAG = "PlaneCalendarActivity";
        dates.checkin = "2030-05-02";
        EventBus.getDefault().post(dates);
        assertEquals("05月02日", Screens.text(home, R.id.tv_picket_date));

        // the traffic tab's arrival city, and through CityLink the hotel tab's city; a departure city stays there
        Screens.click(home, R.id.ll_arrive_city);
        // No region is given; the clicked row decides that the city goes to the arrival side.
        post("TrafficCitySelectActivity", "杭州", null, 5, 0);
        assertEquals("杭州", Screens.text(home, R.id.tv_arrive_city));
        assertEquals("杭州", Screens.text(home, R.id.tv_keyword));
        Screens.click(home, R.id.ll_go_city);
        // After clicking the departure row the city fills the departure field, and the hotel tab
        // keeps the arrival city.
        post("TrafficCitySelectActivity", "南京", null, 6, 0);
        assertEquals("南京", Screens.text(home, R.id.tv_go_city));
        assertEquals("杭州", Screens.text(home, R.id.tv_keyword));

        // HotelListActivity's broadcast: the arrival city, saved as the last route
        Screens.context().sendBroadcast(new Intent().putExtra("cityId", 1).putExtra("cityName", "成都").setAction("com.lh_tavel.lohas.city_change"));
        // The broadcast is handled asynchronously, so this waits until the saved route list is no
        // longer empty.
        Screens.settleUntil(() -> !Screens.app().getListPrefernce("LOHAS.TRAFFIC_KEYWORD").isEmpty());
        assertEquals("成都", Screens.text(home, R.id.tv_arrive_city));
        // The saved route's title joins departure and arrival with an underscore.
        assertEquals("南京_成都", Screens.app().getListPrefernce("LOHAS.TRAFFIC_KEYWORD").get(0).title);
        // its code and id, looked up for the arrival side; the departure keeps 南京's
        Home.click(Home.tab(home, 1), R.id.btn_search);
        Intent query = shadowOf(home).getNextStartedActivity();
        // The arrival side carries the code and id looked up for the broadcast's city, while the
        // departure keeps the one picked earlier.
        assertEquals("CTU 1326 NKG", query.getStringExtra("arriveCityCode") + " " + query.getStringExtra("arriveCityId") + " " + query.getStringExtra("goCityCode"));
    }

    @Test
    public void thirdFragmentShowsTheAppConfigGridWhenHosted() {
        HomeActivity home = home();
        // commitNow attaches the fragment at once over the content view, so its grid exists before
        // settle loads the config.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeThirdFragment(home)).commitNow();
        Screens.settle();
        RecyclerView grid = home.findViewById(R.id.rcy);
        View row = Screens.row(grid, 4);
        assertEquals("火车票", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        // The tap lands on the row's inner layout, which opens the web screen with a
        // CommentIntentBean under "detailBean".
        row.findViewById(R.id.rl_main).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(NormalWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/m.ly.com/train", ((CommentIntentBean) web.getSerializableExtra("detailBean")).url);
    }
}
