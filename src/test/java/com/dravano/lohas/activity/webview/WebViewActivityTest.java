/*
 * Robolectric tests of the supplier booking page reached from a flight's cheapest offer. setUp
 * runs a Beijing to Shanghai economy search through Flights, opens the detail screen of result 1,
 * taps the first supplier row and keeps the activity that starts next, together with its WebView.
 * Each test then drives that WebView through its Robolectric shadow. They call the chrome client's
 * progress callback and the web client's URL override directly, and push history entries by hand.
 * They check the loading cover, the title and logo, the intents for payment links, and the back
 * and exit buttons.
 */
package com.dravano.lohas.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.Flights;
import com.dravano.lohas.activity.PlaneDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** A supplier's flight booking page, opened from a flight's cheapest offer (PlaneDetailActivity:187-196). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private WebViewActivity a;
    private WebView web;

    @Before
    public void setUp() {
        Screens.backend();
        PlaneDetailActivity detail = Flights.open(Flights.search("北京 BJS cn", "上海 SHA cn", false, "经济舱", "Y"), 1);
        // Row 0 of the supplier list is the offer whose tap starts this activity, so
        // Screens.next(detail) returns it.
        Screens.row((RecyclerView) detail.findViewById(R.id.rcy_supplier), 0).performClick();
        a = Screens.next(detail);
        web = a.findViewById(R.id.webview);
    }

    @Test
    public void loadsTheOfferBehindTheLoadingCover() {
        // The URL carries the flight number, today's date and the cabin code Y from the search, so
        // the date is computed with LocalDate.now() rather than fixed.
        assertEquals("http://127.0.0.1:18080/m.ly.com/flight/CA1831?date=" + LocalDate.now() + "&cabin=Y", shadowOf(web).getLastLoadedUrl());
        assertEquals("您将会通过同程预订...|中国国航CA1831|北京-上海", Flights.text(a.getWindow().getDecorView(), R.id.tv_title, R.id.tv_name, R.id.tv_date));
        // Until the page reports full progress, the loading cover stays over the page and the
        // title shows the route and flight rather than the supplier.
        assertTrue(Screens.shown(a.findViewById(R.id.rl_load)));

        // Calling the chrome client with 100 stands in for the page finishing its load; only then
        // are the cover hidden, the supplier name shown and the icon_tongcheng2 logo set.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(Screens.shown(a.findViewById(R.id.rl_load)));
        assertEquals("同程", Screens.text(a, R.id.tv_title));
        assertEquals(R.drawable.icon_tongcheng2, shadowOf(((ImageButton) a.findViewById(R.id.btn_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void forwardsPaymentsStepsBackAndCloses() {
        // A weixin: link is consumed (true) and handed to the system as an ACTION_VIEW intent. An
        // alipays: link returns false but still starts a browsable intent for its URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://wap/pay?prepayid=1", pay.getAction() + " " + pay.getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=20000067"));
        Intent ali = shadowOf(a).getNextStartedActivity();
        assertEquals("alipays://platformapi/startApp?appId=20000067", ali.getDataString());
        assertTrue(ali.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Two history entries make the WebView able to go back, so the back button calls goBack
        // once and leaves the activity open; only tv_exit finishes it.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/m.ly.com/flight/CA1831");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:18080/m.ly.com/pay");
        Screens.click(a, R.id.img_back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        Screens.click(a, R.id.tv_exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPaymentLinkWithNoAppToOpenItLeavesThePage() {
        // With checkActivities(true) the shadow application throws ActivityNotFoundException for
        // an intent no activity resolves. The override must still return true, and the page must
        // stay open.
        shadowOf(Screens.app()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertFalse(a.isFinishing());
    }
}
