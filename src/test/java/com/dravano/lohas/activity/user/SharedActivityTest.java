/*
 * Checks that each row of the share screen shares to its own platform. A listener registered on
 * the three ShareSDK platforms records each completed share as name:action. Tapping the three rows
 * in order must produce one entry per platform, in that order.
 */
package com.dravano.lohas.activity.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

@RunWith(RobolectricTestRunner.class)
public class SharedActivityTest {
    @Test
    public void sh1SharesTheAppToTheTappedPlatform() {
        final List<String> shared = new ArrayList<>();
        PlatformActionListener listener = new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                shared.add(platform.getName() + ":" + action);
            }

            public void onError(Platform platform, int action, Throwable t) {
            }

            public void onCancel(Platform platform, int action) {
            }
        };
        // The listeners are set before the screen starts, so the shares its rows trigger report to
        // this listener.
        for (String name : new String[]{Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME}) {
            ShareSDK.getPlatform(name).setPlatformActionListener(listener);
        }
        SharedActivity screen = Screens.start(new Intent(Screens.context(), SharedActivity.class));
        ListView list = screen.findViewById(R.id.lv_shared);
        assertEquals("分享给我的微信朋友圈", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        for (int i = 0; i < 3; i++) {
            // getChildAt works here because the rows are already laid out. The view index, the
            // position and the id passed are all the same number for each row.
            list.performItemClick(list.getChildAt(i), i, i);
        }
        // Screens.settle runs pending work so the completion callbacks have fired before the list
        // is checked.
        Screens.settle();
        assertEquals("[Wechat:9, WechatMoments:9, SinaWeibo:9]", shared.toString());
    }
}
