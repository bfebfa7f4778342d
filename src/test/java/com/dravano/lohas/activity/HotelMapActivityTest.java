/*
 * Tests the hotel map as it is opened for a city search. open() first fetches the list's first
 * page directly through api.getHotelList to learn the first hotel's coordinates. It then starts
 * HotelMapActivity with a bean carrying the city search, the dates and those coordinates. The test
 * checks that the camera is centred on that hotel, that every hotel of the search gets a marker
 * with its name, price and position, and that back closes the screen.
 */
package com.dravano.lohas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.base.api;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.HotelListBean;
import com.tamic.novate.callback.RxResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** The hotel map, opened from the hotel list of a city search as HotelListActivity:403-424 opens it. */
@RunWith(RobolectricTestRunner.class)
public class HotelMapActivityTest {
    /**
     * The stay runs two nights from Booking.monday().
     */
    private final LocalDate in = Booking.monday();

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** The map of a search for the city, centred on the first hotel of the list's first page. */
    private HotelMapActivity open(String city, int cityId) {
        // A one-element array so that the callback can hand the page out.
        final HotelListBean[] page = new HotelListBean[1];
        // The answer arrives through the callback, and settle() lets onNext fill page[0] before it
        // is read. If the call fails, page[0] stays null and the read below throws.
        new api(Screens.context()).getHotelList(in.toString(), in.plusDays(2).toString(), "cn", 10, 1, city, "0", "31.77", "119.95",
                "", "", "", "", "", "", "0", 1, cityId, 0, 0, "", "", "0", 0, new RxResultCallback<HotelListBean>() {
                    public void onNext(Object tag, int code, String msg, HotelListBean bean) {
                        page[0] = bean;
                    }

                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                    }

                    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                    }
                });
        Screens.settle();
        CommentIntentBean bean = new CommentIntentBean();
        bean.belong = "cn";
        bean.keyWord = city;
        bean.checkIn = in.toString();
        bean.checkOut = in.plusDays(2).toString();
        bean.lat = page[0].hotel_list.get(0).lat;
        bean.lng = page[0].hotel_list.get(0).lng;
        bean.search_type = 1;
        bean.attach_id = cityId;
        Intent intent = new Intent(Screens.context(), HotelMapActivity.class);
        intent.putExtra("detail", bean);
        return Screens.start(intent);
    }

    @Test
    public void showsTheSearchsHotelsWithTheirPrices() {
        HotelMapActivity screen = open("常州", 3);
        assertEquals("常州", Screens.text(screen, R.id.tv_title));
        AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
        // The camera is centred on the first hotel's latitude, as it was passed in the bean.
        assertEquals(31.7727, map.getCameraPosition().target.latitude, 1e-9);
        StringBuilder shown = new StringBuilder();
        for (Marker m : map.getMapScreenMarkers()) {
            shown.append(m.getTitle()).append(' ').append(m.getSnippet()).append(' ').append(m.getPosition().longitude).append(';');
        }
        // Markers appear in list order. The snippet is the price with its prefix, and the
        // longitude identifies each hotel.
        assertEquals("常州乐活大酒店 ¥388起 119.9469;常州恐龙园度假酒店 ¥520起 119.9751;", shown.toString());
        Screens.click(screen, R.id.img_back);
        assertTrue(screen.isFinishing());
    }
}
