/*
 * Shows a loading screen with a random background and a spinning image while it requests the first
 * page of hotels for the search described by the CommentIntentBean "detail" extra. It then opens
 * HotelListActivity with the result and closes. ensureUI reads the token and location, starts the
 * request and stores the Subscription, which onBackPressed and onDestroy cancel. The root layout
 * opens and closes with a circular reveal.
 */
package com.dravano.lohas.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.HotelListBean;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.utils.MapUtil;
import com.squareup.picasso.Picasso;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxResultCallback;

import rx.Subscription;

public class HotelLoadingActivity extends baseActivity {


    private RelativeLayout rl_main;
    private ImageView img_gif;
    /**
     * Decides which of three request slots receives attach_id.
     */
    private int search_type = 0;
    private CommentIntentBean detailBean;
    private String belong;
    private String checkIn;
    private String checkOut;
    private String keyword;
    /**
     * Held so the pending request can be cancelled on back or destroy.
     */
    private Subscription subscription;
    private UserBean userBean;
    private String token;
    private ImageView img;
    private int attach_id;

    /**
     * Sent as strings. For country "cn" they are BD-09 converted; otherwise they are the stored
     * values.
     */
    private String lng;
    private String lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_load);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {

        img_gif = (ImageView) findViewById(R.id.img_gif);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        img = (ImageView) findViewById(R.id.img);

    }


    @Override
    public void bindListner() {
        // Posting defers the work until layout, so the bounds and width read below are set. The
        // reveal grows from radius 0 to two-thirds of the width, centred on the layout.
        rl_main.post(new Runnable() {
            @Override
            public void run() {
                int cx = (rl_main.getLeft() + rl_main.getRight()) / 2;
                int cy = (rl_main.getTop() + rl_main.getBottom()) / 2;
                int finalRadius = (int) Math.sqrt(cx * cx + cy * cy);
                Animator animator = ViewAnimationUtils.createCircularReveal(rl_main, cx, cy, 0, (float) (rl_main.getWidth() / 1.5));
                animator.setDuration(600);
                animator.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cancelled first so the callback cannot open the list while the screen is closing.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        int cx = (rl_main.getLeft() + rl_main.getRight()) / 2;
        int cy = (rl_main.getTop() + rl_main.getBottom()) / 2;
        int finalRadius = (int) Math.sqrt(cx * cx + cy * cy);
        // Shrinks from a radius equal to the height down to 0. The activity only closes in
        // onAnimationEnd, after the layout is hidden.
        Animator animator = ViewAnimationUtils.createCircularReveal(rl_main, cx, cy, rl_main.getHeight(), 0);
        animator.setDuration(600);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rl_main.setVisibility(View.GONE);
                HotelLoadingActivity.super.onBackPressed();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default transition with a fade for every close, including the one after a
        // result.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void ensureUI() {
        // Without a stored user, the request is sent with an empty token.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        if (userBean != null) {
            token = userBean.token;
        } else {
            token = "";
        }

        // 随机选取一张背景图（01~10）
        int random = (int) ((Math.random() * 10) + 1);
        // Math.random() is in [0,1), so random is 1 to 10. For example, 3 becomes "03" and 10
        // stays "10".
        String theme = random != 10 ? "0" + random : random + "";
        String url = "https://cdn.example/app/" + theme + ".png";
        Picasso.with(mContext).load(url).placeholder(R.drawable.default750).error(R.drawable.default750).fit().centerCrop().into(img);

        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rote_load);
        img_gif.startAnimation(operatingAnim);
        if (mApp.getPreference("LOHAS.COUNTRY").equals("cn")) {
            // 国内坐标由 GCJ-02 转换为 BD-09
            Double gcjLat = Double.valueOf(mApp.getPreference("LOHAS.LAT"));
            Double gcjLng = Double.valueOf(mApp.getPreference("LOHAS.LNG"));
            // The conversion returns latitude at index 0 and longitude at index 1; it is called
            // once for each.
            lat = MapUtil.gcj02_To_Bd09(gcjLat, gcjLng)[0] + "";
            lng = MapUtil.gcj02_To_Bd09(gcjLat, gcjLng)[1] + "";
        } else {
            lat = mApp.getPreference("LOHAS.LAT");
            lng = mApp.getPreference("LOHAS.LNG");
        }

        // Search values are copied into fields so the callback can rebuild the bean for the list
        // screen.
        detailBean = (CommentIntentBean) getIntent().getSerializableExtra("detail");
        belong = detailBean.belong;
        keyword = detailBean.keyWord;
        checkIn = detailBean.checkIn;
        checkOut = detailBean.checkOut;
        search_type = detailBean.search_type;
        attach_id = detailBean.attach_id;
        // Every branch asks for page 1 with size 10. Types 1, 2 and 3 put attach_id in the first,
        // second or third int slot after search_type. Type 4 sends all three as 0, and any other
        // type also sends search_type 0.
        if (search_type == 1) {
            subscription = new api(mContext).getHotelList(checkIn, checkOut, belong, 10, 1, keyword, "0", lat, lng,
                    "", "", "", "", "", ""
                    , "0", search_type, attach_id, 0, 0, "0", token, hotelistCallBack);
        } else if (search_type == 2) {
            subscription = new api(mContext).getHotelList(checkIn, checkOut, belong, 10, 1, keyword, "0", lat, lng,
                    "", "", "", "", "", "",
                    "0", search_type, 0, attach_id, 0, "0", token, hotelistCallBack);
        } else if (search_type == 3) {
            subscription = new api(mContext).getHotelList(checkIn, checkOut, belong, 10, 1, keyword, "0", lat, lng,
                    "", "", "", "", "", "",
                    "0", search_type, 0, 0, attach_id, "0", token, hotelistCallBack);
        } else if (search_type == 4) {
            subscription = new api(mContext).getHotelList(checkIn, checkOut, belong, 10, 1, keyword, "0", lat, lng,
                    "", "", "", "", "", "",
                    "0", search_type, 0, 0, 0, "0", token, hotelistCallBack);
        } else {
            subscription = new api(mContext).getHotelList(checkIn, checkOut, belong, 10, 1, keyword, "0", lat, lng,
                    "", "", "", "", "", "",
                    "0", 0, 0, 0, 0, "0", token, hotelistCallBack);
        }


    }

    private RxResultCallback<HotelListBean> hotelistCallBack = new RxResultCallback<HotelListBean>() {
        @Override
        public void onNext(Object tag, int code, String msg, HotelListBean response) {
            // Forwards the same search parameters so the list screen can repeat the query.
            Intent intent = new Intent(mContext, HotelListActivity.class);
            CommentIntentBean bean = new CommentIntentBean();
            bean.keyWord = keyword;
            bean.belong = belong;
            bean.checkIn = checkIn;
            bean.checkOut = checkOut;
            bean.search_type = search_type;
            bean.attach_id = attach_id;
            intent.putExtra("detail", bean);
            // Only code 200 carries the list and paging data; any other code opens the list marked
            // empty.
            if (code == 200) {
                intent.putExtra("empty", false);
                intent.putExtra("list", response.hotel_list);
                // More pages exist when total_count exceeds the page size of 10, e.g. 25 gives
                // true and 10 gives false.
                intent.putExtra("hasmore", !(response.total_count <= 10));
                intent.putExtra("totoal", response.total_count);
            } else {
                intent.putExtra("empty", true);
            }

            startActivity(intent);
            finish();

        }

        @Override
        public void onError(Object tag, Throwable e) {
            // On any error it shows a timeout message and closes without opening the list.
            showMessage("请求超时");
            finish();
        }

        @Override
        public void onCancel(Object tag, Throwable e) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending request from calling back after the activity is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

}
