/*
 * Offers three share targets in a list and shares the app's web page to the one the user taps.
 * ensureUI builds the rows as sharedItem objects and binds each title and icon through a
 * CommonAdapter. On a tap, the row position picks a ShareSDK platform. ShareParams is then filled
 * with a fixed title, text from a string resource, an image URL and a page URL before share is
 * called.
 */
package com.dravano.lohas.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.widget.SharePlatform;

import java.util.ArrayList;
import java.util.List;

public class SharedActivity extends baseActivity {


    private Toolbar toolbar;
    private ImageButton img_back;
    private ListView lv_shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        lv_shared = findViewById(R.id.lv_shared);

    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void ensureUI() {
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);

        // The order in which these rows are added sets their positions, and the click switch
        // depends on it: 0 is WeChat friends, 1 is WeChat Moments and 2 is Sina Weibo. Reordering
        // the rows means updating that switch as well.
        sharedItem item1 = new sharedItem("分享给我的微信好友",R.drawable.wechat2);
        sharedItem item2 = new sharedItem("分享给我的微信朋友圈",R.drawable.frend2);
        sharedItem item3 = new sharedItem("分享给我的新浪微博",R.drawable.xinlang);

        List<sharedItem> list = new ArrayList<>();
        list.add(item1);
        list.add(item2);
        list.add(item3);

        // convert runs for each visible row and copies that item's title and icon resource into
        // the row layout.
        CommonAdapter adapter = new CommonAdapter<sharedItem>(mContext,list,R.layout.item_shared) {
            @Override
            public void convert(ViewHolder holder, sharedItem item, int position) {
                holder.setText(R.id.tv_title,item.title);
                holder.setImageResource(R.id.img_icon,item.icon);
            }
        };
        lv_shared.setAdapter(adapter);
        lv_shared.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The share_title resource becomes the share text, not the share title; the title
                // is the fixed string passed below.
                String shareTitle = mContext.getString(R.string.share_title);
                final Platform.ShareParams sp = new Platform.ShareParams();
                // Every target shares a web page, so the URL set below is what the platform links
                // to.
                sp.setShareType(SharePlatform.SHARE_WEBPAGE);

                Platform plat = null;
                // The position indexes the three-item list built above, so its cases match that
                // list's order.
                switch (position){
                    case 0:
                        plat = ShareSDK.getPlatform(Wechat.NAME);
                        break;
                    case 1:
                        plat = ShareSDK.getPlatform(WechatMoments.NAME);
                        break;
                    case 2:
                        plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        break;
                }


                // The title is always set; the text and the image go through the empty-string
                // checks in setSharePlatform.
                setSharePlatform(sp, "酒店比价", shareTitle, "http://www.travel-app-cdn.example/assets/images/app_logo.png");

                String shareUrl = "http://www.travel-app.example/download.html";
                if (!shareUrl.equalsIgnoreCase("")) {
                    sp.setUrl(shareUrl);
                }

                plat.share(sp); // 每次只能针对一个平台进行分享
            }
        });


    }

    /**
     * Row data for the share list. The constructor takes the title first and the icon second, the
     * reverse of the field order.
     */
    public class sharedItem{
        public int icon;
        public String title;

        public sharedItem(String title,int icon){
            this.icon = icon;
            this.title = title;
        }
    }

    /**
     * The title is set unconditionally. Text and image are set only when they are non-null and
     * non-empty, so passing "" leaves that parameter unset rather than blank.
     */
    private void setSharePlatform(Platform.ShareParams sp, String title, String text, String image) {
        sp.setTitle(title);
        if (text != null && !text.equalsIgnoreCase("")) {
            sp.setText(text);
        }
        if (image != null && !image.equalsIgnoreCase("")) {
            sp.setImageUrl(image);
        }
    }
}
