/*
 * Tests the coupon list, which opens with no extras and no login against a fresh backend. setUp
 * keeps row 1 of the list, and text reads a view inside that row. The tests check the row's
 * fields, copying its code to the clipboard, and opening its detail with the coupon passed as a
 * serializable extra. They also check the service call, which is only started once the CALL_PHONE
 * permission is granted.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.Coupon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coupons as HomeMyFragment starts the screen (no extras, no login needed). */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {
    private CouponActivity screen;
    private View row;

    @Before
    public void setUp() {
        Screens.backend();
        screen = Screens.start(new Intent(Screens.context(), CouponActivity.class));
        // Row 1 is the second of two coupons, the one with code NEW50.
        row = Screens.row((RecyclerView) screen.findViewById(R.id.rcy), 1);
    }

    private String text(int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cp1ShowsTheCoupons() {
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rcy)).getAdapter().getItemCount());
        assertEquals("新用户立减50", text(R.id.txt_title));
        assertEquals("同程", text(R.id.txt_third_name));
        assertEquals("到期时间: 2027-03-31", text(R.id.txt_end_time));
        assertEquals("优惠码 NEW50", text(R.id.txt_code));
    }

    @Test
    public void cp2CopiesTheCode() {
        row.findViewById(R.id.btn_copy).performClick();
        assertEquals("已复制", Screens.toast());
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the bare code is copied, without the 优惠码 label shown in the row.
        assertEquals("NEW50", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cp3OpensTheCoupon() {
        row.findViewById(R.id.rl_main).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("NEW50", ((Coupon) detail.getSerializableExtra("coupon")).code);
    }

    @Test
    public void cp4CallsServiceOnlyWithThePermission() {
        Screens.click(screen, R.id.txt_tip);
        // Without the permission, tapping starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Screens.click(screen, R.id.txt_tip);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With the permission, a direct call intent is sent to the service number.
        assertEquals("tel:4001234567", call.getDataString());
    }
}
