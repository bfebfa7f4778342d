/*
 * Logs a phone user in, opens the order channels screen and checks that it lists three channels.
 * The first channel opens the in-app order list. The second opens a web view whose
 * CommentIntentBean carries an order page on the local fake server.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.activity.order.Booking;
import com.dravano.lohas.activity.order.OrderListActivity;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.domain.CommentIntentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order channels, opened from the "my" tab's order entry (HomeMyFragment:171) when logged in. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Test
    public void oa1Oa2Oa3ListChannelsAndOpenThem() throws Exception {
        Screens.logIn(Screens.backend(), "13800138000");
        OrderActivity a = Screens.start(new Intent(Screens.context(), OrderActivity.class));
        RecyclerView list = a.findViewById(R.id.rcy_order);
        assertEquals(3, list.getAdapter().getItemCount());

        // Screens.row gives the row view at a list position. Clicking it starts the next screen,
        // which is read back from the shadow activity.
        Screens.row(list, 0).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Screens.row(list, 1).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(NormalWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The url travels inside the serializable detailBean extra, not as a plain string extra.
        assertEquals("http://127.0.0.1:18080/orders/ctrip", ((CommentIntentBean) web.getSerializableExtra("detailBean")).url);
    }
}
