/*
 * Tests the supplier booking web page that opens when a price row on the hotel detail's info tab
 * is tapped. setUp opens the Changzhou detail, loads its prices and taps the fourth price row, and
 * tearDown releases Booking. The tests cover the loading cover and title, switching suppliers
 * through the chip row, and the back behaviour. Back first steps through web history, and leaving
 * the screen needs a confirm dialog.
 */
package com.dravano.lohas.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.Detail;
import com.dravano.lohas.activity.HotelDetailActivity;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.fragment.InfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** A supplier's booking page, opened from the detail screen's Ctrip offer (InfoFragment:476). */
@RunWith(RobolectricTestRunner.class)
public class HotelWebViewActivityTest {
    /**
     * Booking.monday gives the check-in date. The page links use it and a check-out two days
     * later.
     */
    private final LocalDate in = Booking.monday();
    private HotelWebViewActivity a;
    private WebView web;

    @Before
    public void setUp() {
        Screens.backend();
        HotelDetailActivity detail = Detail.changzhou();
        Detail.prices();
        InfoFragment info = Detail.tab(detail, 0);
        Detail.child(info, R.id.ll_price, 3).findViewById(R.id.main).performClick();
        a = Screens.next(detail);
        web = a.findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        Booking.release();
    }

    private String link(String site) {
        // Each supplier's page is the hotel 1001 path on the local fake server, with both stay
        // dates in ISO form.
        return "http://127.0.0.1:18080/" + site + "/hotel/1001?checkIn=" + in + "&checkOut=" + in.plusDays(2);
    }

    private View chip(int n) {
        return Screens.row((RecyclerView) a.findViewById(R.id.rcy_supplier), n).findViewById(R.id.main);
    }

    private TextView name(int n) {
        return chip(n).findViewById(R.id.tv_name);
    }

    @Test
    public void hw1LoadsTheSuppliersPageBehindTheLoadingCover() {
        assertEquals(link("m.ctrip.com"), shadowOf(web).getLastLoadedUrl());
        assertEquals("您将会通过携程预订...", Screens.text(a, R.id.tv_title));
        assertEquals("常州乐活大酒店", ((TextView) a.findViewById(R.id.rl_load).findViewById(R.id.tv_name)).getText().toString());
        // The date line drops the year and uses dots, so yyyy-MM-dd becomes MM.dd. A stay from the
        // 4th to the 6th of March shows as 03.04-03.06.
        assertEquals(in.toString().substring(5).replace("-", ".") + "-" + in.plusDays(2).toString().substring(5).replace("-", "."), Screens.text(a, R.id.tv_date));
        assertTrue(Screens.shown(a.findViewById(R.id.rl_load)));

        // Progress 100 hides the loading cover. It also replaces the booking-through title with
        // the supplier's own name and icon.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(Screens.shown(a.findViewById(R.id.rl_load)));
        assertEquals("携程", Screens.text(a, R.id.tv_title));
        assertEquals(R.drawable.icon_xiecheng2, shadowOf(((ImageButton) a.findViewById(R.id.btn_img)).getDrawable()).getCreatedFromResId());

        // A weixin: link is not loaded in the page. Returning true means it is handed to the
        // system as an ACTION_VIEW intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
    }

    @Test
    public void hw2SwitchesToAnotherSuppliersPage() {
        // The selected chip has white text and the others black, and chip 1 starts selected.
        assertEquals(Color.WHITE, name(1).getCurrentTextColor());
        assertEquals("Booking", name(3).getText().toString());
        chip(3).performClick();
        assertEquals(link("booking.com"), shadowOf(web).getLastLoadedUrl());
        assertEquals("您将会通过Booking预订...", Screens.text(a, R.id.tv_title));
        assertEquals(Color.WHITE, name(3).getCurrentTextColor());
        assertEquals(Color.BLACK, name(1).getCurrentTextColor());
    }

    @Test
    public void hw3BackStepsThroughThePagesAndLeavingIsConfirmed() {
        // The two history entries give the web view a page to go back to. The back press then goes
        // back once instead of finishing.
        shadowOf(web).pushEntryToHistory(link("m.ctrip.com"));
        chip(2).performClick();
        shadowOf(web).pushEntryToHistory(link("m.ly.com"));
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());

        // The back image does not finish the screen directly. It opens a dialog, and that dialog's
        // confirm button finishes the screen.
        Screens.click(a, R.id.img_back);
        assertEquals("您确定要离开当前页面吗？", ((TextView) a.dialog.findViewById(R.id.tv_content)).getText().toString());
        a.dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.isFinishing());
    }
}
