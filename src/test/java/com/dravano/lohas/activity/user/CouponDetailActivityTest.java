/*
 * Tests the coupon detail screen, reached as a user reaches it: by clicking row 0 of the coupon
 * list and taking the activity that click started. It checks the coupon's title, partner, code and
 * description, copying the code, and that confirm opens the web view on the partner page for that
 * code.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.domain.CommentIntentBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A coupon's detail, opened from the first row of CouponActivity. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {
    private CouponDetailActivity screen;

    @Before
    public void setUp() {
        Screens.backend();
        CouponActivity coupons = Screens.start(new Intent(Screens.context(), CouponActivity.class));
        Screens.row((RecyclerView) coupons.findViewById(R.id.rcy), 0).findViewById(R.id.rl_main).performClick();
        // Screens.next returns the screen the list's click started, so the detail shows the first
        // coupon, LH30OFF.
        screen = Screens.next(coupons);
    }

    @Test
    public void cd1ShowsTheCoupon() {
        assertEquals("满300减30", Screens.text(screen, R.id.txt_title));
        // The partner name and code share one view, separated by two spaces.
        assertEquals("携程  优惠码 LH30OFF", Screens.text(screen, R.id.txt_third_name_code));
        assertEquals("预订任意酒店满300元可用", Screens.text(screen, R.id.txt_desc));
    }

    @Test
    public void cd2CopiesTheCode() {
        Screens.click(screen, R.id.btn_copy);
        assertEquals("已复制", Screens.toast());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LH30OFF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cd3OpensThePartnerPage() {
        Screens.click(screen, R.id.btn_confirm);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(NormalWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The partner URL is passed inside a CommentIntentBean and ends with the coupon code.
        assertEquals("http://127.0.0.1:18080/coupon/LH30OFF", ((CommentIntentBean) web.getSerializableExtra("detailBean")).url);
    }
}
