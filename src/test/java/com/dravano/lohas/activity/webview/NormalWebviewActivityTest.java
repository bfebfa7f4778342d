/*
 * Starts the plain web view screen with a CommentIntentBean extra. The test checks that the screen
 * loads the bean's url, shows the page title it receives as its own title, and closes from the
 * back image.
 */
package com.dravano.lohas.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dravano.lohas.R;
import com.dravano.lohas.Screens;
import com.dravano.lohas.domain.CommentIntentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalWebviewActivityTest {
    @Test
    public void loadsTheUrlOfItsDetailBeanShowsTheTitleAndGoesBack() {
        CommentIntentBean bean = new CommentIntentBean();
        bean.url = "https://weibo.com/exampleaccount?is_all=1";
        Intent intent = new Intent(Screens.context(), NormalWebviewActivity.class);
        intent.putExtra("detailBean", bean);
        NormalWebviewActivity screen = Screens.start(intent);
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(bean.url, shadowOf(web).getLastLoadedUrl());
        // The title is pushed through the WebChromeClient callback, the way a page load would
        // deliver it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "精选文章");
        assertEquals("精选文章", Screens.text(screen, R.id.tv_title));
        Screens.click(screen, R.id.img_back);
        assertTrue(screen.isFinishing());
    }
}
