/*
 * Tests HotelLoadingActivity, which sends the first search of a city suggestion itself and passes
 * its page to HotelListActivity through intent extras. setUp records every getHotelList request
 * and stores the country, coordinates and city preferences before any screen opens. open() builds
 * the city search bean for a stay from today to tomorrow and starts the screen. The tests check
 * what the loading screen sends and hands on, how the list uses a page it was handed, and that a
 * failed search finishes without starting anything.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.domain.CommentIntentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/**
 * The loading screen nothing starts: opened with the intent its only caller builds
 * (ContentSearchActivity.SimulatedClick, 383-411) for a city suggestion, after the home tab
 * stored its fallback location (常州, HomeSearchFragment:822-825).
 */
@RunWith(RobolectricTestRunner.class)
public class HotelLoadingActivityTest {
    private Backend backend;
    private final List<Backend.Request> sent = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        backend = Screens.backend();
        Backend.Path real = backend.path("getHotelList");
        backend.add("getHotelList", r -> {
            sent.add(r);
            return real.answer(r);
        });
        // These preferences must exist before open(), because the loading screen starts as soon as
        // it is created.
        Screens.app().setPreference("LOHAS.COUNTRY", "cn");
        Screens.app().setPreference("LOHAS.LAT", 31.682198 + "");
        Screens.app().setPreference("LOHAS.LNG", 119.967756 + "");
        Screens.app().setPreference("LOHAS.CITY", "常州");
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private static HotelLoadingActivity open(int cityId, String name) {
        Intent intent = new Intent(Screens.context(), HotelLoadingActivity.class);
        CommentIntentBean detail = new CommentIntentBean();
        // search_type 1 with attach_id as the city id makes this a city search.
        detail.search_type = 1;
        detail.attach_id = cityId;
        detail.belong = "cn";
        detail.checkIn = LocalDate.now().toString();
        detail.checkOut = LocalDate.now().plusDays(1).toString();
        detail.keyWord = name;
        intent.putExtra("detail", detail);
        return Screens.start(intent);
    }

    @Test
    public void searchesThenOpensTheListWithItsFirstPage() {
        HotelLoadingActivity l = open(3, "常州");
        // The search is answered during start, so the list has already been started and the
        // loading screen is finishing.
        Intent next = shadowOf(l).getNextStartedActivity();
        assertTrue(l.isFinishing());
        // the 23-argument form: no pinned hotel, no home-stay switch
        assertEquals("1 3 1 10 false", sent.get(0).get("search_type") + " " + sent.get(0).get("city_id") + " " + sent.get(0).get("page")
                + " " + sent.get(0).get("count") + " " + sent.get(0).fields.containsKey("hotel_id"));
        assertFalse(next.getBooleanExtra("empty", true));
        assertEquals(2, ((ArrayList<?>) next.getSerializableExtra("list")).size());
        // Both hotels fit in one page of 10, so hasmore is false. The total travels under the
        // extra name "totoal".
        assertEquals("false 2", next.getBooleanExtra("hasmore", true) + " " + next.getIntExtra("totoal", 0));

        // the list shows the page it was handed, and only prices it fetches itself
        HotelListActivity a = Booking.track(Screens.start(next));
        assertEquals("常州乐活大酒店,常州恐龙园度假酒店", HotelListActivityTest.names(a));
        assertEquals("372", HotelListActivityTest.text(HotelListActivityTest.row(a, 0), R.id.tv_discount_price));
        assertEquals("筛选结果 共 2 家酒店 常州", Screens.text(a, R.id.tv_filter_result) + " " + Screens.text(a, R.id.tv_keyword));
        // The list used the page it was handed and sent no getHotelList request of its own.
        assertEquals(1, sent.size());
    }

    @Test
    public void noHotelsLetTheListSearchAgainAndNoAnswerEndsIt() {
        HotelLoadingActivity l = open(2, "上海");
        Intent next = shadowOf(l).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("empty", false));
        HotelListActivity a = Booking.track(Screens.start(next));
        // With an empty page the list searches once more, which makes the second request.
        assertEquals(2, sent.size());
        assertTrue(Screens.shown(a.findViewById(R.id.img_list_empty)));

        backend.add("getHotelList", null);
        l = open(3, "常州");
        // A failed search shows this toast, finishes, and starts nothing.
        assertEquals("请求超时", Screens.toast());
        assertTrue(l.isFinishing());
        assertNull(shadowOf(l).getNextStartedActivity());
    }
}
