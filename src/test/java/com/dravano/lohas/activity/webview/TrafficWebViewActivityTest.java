/*
 * Tests the timetable screen, which shows train, bus and flight pages for one route in a
 * ViewPager. open builds the intent the traffic search sends: city names, airport codes, city ids,
 * the travel date and the page to show first. Each page's web view is reached through the pager
 * adapter's fragment list. Each mode builds its url from a different part of the route.
 */
package com.dravano.lohas.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.adapter.FragmentPageradpter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timetables, opened as the traffic tab's search opens them (HomeTrafficFragment:223-266). */
@RunWith(RobolectricTestRunner.class)
public class TrafficWebViewActivityTest {
    private static TrafficWebViewActivity open(String goCode, int selectPage) {
        // Only goCityCode and selectPage vary between tests; the rest is one fixed route.
        Intent intent = new Intent(Screens.context(), TrafficWebViewActivity.class);
        intent.putExtra("goCityName", "常州");
        intent.putExtra("arriveCityName", "北京");
        intent.putExtra("goCityCode", goCode);
        intent.putExtra("arriveCityCode", "BJS");
        intent.putExtra("goCityId", "1224");
        intent.putExtra("arriveCityId", "1052");
        intent.putExtra("trafficGoDate", "2030-05-06");
        intent.putExtra("selectPage", selectPage);
        return Screens.start(intent);
    }

    /** The web view of page i (0 train, 1 bus, 2 flight). */
    private static WebView page(TrafficWebViewActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.vp_content);
        // The fragment's view must already exist here, because the web view is looked up inside
        // it.
        return ((FragmentPageradpter) pager.getAdapter()).fragments.get(i).getView().findViewById(R.id.webview);
    }

    @Test
    public void tw1EachModeLoadsItsTimetableForTheRoute() {
        TrafficWebViewActivity a = open("CZX", 0);
        // The train and bus pages name the two cities. The bus page also passes the city ids as
        // depCId and desCId. The flight page puts both airport codes and the date in its path.
        String train = shadowOf(page(a, 0)).getLastLoadedUrl();
        assertTrue(train, train.startsWith("https://m.ly.com/universal/touch/"));
        assertTrue(train, train.contains("startdatetime=2030-05-06&startname=&startcity=常州&arrivename=&arrivecity=北京&"));
        String bus = shadowOf(page(a, 1)).getLastLoadedUrl();
        assertTrue(bus, bus.startsWith("https://m.ly.com/bus/#/list?startdatetime=2030-05-06&startname=常州&arrivename=北京&"));
        assertTrue(bus, bus.contains("&depCId=1224&desCId=1052&"));
        String flight = shadowOf(page(a, 2)).getLastLoadedUrl();
        assertTrue(flight, flight.startsWith("https://m.ctrip.com/html5/flight/swift/domestic/CZX/BJS/2030-05-06?"));

        // a departure city without an airport code: the flight page shows a notice instead
        TrafficWebViewActivity noAirport = open("", 2);
        // Nothing is ever loaded in the flight web view, and the view is hidden. The notice is
        // found in the web view's parent layout.
        assertNull(shadowOf(page(noAirport, 2)).getLastLoadedUrl());
        View notice = ((View) page(noAirport, 2).getParent()).findViewById(R.id.tv_empty);
        assertTrue(Screens.shown(notice));
        assertFalse(Screens.shown(page(noAirport, 2)));
    }

    @Test
    public void tw2SwitchModeByTabOrSwipe() {
        TrafficWebViewActivity a = open("CZX", 2);
        ViewPager pager = a.findViewById(R.id.vp_content);
        assertEquals(2, pager.getCurrentItem());
        // selectPage 2 opens on the flight page with the flight tab checked.
        assertTrue(((RadioButton) a.findViewById(R.id.rb_air)).isChecked());
        Screens.click(a, R.id.rb_car);
        assertEquals(1, pager.getCurrentItem());
        // Setting the page stands in for a swipe. After settling, the train tab is checked to
        // follow it.
        pager.setCurrentItem(0);
        Screens.settle();
        assertTrue(((RadioButton) a.findViewById(R.id.rb_train)).isChecked());
        Screens.click(a, R.id.btn_return);
        assertTrue(a.isFinishing());
    }
}
