/*
 * Shows a paged list of hotel search results, lets the user sort, filter and search again, and
 * fills in supplier prices for the rows after the list arrives. Search inputs come from the intent
 * in ensureUI and later from EventBus events, dropdowns and sort buttons. These set page,
 * actionType and the filter fields, then call reGetHotelList directly or through uiHandler.
 * hotelistCallBack replaces the list on INIT and appends on LOADMORE, then getListPrice asks for
 * prices of the newest page. listPriceCallBack stores those prices in price_list, MyThread copies
 * them into hotel_list, and message 4 redraws the adapter. hotel_list is shared by the adapter,
 * the callbacks and the collect handlers, and once the adapter exists it is edited in place rather
 * than reassigned.
 */
package com.dravano.lohas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.activity.webview.HotelWebViewActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.SwitchRecylerAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.MainApplication;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.apiPicket;
import com.dravano.lohas.base.apiPy;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.FilterMessage;
import com.dravano.lohas.domain.HotelFilterBean;
import com.dravano.lohas.domain.HotelListBean;
import com.dravano.lohas.domain.HotelSupplier;
import com.dravano.lohas.domain.LinkRecord;
import com.dravano.lohas.domain.MapPrice;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.dravano.lohas.utils.HotelImageLoader;
import com.dravano.lohas.utils.ImageUtils;
import com.dravano.lohas.utils.MapUtil;
import com.dravano.lohas.utils.PhotoUtil;
import com.dravano.lohas.widget.AutoScaleCheckTextView;
import com.dravano.lohas.widget.DefineLoadMoreView;
import com.dravano.lohas.widget.FlowViewGroup;
import com.dravano.lohas.widget.HeadGridView;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotelListActivity extends baseActivity {
    /**
     * Page size sent as count on each list request. getListPrice and MyThread use the literal 10
     * for the same page offsets, so all three must change together.
     */
    private int count = 10;
    /**
     * 1-based page of the latest list request. It is reset to 1 before each INIT reload and raised
     * by the load-more listener. It is lowered again when a LOADMORE request fails or is
     * cancelled.
     */
    private int page = 1;
    private String keyword;
    private String lat;
    private String belong;
    private String lng;
    private String checkIn;
    private String checkOut;
    /**
     * Id of the pinned hotel sent with list requests, or "0" when none is pinned. reGetHotelList
     * recomputes it before each request.
     */
    private String hotel_id = "0";
    //    排序方式 0/1/2 分别对应 rb_discount/rb_price/rb_score
    private String order_type = "0";
    //    筛选
//    评分
    private String sore_type = "";
    //    价格
    private String price_type = "";
    //    星级
    private String star_type = "";
    //    主题
    private String theme_type = "";
    //    设备
    private String device_type = "";
    //   位置(地标热点/车站附近)
    private String position_type = "";
    //    品牌
    private String brand_type = "";
    private String token;
    /**
     * Kind of list request in flight. INIT replaces hotel_list and LOADMORE appends to it. After a
     * reply it is set to finish (0), which matches neither, so a later onError or onCancel leaves
     * page alone.
     */
    public int actionType;
    private UserBean userBean;
    /**
     * Taken from the intent when the caller passes a prepared list. initXrv uses it once, together
     * with total, to set the footer text and decide whether load-more stays on.
     */
    private boolean has_more;
    private int total;
    /**
     * Mirrors the Switch and is written to the LOHAS.SWITCH preference. ensureUI reads a stored
     * "0" as unchecked and anything else as checked.
     */
    private String switchState = "1";
    /**
     * Decides how reGetHotelList and reGetConditionsList build their requests. Values 1 to 3 put
     * attach_id into one of three id slots. 4 uses the pinned hotel's coordinates when a hotel is
     * pinned. 5 first fetches a single hotel. Any other value is sent as a plain search.
     */
    private int search_type;
    private int attach_id;
    private int city_id;
    /**
     * True when the caller passed no list: ensureUI then loads from the network, and the first
     * initXrv shows the empty image. It is set back to false after the first successful INIT
     * reply.
     */
    private boolean is_empty;
    /**
     * Hotel returned by the search_type 5 lookup. While isNeedAdd is true, it is put at the head
     * of the list on each INIT and its row gets a distinct background.
     */
    private HotelListBean.SimpleHotelBean hotelInfo;
    private int is_residence = 0;
    public final int finish = 0;
    //    首次进入
    public final int INIT = 1;
    //    上拉加载
    public final int LOADMORE = 2;
    /**
     * Rows given to switchAdapter. The callbacks and click handlers edit this list in place and
     * then call notifyDataSetChanged on the adapter.
     */
    private ArrayList<HotelListBean.SimpleHotelBean> hotel_list = new ArrayList<>();
    /**
     * Price entries from every price reply since the last search event, each tagged with the page
     * it came from. The list grows with each page, is cleared only in backMessageEvent, and
     * MyThread re-applies all of it on every price reply.
     */
    private ArrayList<MapPrice> price_list = new ArrayList<>();
    //    筛选部分选项
    private HotelFilterBean filterBean;
    //    标记第一次进入
    private boolean first = true;
    /**
     * Set when a reload is queued through uiHandler and cleared when a list reply arrives.
     * onResume shows the loading view while it is set.
     */
    private boolean isLoadDate = false;
    private CommentIntentBean detailBean;
    /**
     * True while a hotel from the search_type 5 lookup is pinned. Search events clear it, except a
     * ContentSearchActivity event that is itself search_type 5.
     */
    private boolean isNeedAdd = false;
    private TextView tv_date, btn_main, tv_filter_result, tv_keyword, tv_show_type;
    //    筛选
    private RadioGroup rg_group;
    private RadioButton rb_discount, rb_price, rb_score;
    private RelativeLayout rl_keyword;
    private ImageView img_show_type, img_filter, img_list_empty;
    private Switch switchs;
    private LinearLayout ll_foot, ll_filter;
    private SwipeMenuRecyclerView rv_swipe;
    private LinearLayout ll_map;
    private MyReceiver receiver;
    private ImageButton img_back;
    private LinearLayout ll_landmark;
    private LinearLayout ll_station;
    private LinearLayout ll_star;
    private LinearLayout ll_score;
    private View view_landmark;
    private View view_station;
    private View view_star;
    private View view_score;
    private TextView tv_landmark;
    private TextView tv_station;
    private TextView tv_star;
    private TextView tv_score;
    private ImageView img_landmark;
    private ImageView img_station;
    private ImageView img_star;
    private ImageView img_score;
    /**
     * Each single-choice dropdown keeps the chosen item id in its PopSelect field and the chosen
     * row index, as a string, in its PopSelectPosition field. An empty string means nothing is
     * chosen. The star dropdown builds a comma list of ids in starPopSelect instead.
     */
    private String landMarkPopSelect = "";
    private String landMarkPopSelectPosition = "";
    private String stationPopSelect = "";
    private String stationPopSelectPosition = "";
    private String starPopSelect = "";
    private String starPopSelectPosition = "";
    private String scorePopSelect = "";
    private String scorePopSelectPosition = "";
    /**
     * Windows of the open dropdowns. A second tap on a header, or onPause, dismisses the open
     * window and sets the field to null, so a non-null showing window means that dropdown is open.
     */
    private PopupWindow landMarkpopWindow;
    private PopupWindow stationPopWindow;
    private PopupWindow starPopWindow;
    private PopupWindow scorePopWindow;
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;
    private SwitchRecylerAdapter switchAdapter;
    private int tempPisition;
    /**
     * Runs queued work on the main thread. Message 1 reloads with the page and actionType set by
     * the sender. Messages 2 and 3 start a fresh search, with a keyword or with the nearby label.
     * Message 4 redraws rows after prices are matched. onDestroy removes any pending messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
//                重新加载列表
                case 1:
                    // Set before the request, so that if onResume runs while the request is out,
                    // it shows the loading view.
                    isLoadDate = true;
                    reGetHotelList();
                    break;
//                获取关键字
                case 2:
                    tv_keyword.setText((String) msg.obj);
                    page = 1;
                    // INIT: the response replaces the list instead of appending to it.
                    actionType = INIT;
                    isLoadDate = true;
                    reGetHotelList();
                    // A new keyword can change which filters exist, so the conditions are fetched
                    // again as well; message 1 reloads only the list.
                    reGetConditionsList();
                    break;
//                未取到关键字
                case 3:
                    // No keyword: the label falls back to the nearby text, and the requests go out
                    // with the empty keyword set by backMessageEvent.
                    tv_keyword.setText("我的附近");
                    page = 1;
                    actionType = INIT;
                    isLoadDate = true;
                    reGetHotelList();
                    reGetConditionsList();
                    break;
                case 4:
                    // Sent by MyThread after prices are copied into the rows. The adapter may not
                    // exist yet if no list has been shown.
                    if (switchAdapter != null)
                        switchAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("酒店列表页");
//        判断本页面时候需要加载数据
        if (isLoadDate)
            showViewLoad();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each open dropdown is dismissed and dropped here. Its dismiss listener restores the
        // window alpha, and the next tap on the header builds a fresh window.
        if (landMarkpopWindow != null && landMarkpopWindow.isShowing()) {
            landMarkpopWindow.dismiss();
            landMarkpopWindow = null;
        }
        if (stationPopWindow != null && stationPopWindow.isShowing()) {
            stationPopWindow.dismiss();
            stationPopWindow = null;
        }
        if (starPopWindow != null && starPopWindow.isShowing()) {
            starPopWindow.dismiss();
            starPopWindow = null;
        }
        if (scorePopWindow != null && scorePopWindow.isShowing()) {
            scorePopWindow.dismiss();
            scorePopWindow = null;
        }
        MobclickAgent.onPageEnd("酒店列表页");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        onEventbus
        EventBus.getDefault().register(this);
//        UI
        setContentView(R.layout.activity_hotellist);
//        onBroadcast
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
//        收藏状态变化
        filter.addAction("com.lh_tavel.lohas.collect_change");
        // MyReceiver sets is_collect on the matching row when a collect_change broadcast arrives;
        // onDestroy unregisters it.
        registerReceiver(receiver, filter);
//        计数
        MobclickAgent.onEvent(mContext, "hotel_search_content");
//        initActivity
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        rv_swipe = (SwipeMenuRecyclerView) findViewById(R.id.rv_swipe);
        switchs = (Switch) findViewById(R.id.switchs);
        tv_show_type = (TextView) findViewById(R.id.tv_show_type);
        img_show_type = (ImageView) findViewById(R.id.img_show_type);
        ll_foot = (LinearLayout) findViewById(R.id.ll_foot);
        ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        img_filter = (ImageView) findViewById(R.id.img_filter);
        ll_map = (LinearLayout) findViewById(R.id.ll_map);
        tv_keyword = (TextView) findViewById(R.id.tv_keyword);
        rl_keyword = (RelativeLayout) findViewById(R.id.rl_keyword);
        tv_date = (TextView) findViewById(R.id.tv_date);
        btn_main = (TextView) findViewById(R.id.btn_main);
        tv_filter_result = (TextView) findViewById(R.id.tv_filter_result);
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        rb_discount = (RadioButton) findViewById(R.id.rb_discount);
        rb_price = (RadioButton) findViewById(R.id.rb_price);
        rb_score = (RadioButton) findViewById(R.id.rb_score);
        img_back = (ImageButton) findViewById(R.id.img_back);
        ll_landmark = (LinearLayout) findViewById(R.id.ll_landmark);
        ll_station = (LinearLayout) findViewById(R.id.ll_station);
        ll_star = (LinearLayout) findViewById(R.id.ll_star);
        ll_score = (LinearLayout) findViewById(R.id.ll_score);
        img_list_empty = (ImageView) findViewById(R.id.img_list_empty);
        view_landmark = findViewById(R.id.view_landmark);
        view_station = findViewById(R.id.view_station);
        view_star = findViewById(R.id.view_star);
        view_score = findViewById(R.id.view_score);
        tv_landmark = (TextView) findViewById(R.id.tv_landmark);
        tv_station = (TextView) findViewById(R.id.tv_station);
        tv_star = (TextView) findViewById(R.id.tv_star);
        tv_score = (TextView) findViewById(R.id.tv_score);
        img_landmark = (ImageView) findViewById(R.id.img_landmark);
        img_station = (ImageView) findViewById(R.id.img_station);
        img_star = (ImageView) findViewById(R.id.img_star);
        img_score = (ImageView) findViewById(R.id.img_score);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the screenshot path that btn_main stores, then finishes with a fade;
                // onBackPressed does the same.
                mApp.path = null;
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        switchs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Switch has already flipped when this runs. switchState ends as the new show
                // state: "0" if the adapter was showing and is being switched off, or, before any
                // adapter exists, if the Switch is now unchecked. The adapter is then toggled to
                // the opposite layout.
                switchState = "1";
                if (switchAdapter != null ? switchAdapter.show : !switchs.isChecked())
                    switchState = "0";
                if (switchAdapter != null)
                    switchAdapter.switchLayout(!switchAdapter.show);
                mApp.setPreference("LOHAS.SWITCH", switchState);
            }
        });
        tv_show_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the layout from the current state, read from the adapter or, before any
                // adapter exists, from the Switch. It then keeps the Switch, label, icon and
                // stored preference in step.
                if (switchAdapter == null ? !switchs.isChecked() : !switchAdapter.show) {
                    switchState = "1";
                    switchs.setChecked(true);
                    tv_show_type.setText("小图");
                    img_show_type.setImageResource(R.drawable.icon_show_type_small);
                    if (switchAdapter != null)
                        switchAdapter.switchLayout(true);
                } else {
                    switchState = "0";
                    switchs.setChecked(false);
                    tv_show_type.setText("大图");
                    img_show_type.setImageResource(R.drawable.icon_show_type_big);
                    if (switchAdapter != null)
                        switchAdapter.switchLayout(false);
                }
                mApp.setPreference("LOHAS.SWITCH", switchState);
            }
        });
        ll_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen takes its lat and lng from the first row, so it opens only when
                // at least one hotel is listed.
                if (hotel_list.size() > 0) {
                    Intent intent = new Intent(mContext, HotelMapActivity.class);
                    CommentIntentBean bean = new CommentIntentBean();
                    bean.belong = belong;
                    bean.keyWord = keyword;
                    bean.checkIn = checkIn;
                    bean.checkOut = checkOut;
                    bean.lat = hotel_list.get(0).lat;
                    bean.lng = hotel_list.get(0).lng;
                    bean.search_type = search_type;
                    bean.attach_id = attach_id;
                    intent.putExtra("detail", bean);
                    startActivity(intent);
                } else
                    showMessage(mContext.getString(R.string.listempty));
            }
        });
        rb_discount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs only for the button that becomes checked, so tapping the current sort order
                // does not reload. loadMoreFinish(false, true) marks the list as non-empty with
                // more to load before the list is fetched again from page 1.
                if (isChecked) {
                    rv_swipe.loadMoreFinish(false, true);
                    page = 1;
                    order_type = "0";
                    actionType = INIT;
                    showViewLoad();
                    reGetHotelList();
                    footGone();
                }
            }
        });
        rb_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same reload as the discount button, with order_type "1".
                if (isChecked) {
                    rv_swipe.loadMoreFinish(false, true);
                    page = 1;
                    order_type = "1";
                    actionType = INIT;
                    showViewLoad();
                    reGetHotelList();
                    footGone();
                }
            }
        });
        rb_score.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same reload as the discount button, with order_type "2".
                if (isChecked) {
                    rv_swipe.loadMoreFinish(false, true);
                    page = 1;
                    order_type = "2";
                    actionType = INIT;
                    showViewLoad();
                    reGetHotelList();
                    footGone();
                }
            }
        });
        img_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen receives the conditions from the last successful conditions
                // request. Its choices come back through filterMessageEvent.
                if (filterBean != null) {
                    Intent intent = new Intent(mContext, HotelFilterActivity.class);
                    intent.putExtra("detail", filterBean);
                    startActivity(intent);
                } else
                    showMessage("请搜索有意义的关键字");
            }
        });
        // Setting an empty listener makes the bar clickable, so taps on it are taken by the bar
        // itself.
        ll_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rl_keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with startActivity, not as a result request. The new search comes back as
                // a DafultMessageEvent handled in backMessageEvent.
                Intent intent = new Intent(mContext, ContentSearchActivity.class);
                intent.putExtra("isHomePageEnter", false);
                startActivity(intent);
            }
        });
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with startActivity. New dates arrive in handleMessageEvent under the
                // "CalendarActivity" tag.
                Intent intent = new Intent(mContext, CalendarActivity.class);
//                是否多日历显示
                intent.putExtra("mutil", true);
                intent.putExtra("checkIn", checkIn);
                intent.putExtra("checkOut", checkOut);
                startActivity(intent);
            }
        });
        btn_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                // A screenshot of this screen is compressed and its path stored in mApp.path
                // before HomeActivity opens with no transition. The back handlers clear that path.
                Bitmap bmp = PhotoUtil.takeScreenShot(HotelListActivity.this);
                String path = ImageUtils.compressImage(bmp, "lhshot", 1000);
                mApp.path = path;
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        ll_landmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on an open dropdown closes it and drops the window. The dismiss
                // listener set in initLandMarkPopWindow resets the same colour and icon and
                // restores the window alpha.
                if (landMarkpopWindow != null && landMarkpopWindow.isShowing()) {
                    landMarkpopWindow.dismiss();
                    tv_landmark.setTextColor(Color.parseColor("#000000"));
                    img_landmark.setImageResource(R.drawable.icon_expand);
                    landMarkpopWindow = null;
                } else {
                    // Opens only when the conditions reply listed landmark options. While the
                    // dropdown is open, the header turns orange and its marker view is visible.
                    if (filterBean != null && filterBean.position_scenery != null && filterBean.position_scenery.size() > 0) {
                        view_landmark.setVisibility(View.VISIBLE);
                        tv_landmark.setTextColor(Color.parseColor("#E65817"));
                        img_landmark.setImageResource(R.drawable.icon_expanding);
                        initLandMarkPopWindow(v, filterBean.position_scenery);
                    } else
                        showMessage("暂无景点地标筛选条件");
                }
            }
        });
        ll_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the landmark header, for the station options in
                // filterBean.position_station.
                if (stationPopWindow != null && stationPopWindow.isShowing()) {
                    stationPopWindow.dismiss();
                    tv_station.setTextColor(Color.parseColor("#000000"));
                    img_station.setImageResource(R.drawable.icon_expand);
                    stationPopWindow = null;
                } else {
                    if (filterBean != null && filterBean.position_station != null && filterBean.position_station.size() > 0) {
                        view_station.setVisibility(View.VISIBLE);
                        tv_station.setTextColor(Color.parseColor("#E65817"));
                        img_station.setImageResource(R.drawable.icon_expanding);
                        initStationPopWindow(v, filterBean.position_station);
                    } else
                        showMessage("暂无机场车站筛选条件");
                }
            }
        });
        ll_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the landmark header, for the star options in filterBean.star.
                if (starPopWindow != null && starPopWindow.isShowing()) {
                    starPopWindow.dismiss();
                    tv_star.setTextColor(Color.parseColor("#000000"));
                    img_star.setImageResource(R.drawable.icon_expand);
                    starPopWindow = null;
                } else {
                    if (filterBean != null && filterBean.star != null && filterBean.star.size() > 0) {
                        view_star.setVisibility(View.VISIBLE);
                        tv_star.setTextColor(Color.parseColor("#E65817"));
                        img_star.setImageResource(R.drawable.icon_expanding);
                        initStarPopWindow(v, filterBean.star);
                    } else
                        showMessage("暂无星级筛选条件");
                }
            }
        });
        ll_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the landmark header, for the rating options in
                // filterBean.fake_comment.
                if (scorePopWindow != null && scorePopWindow.isShowing()) {
                    scorePopWindow.dismiss();
                    tv_score.setTextColor(Color.parseColor("#000000"));
                    img_score.setImageResource(R.drawable.icon_expand);
                    scorePopWindow = null;
                } else {
                    if (filterBean != null && filterBean.fake_comment != null && filterBean.fake_comment.size() > 0) {
                        view_score.setVisibility(View.VISIBLE);
                        tv_score.setTextColor(Color.parseColor("#E65817"));
                        img_score.setImageResource(R.drawable.icon_expanding);
                        initScorePopWindow(v, filterBean.fake_comment);
                    } else
                        showMessage("暂无评级筛选条件");
                }
            }
        });

    }

    @Override
    public void ensureUI() {
        // INIT makes a network load started below replace the list rather than append to it.
        actionType = INIT;
//        getToken,Position
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        if (userBean != null)
            token = userBean.token;
        else
            token = "";
//        列表显示方式
        if (mApp.getPreference("LOHAS.SWITCH") != null && mApp.getPreference("LOHAS.SWITCH").equals("0")) {
            switchs.setChecked(false);
            tv_show_type.setText("大图");
        } else {
            switchs.setChecked(true);
            tv_show_type.setText("小图");
        }
        // For "cn", the stored coordinates are converted with MapUtil.gcj02_To_Bd09: element 0
        // becomes lat and element 1 becomes lng. Otherwise the stored strings are sent unchanged.
        // The belong set here is overwritten by the intent's detail bean when that bean is
        // present.
        if (mApp.getPreference("LOHAS.COUNTRY") != null && mApp.getPreference("LOHAS.COUNTRY").equals("cn")) {
//            不做非空判断
            Double gcjLat = Double.valueOf(mApp.getPreference("LOHAS.LAT"));
            Double gcjLng = Double.valueOf(mApp.getPreference("LOHAS.LNG"));
            lat = MapUtil.gcj02_To_Bd09(gcjLat, gcjLng)[0] + "";
            lng = MapUtil.gcj02_To_Bd09(gcjLat, gcjLng)[1] + "";
            belong = "cn";
        } else {
            lat = mApp.getPreference("LOHAS.LAT");
            lng = mApp.getPreference("LOHAS.LNG");
            belong = "foreign";
        }
        // The "empty" extra chooses between loading from the network and showing the list the
        // caller passed in. isResidence is sent as is_residence with each list request.
        detailBean = (CommentIntentBean) getIntent().getSerializableExtra("detail");
        is_empty = getIntent().getBooleanExtra("empty", false);
//        是否入驻
        is_residence = getIntent().getIntExtra("isResidence", 0);
        // Any exception in this block, such as a null detail extra, stops the remaining
        // assignments; fields already set keep their values. The date label drops the first five
        // characters of each date and turns dashes into dots, so a value shaped like yyyy-MM-dd
        // shows as MM.dd.
        try {
            checkIn = detailBean.checkIn;
            checkOut = detailBean.checkOut;
            search_type = detailBean.search_type;
            attach_id = detailBean.attach_id;
            keyword = detailBean.keyWord;
            belong = detailBean.belong;
            tv_keyword.setText(keyword.equals("") ? "我的附近" : keyword);
            tv_date.setText(checkIn.substring(5).replace("-", ".") + "-" + checkOut.substring(5).replace("-", "."));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a passed list, the page loads from the network. Otherwise the passed list, its
        // has-more flag and its total are shown at once, and prices are requested for those rows.
        if (is_empty) {
//            onload数据
            showViewLoad();
            reGetHotelList();
        } else {
            hotel_list = (ArrayList<HotelListBean.SimpleHotelBean>) getIntent().getSerializableExtra("list");
            has_more = getIntent().getBooleanExtra("hasmore", false);
            total = getIntent().getIntExtra("totoal", 0);
            if (hotel_list != null && hotel_list.size() > 0)
                getListPrice(hotel_list);
            initXrv();
        }
        // Filter conditions are fetched in both cases, and filterBean stays null until they
        // arrive.
        reGetConditionsList();
    }

    /**
     * Builds an underscore-joined id list for the rows of the current page and requests their
     * prices. foreign is "0" when the first row's belong is "cn" and "1" otherwise. The reply goes
     * to listPriceCallBack.
     */
    private void getListPrice(ArrayList<HotelListBean.SimpleHotelBean> hotel_list) {
        if (hotel_list == null || hotel_list.size() == 0)
            return;
        String ids = "";
        String foreign = "";
        if (hotel_list.get(0).belong.equals("cn"))
            foreign = "0";
        else
            foreign = "1";
//   计算当前所应有的数据条数
        for (int i = (page - 1) * 10; i < hotel_list.size(); i++) {
//            验证是否已经存在ids      重复
            if (("_" + ids).indexOf("_" + hotel_list.get(i).id + "_") < 0) {
                ids += hotel_list.get(i).id + "_";
            }
        }
        // With no ids there are no rows for this page and no request is sent. The trailing
        // underscore is cut before sending, so "12_15_" becomes "12_15".
        if (ids.length() == 0)
            return;
        ids = ids.substring(0, ids.length() - 1);
        new apiPy(mContext).getListPrice(checkIn, checkOut, foreign, ids, page, listPriceCallBack);
    }

    /**
     * 操作底部弹窗的consler
     */
    private void footGone() {
        // Slides the result bar down by its own height over 500 ms and hides it. Before the
        // adapter exists it does nothing.
        if (switchAdapter != null) {
            TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f);
            mHiddenAction.setDuration(500);
            ll_foot.startAnimation(mHiddenAction);
            ll_foot.setVisibility(View.GONE);
        }
    }

    private void footVisable(boolean isEmpty, String text) {
        // Slides the bar up from one bar height below, starting after 300 ms and running for 600
        // ms, and sets its text.
        TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0);
        mHiddenAction.setStartOffset(300);
        mHiddenAction.setDuration(600);
        ll_foot.startAnimation(mHiddenAction);
        ll_foot.setVisibility(View.VISIBLE);
        tv_filter_result.setText(text);
    }

    //    回退
    @Override
    public void onBackPressed() {
        // Same exit as the header back button: clear mApp.path, finish, and fade.
        super.onBackPressed();
        mApp.path = null;
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    //    初始化列表
    private void initXrv() {
        // Builds a new SwitchRecylerAdapter over hotel_list each time it runs. hotelistCallBack
        // drops the old adapter on each successful INIT and calls this again. The last constructor
        // argument starts the adapter in the layout the Switch shows.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_swipe.setLayoutManager(manager);
        switchAdapter = new SwitchRecylerAdapter<HotelListBean.SimpleHotelBean>(mContext, rv_swipe, hotel_list, R.layout.item_hotellist_3, R.layout.item_hotel_list_4, true, switchs.isChecked()) {
            @Override
            public void convert(BaseRecyclerHolder holder, HotelListBean.SimpleHotelBean item, int position, int viewType) {
                // viewType 1 rows show theme tags and an expandable list of other suppliers;
                // viewType 2 rows show a banner of item.pics. Both share the binding code after
                // this switch.
                switch (viewType) {
                    case 1:
                        holder.setImageByUrl2(R.id.img_pic, item.picture, R.drawable.default_bg200x200);
                        // theme is split on single spaces into tag views. The tag container is
                        // emptied first because holders are reused.
                        if (!item.theme.equals("")) {
                            FlowViewGroup fvg_tag = (FlowViewGroup) holder.getView(R.id.fvg_tag);
                            List<String> themelist = Arrays.asList(item.theme.split(" "));
                            fvg_tag.removeAllViews();
                            if (themelist.size() > 0)
                                for (int t = 0; t < themelist.size(); t++) {
                                    TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_hotel_tag, fvg_tag, false);
                                    view.setText(themelist.get(t));
                                    fvg_tag.addView(view);
                                }
                        }
                        // MyThread sets is_getPrice to 1 when it matches a price, and the price
                        // onError sets it on every row. Until then the price views are hidden and
                        // gi_load_price is shown. A min_price of "满房" shows the grey no-rooms text
                        // and hides the supplier parts.
                        if (item.is_getPrice == 1) {
                            if (item.min_price.equals("满房")) {
                                holder.setTextandColorandSize(R.id.tv_discount_price, "暂无空房", "#CCCCCC", 11);
                                holder.setViewsVisable(R.id.tv_discount_price, true);
                                holder.setViewsVisable(R.id.tv_mark, false);
                                holder.setViewsVisable(R.id.tv_price_hint, false);
                                holder.setViewsVisable(R.id.tv_reserve_now, false);
                                holder.setViewsVisable(R.id.tv_third_name, false);
                                holder.setViewsVisable(R.id.img_third, false);
                                holder.setViewsVisable(R.id.ll_third_supplier, false);
                                holder.setViewsVisable(R.id.view_diver, false);
                                holder.setViewsVisable(R.id.rl_other_price, false);
                                holder.setViewsVisable(R.id.gi_load_price, false);
                            } else {
                                holder.setTextandColorandSize(R.id.tv_discount_price, item.min_price, "#E65817", 17);
                                holder.setText(R.id.tv_third_name, item.small_third_name);
                                holder.setImageByUrl(R.id.img_third, item.small_hotel_pic_round);
                                holder.setViewsVisable(R.id.tv_discount_price, true);
                                holder.setViewsVisable(R.id.tv_mark, true);
                                holder.setViewsVisable(R.id.tv_price_hint, true);
                                holder.setViewsVisable(R.id.tv_reserve_now, true);
                                holder.setViewsVisable(R.id.tv_third_name, true);
                                holder.setViewsVisable(R.id.img_third, true);
                                holder.setViewsVisable(R.id.ll_third_supplier, true);
                                holder.setViewsVisable(R.id.view_diver, true);
                                holder.setViewsVisable(R.id.rl_other_price, true);
                                holder.setViewsVisable(R.id.gi_load_price, false);
                                // The other-suppliers toggle stays visible only when Othersupplier
                                // has entries, overriding the visible state set just above.
                                if (item.Othersupplier != null && item.Othersupplier.size() > 0) {
                                    holder.setViewsVisable(R.id.view_diver, true);
                                    holder.setViewsVisable(R.id.rl_other_price, true);
                                } else {
                                    holder.setViewsVisable(R.id.view_diver, false);
                                    holder.setViewsVisable(R.id.rl_other_price, false);
                                }
                            }
                        } else {
                            holder.setViewsVisable(R.id.tv_discount_price, false);
                            holder.setViewsVisable(R.id.tv_mark, false);
                            holder.setViewsVisable(R.id.tv_reserve_now, false);
                            holder.setViewsVisable(R.id.tv_price_hint, false);
                            holder.setViewsVisable(R.id.tv_ori_price, false);
                            holder.setViewsVisable(R.id.gi_load_price, true);
                            holder.setViewsVisable(R.id.tv_third_name, false);
                            holder.setViewsVisable(R.id.img_third, false);
                            holder.setViewsVisable(R.id.view_diver, false);
                            holder.setViewsVisable(R.id.rl_other_price, false);
                        }
                        holder.setViewsVisable(R.id.tv_order, false);
                        RecyclerView rcy_other_price = (RecyclerView) holder.getView(R.id.rcy_other_price);
                        LinearLayout ll_other_preferential = (LinearLayout) holder.getView(R.id.ll_other_preferential);
                        LinearLayoutManager otherPriceManager = new LinearLayoutManager(mContext);
                        otherPriceManager.setOrientation(LinearLayoutManager.VERTICAL);
                        rcy_other_price.setLayoutManager(otherPriceManager);
                        // Each other-supplier row opens that supplier's link in the web view and
                        // passes every supplier of the hotel as a Comment list. checkIn and
                        // checkOut lose their first five characters, as in the date label.
                        rcy_other_price.setAdapter(new BaseRecyclerAdapter<HotelSupplier>(mContext, item.Othersupplier, R.layout.item_hotel_supplier) {
                            @Override
                            public void convert(BaseRecyclerHolder holder, HotelSupplier hotelSupplier, int position, boolean isScrolling) {
                                holder.setText(R.id.tv_third_name, hotelSupplier.third_name);
                                holder.setText(R.id.tv_discount_price, hotelSupplier.average);
                                holder.setImageByUrl(R.id.img_third, hotelSupplier.third_image);
                                holder.setViewClickLisenter(R.id.main, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommentIntentBean bean = new CommentIntentBean();
                                        bean.keyWord = item.title;
                                        bean.checkIn = checkIn.substring(5);
                                        bean.checkOut = checkOut.substring(5);
                                        // belong carries the supplier name here, as in the price
                                        // click below.
                                        bean.url = hotelSupplier.third_link;
                                        bean.belong = hotelSupplier.third_name;
                                        ArrayList<Comment> list = new ArrayList<>();
                                        for (HotelSupplier b : item.Allsupplier) {
                                            Comment c = new Comment();
                                            c.title = b.third_name;
                                            c.third_url = b.third_link;
                                            list.add(c);
                                        }
                                        Intent intent = new Intent(mContext, HotelWebViewActivity.class);
                                        intent.putExtra("detailBean", bean);
                                        intent.putExtra("supplierList", list);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                        // Expanding hides the collapsed hint and shows the supplier list in its
                        // place.
                        holder.setViewClickLisenter(R.id.rl_other_price, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ll_other_preferential.setVisibility(View.GONE);
                                rcy_other_price.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    case 2:
                        // Banner setup runs on each bind with auto play off and the row's pictures
                        // loaded through HotelImageLoader.
                        Banner banner = (Banner) holder.getView(R.id.banner);
                        banner.setBannerStyle(0);
                        banner.setImageLoader(new HotelImageLoader());
                        banner.setImages(item.pics);
                        banner.setBannerAnimation(Transformer.Accordion);
                        banner.isAutoPlay(false);
                        banner.setIndicatorGravity(7);
                        banner.start();
                        if (item.is_getPrice == 1) {
                            if (item.min_price.equals("满房")) {
                                holder.setTextandColorandSize(R.id.tv_discount_price, "暂无空房", "#CCCCCC", 11);
                                holder.setViewsVisable(R.id.tv_discount_price, true);
                                holder.setViewsVisable(R.id.tv_mark, false);
                                holder.setViewsVisable(R.id.tv_price_hint, false);
                                holder.setViewsVisable(R.id.tv_reserve_now, false);
                                holder.setViewsVisable(R.id.tv_third_name, false);
                                holder.setViewsVisable(R.id.img_third, false);
                                holder.setViewsVisable(R.id.ll_third_supplier, false);
                                holder.setViewsVisable(R.id.gi_load_price, false);
                            } else {
                                holder.setTextandColorandSize(R.id.tv_discount_price, item.min_price, "#E65817", 17);
                                holder.setText(R.id.tv_third_name, item.small_third_name);
                                holder.setImageByUrl(R.id.img_third, item.small_hotel_pic_round);
                                holder.setViewsVisable(R.id.tv_discount_price, true);
                                holder.setViewsVisable(R.id.tv_mark, true);
                                holder.setViewsVisable(R.id.tv_price_hint, true);
                                holder.setViewsVisable(R.id.tv_reserve_now, true);
                                holder.setViewsVisable(R.id.tv_third_name, true);
                                holder.setViewsVisable(R.id.img_third, true);
                                holder.setViewsVisable(R.id.ll_third_supplier, true);
                                holder.setViewsVisable(R.id.gi_load_price, false);
                            }
                        } else {
                            holder.setViewsVisable(R.id.tv_discount_price, false);
                            holder.setViewsVisable(R.id.tv_mark, false);
                            holder.setViewsVisable(R.id.tv_reserve_now, false);
                            holder.setViewsVisable(R.id.tv_price_hint, false);
                            holder.setViewsVisable(R.id.tv_ori_price, false);
                            holder.setViewsVisable(R.id.gi_load_price, true);
                            holder.setViewsVisable(R.id.tv_third_name, false);
                            holder.setViewsVisable(R.id.img_third, false);
                        }
                        break;
                }
                // The pinned hotel from the search_type 5 lookup gets hotel_list_item_bg. Every
                // other row is set back to the normal shape, because holders are reused.
                if (isNeedAdd && hotelInfo.id.equals(item.id)) {
                    holder.setViewBG(R.id.main, R.drawable.hotel_list_item_bg);
                } else {
                    holder.setViewBG(R.id.main, R.drawable.shape_bg_corners);
                }
//                酒店星级加上一行星星
                LinearLayout ll_star_container = (LinearLayout) holder.getView(R.id.ll_star_container);
                // The star text maps to a count: 豪华 5, 高档 4, 舒适 3, 经济 2. Any other text leaves the
                // container as it is.
                switch (item.star) {
                    case "豪华":
                        setStar(5, ll_star_container);
                        break;
                    case "高档":
                        setStar(4, ll_star_container);
                        break;
                    case "舒适":
                        setStar(3, ll_star_container);
                        break;
                    case "经济":
                        setStar(2, ll_star_container);
                        break;
                }
                // distance is parsed as a double and shown with two decimals, so "1.236" becomes
                // "1.24km".
                holder.setText(R.id.tv_distent, String.format("%.2f", Double.valueOf(item.distance)) + "km");
                // Outside "cn", the English name is added in brackets when it is present and
                // differs from the title.
                if (item.ename != null && !item.belong.equals("cn") && !item.title.equals(item.ename) && !item.ename.equals(""))
                    holder.setText(R.id.tv_name, item.title + "(" + item.ename + ")");
                else
                    holder.setText(R.id.tv_name, item.title);
                // position_distance is formatted the same way; without a position name, the
                // no-landmark text is shown.
                if (item.position_name != null && !item.position_name.equals("") && item.position_distance != null)
                    holder.setText(R.id.tv_position, "距离" + item.position_name + String.format("%.2f", Double.parseDouble(item.position_distance)) + "km");
                else
                    holder.setText(R.id.tv_position, "暂无地标信息");
                // A score of 0 shows the grey no-score badge. Otherwise the badge colour follows
                // the text 极好, 好, 一般 or 差, and the badge shows the text joined to the score, so 好
                // and "4.5" give "好4.5".
                if (Float.parseFloat(item.fake_comment_score) != 0) {
                    if (item.fake_comment.equals("极好")) {
                        holder.setViewBG(R.id.tv_comment, R.drawable.shape_comment_1);
                    } else if (item.fake_comment.equals("好")) {
                        holder.setViewBG(R.id.tv_comment, R.drawable.shape_comment_2);
                    } else if (item.fake_comment.equals("一般")) {
                        holder.setViewBG(R.id.tv_comment, R.drawable.shape_comment_3);
                    } else if (item.fake_comment.equals("差")) {
                        holder.setViewBG(R.id.tv_comment, R.drawable.shape_comment_4);
                    }
                    holder.setTextandColor(R.id.tv_comment, item.fake_comment + item.fake_comment_score, "#FFFFFF");
                } else {
                    holder.setViewBG(R.id.tv_comment, R.drawable.shape_comment_5);
                    holder.setTextandColor(R.id.tv_comment, "暂无评分", "#FFFFFF");
                }
                holder.setText(R.id.tv_comment_num, " " + item.fake_comment_num + "条点评");
                // The collect icon has large and small variants, chosen by the Switch state, and
                // filled or empty variants, chosen by is_collect.
                if (item.is_collect == 0 && switchs.isChecked()) {
                    holder.setImageResource(R.id.collect_pic, R.drawable.list_collect_big);
                } else if (item.is_collect == 0 && !switchs.isChecked()) {
                    holder.setImageResource(R.id.collect_pic, R.drawable.list_collect);
                } else if (item.is_collect == 1 && switchs.isChecked()) {
                    holder.setImageResource(R.id.collect_pic, R.drawable.list_collected_big);
                } else if (item.is_collect == 1 && !switchs.isChecked()) {
                    holder.setImageResource(R.id.collect_pic, R.drawable.list_collected);
                }
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                holder.setViewClickLisenter(R.id.collect_pic, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a stored login, the tap opens LoginActivity instead of changing
                        // the favourite.
                        if (mApp.getBeanPrefernce("LOHAS.USERLOGIN") == null) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.act_bottom_in, R.anim.act_tm2);
                        } else {
                            if (item.is_collect == 0) {
                                // Adding a favourite: on code "200", a refresh broadcast goes out
                                // and the row is marked collected. The icon then shrinks for 300
                                // ms and is swapped to the filled image in onAnimationEnd, without
                                // redrawing the adapter.
                                new api(mContext).addCollect("1", token, item.belong, item.id, checkIn, checkOut, item.min_price, new RxStringCallback() {
                                    @Override
                                    public void onNext(Object tag, String response) {
                                        Gson gson = new Gson();
                                        respon result = gson.fromJson(response, new TypeToken<respon>() {
                                        }.getType());
                                        if (result.code.equals("200")) {
                                            Intent intent = new Intent();
                                            intent.setAction("com.lh_tavel.lohas.collect_hotel_refresh");
                                            sendBroadcast(intent);
                                            // position is the bind position captured when this row
                                            // was bound.
                                            hotel_list.get(position).is_collect = 1;
                                            //实例化一个缩放动画对象
                                            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f);
                                            scaleAnimation.setDuration(300);
                                            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    if (switchs.isChecked())
                                                        holder.setImageResource(R.id.collect_pic, R.drawable.list_collected_big);
                                                    else
                                                        holder.setImageResource(R.id.collect_pic, R.drawable.list_collected);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }
                                            });
                                            holder.getView(R.id.collect_pic).startAnimation(scaleAnimation);
                                        }
                                    }

                                    @Override
                                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                                    }

                                    @Override
                                    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                                    }
                                });
                            } else {
                                // Removing a favourite: on code "200", the row is cleared, the
                                // whole adapter is redrawn, and the same refresh broadcast is
                                // sent.
                                new api(mContext).collectDel(token, item.id, new RxStringCallback() {
                                    @Override
                                    public void onNext(Object tag, String response) {
                                        Gson gson = new Gson();
                                        respon result = gson.fromJson(response, new TypeToken<respon>() {
                                        }.getType());
                                        if (result.code.equals("200")) {
                                            hotel_list.get(position).is_collect = 0;
                                            switchAdapter.notifyDataSetChanged();
                                            Intent intent = new Intent();
                                            intent.setAction("com.lh_tavel.lohas.collect_hotel_refresh");
                                            sendBroadcast(intent);
                                        }
                                    }

                                    @Override
                                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                                    }

                                    @Override
                                    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                                    }
                                });
                            }
                        }
                    }
                });
                holder.setViewClickLisenter(R.id.ll_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The price area opens the cheapest supplier's link, min_price_url, in the
                        // web view with all suppliers listed. A full hotel only shows a message.
                        if (!item.min_price.equals("满房")) {
                            ArrayList<Comment> list = new ArrayList<>();
                            for (HotelSupplier b : item.Allsupplier) {
                                Comment c = new Comment();
                                c.title = b.third_name;
                                c.third_url = b.third_link;
                                list.add(c);
                            }
//                            detailIntentBean
                            CommentIntentBean bean = new CommentIntentBean();
                            bean.keyWord = item.title;
                            bean.checkIn = checkIn.substring(5);
                            bean.checkOut = checkOut.substring(5);
                            bean.url = item.min_price_url;
                            bean.belong = item.small_third_name;
                            Intent intent = new Intent(mContext, HotelWebViewActivity.class);
                            intent.putExtra("detailBean", bean);
                            intent.putExtra("supplierList", list);
                            startActivity(intent);
                        } else
                            showMessage("酒店已经满房");
                    }
                });
                // Tapping the row opens the detail screen with a shared-element transition on the
                // name view, keyed "TRANSITIONTITLE". The banner click below sends the same data.
                holder.setViewClickLisenter(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, HotelDetailActivity.class);
                        CommentIntentBean bean = new CommentIntentBean();
                        bean.belong = item.belong;
                        bean.id = item.id;
                        bean.min_price = item.min_price;
                        bean.checkIn = checkIn;
                        bean.checkOut = checkOut;
                        bean.keyWord = item.title;
                        bean.fake_comment = item.fake_comment;
                        bean.fake_comment_num = item.fake_comment_num;
                        bean.fake_comment_score = item.fake_comment_score;
                        intent.putExtra("detail", bean);
                        intent.putExtra("star", item.star);
                        mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(((Activity) mContext), new Pair<View, String>(tv_name, "TRANSITIONTITLE")).toBundle());
                    }
                });
                holder.setBannerClickLisenter(R.id.banner, new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Intent intent = new Intent(mContext, HotelDetailActivity.class);
                        CommentIntentBean bean = new CommentIntentBean();
                        bean.belong = item.belong;
                        bean.id = item.id;
                        bean.min_price = item.min_price;
                        bean.checkIn = checkIn;
                        bean.checkOut = checkOut;
                        bean.keyWord = item.title;
                        bean.fake_comment = item.fake_comment;
                        bean.fake_comment_num = item.fake_comment_num;
                        bean.fake_comment_score = item.fake_comment_score;
                        intent.putExtra("detail", bean);
                        intent.putExtra("star", item.star);
                        mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(((Activity) mContext), new Pair<View, String>(tv_name, "TRANSITIONTITLE")).toBundle());
                    }
                });
            }

            @Override
            public void setAnimation(final View viewToAnimate, int position) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv_swipe.getLayoutManager();
                // Cast into a linear layout manager
                //we want this in order to know how many items are on a screen
                int currentFirstItem = layoutManager.findFirstVisibleItemPosition();
                //First visible item
                int currentLastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                //Last Visible item
                if (currentLastItem > currentFirstItem) {
                    int currentPositionOfViewHolder;
                    currentPositionOfViewHolder = tempPisition;
                }
            }
        };
        // Load-more raises page before the request. onError and onCancel lower it again, so a
        // retry asks for the same page.
        mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                actionType = LOADMORE;
                reGetHotelList();
            }
        };
        // The footer view and load-more listener are attached on the first call only. In the empty
        // case, the empty image shows and the list is marked empty with nothing more to load.
        // Otherwise the footer text shows the passed total, and has_more decides whether load-more
        // stays on.
        if (first) {
            DefineLoadMoreView loadMoreView = new DefineLoadMoreView(this);
            rv_swipe.addFooterView(loadMoreView); // 添加为Footer。
            rv_swipe.setLoadMoreView(loadMoreView); // 设置LoadMoreView更新监听。
            rv_swipe.setLoadMoreListener(mLoadMoreListener); // 加载更多的监听。
            if (is_empty) {
                footGone();
                img_list_empty.setVisibility(View.VISIBLE);
                rv_swipe.loadMoreFinish(true, false);
            } else {
                footVisable(true, "筛选结果 共 " + total + " 家酒店");
                rv_swipe.loadMoreFinish(false, has_more);
            }
            first = false;
        }
        // The adapter is set last, after the footer and listener, so the rows in hotel_list are
        // displayed through it.
        rv_swipe.setAutoLoadMore(true);
        rv_swipe.setAdapter(switchAdapter);
    }

    /**
     * Empties the container and adds size star icons, so rebinding a reused row does not stack
     * stars.
     */
    private void setStar(int size, LinearLayout ll_star_container) {
        ll_star_container.removeAllViews();
        for (int i = 0; i < size; i++) {
            View view = View.inflate(mContext, R.layout.item_stars, null);
            ImageView img_star = (ImageView) view.findViewById(R.id.img_star);
            img_star.setImageResource(R.drawable.star);
            ll_star_container.addView(view);
        }
    }

    /**
     * Clears the seven filter strings sent with list requests. order_type and the dropdown
     * selections keep their values.
     */
    private void resetFilter() {
//        筛选
//    评分
        sore_type = "";
//    价格
        price_type = "";
//    星级
        star_type = "";
//    主题
        theme_type = "";
//    设备
        device_type = "";
//   位置
        position_type = "";
//    品牌
        brand_type = "";
    }

    /**
     * Shares the DafultMessageEvent type with backMessageEvent. EventBus delivers each such event
     * to both methods, and each acts only on its own tags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(DafultMessageEvent event) {
        switch (event.TAG) {
            case "LoginActivity":
                // Reads the stored login again to pick up the new token.
                userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
                token = userBean.token;
                break;
            case "CalendarActivity":
// 设置信息
                checkIn = event.checkin;
                checkOut = event.checkout;
                tv_date.setText(checkIn.substring(5).replace("-", ".") + "-" + checkOut.substring(5).replace("-", "."));
                page = 1;
                actionType = INIT;
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    //    从搜索页返回时重新获取数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backMessageEvent(DafultMessageEvent event) {
        // Delivered on the main thread, where the price answers use price_list. The keyword text
        // and the reload are handed to uiHandler as message 2 or 3.
        Message message = uiHandler.obtainMessage();
        switch (event.TAG) {
            case "ContentSearchActivity":
//                清除数据
                price_list.clear();
                // A new search unpins the hotel, unless the new search is itself a single-hotel
                // lookup; in that case hoteMessageCallBack pins a fresh one.
                if (event.search_type != 5)
                    isNeedAdd = false;
                belong = event.belong;
                keyword = event.message;
                search_type = event.search_type;
                attach_id = event.attach_id;
                city_id = event.city_id;
                resetFilter();
                message.obj = keyword;
                message.what = 2;
                // SaveThread writes the search into the LOHAS.NEW_SEARCH_KEYWORD history on its
                // own thread, not on the main thread.
                SaveThread thread = new SaveThread(mApp, keyword, belong, attach_id, search_type, city_id);
                thread.start();
                // When belong is "cn", the search city is looked up, and cityLinkCallBack
                // broadcasts it as a city change.
                if (belong.equals("cn")) {
                    new apiPicket(mContext).CityLink("0", city_id, cityLinkCallBack);
                }
                // The message is sent last. uiHandler then sets the label and reloads the list and
                // conditions on a later pass of the main loop.
                uiHandler.sendMessage(message);
                break;
            // Second search tag with no keyword, so message 3 shows the nearby label; city_id is
            // not changed here.
            case "ContentSearchActivity2":
//                清除数据
                isNeedAdd = false;
                price_list.clear();
                belong = event.belong;
                keyword = "";
                search_type = event.search_type;
                attach_id = event.attach_id;
                message.what = 3;
                resetFilter();
                uiHandler.sendMessage(message);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void filterMessageEvent(FilterMessage event) {
        switch (event.TAG) {
            // Only events tagged "HotelListActivity" are taken, the same tag conditionCallBack
            // writes into filterBean.id. device_type is not touched by this event, and filterBean
            // is replaced by the bean the event carries.
            case "HotelListActivity":
//                更新筛选条件
                sore_type = event.scorePostion;//    评分
                price_type = event.pricePostion;// 价格
                star_type = event.starPostion;//    星级
                theme_type = event.themePostion;//    主题
                position_type = event.position;//   位置
                brand_type = event.brand;
                filterBean = event.bean;
                page = 1;
                actionType = INIT;
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
                break;
        }
    }

    /**
     * Sends one list request built from the current fields. The reply goes to hotelistCallBack,
     * except for search_type 5, whose reply goes to hoteMessageCallBack.
     */
    private void reGetHotelList() {
//        进入页面时需要加载推荐和收索
        if (isNeedAdd && hotelInfo != null)
            hotel_id = hotelInfo.id;
        else
            hotel_id = "0";
        // For search types 1, 2 and 3, attach_id goes into the first, second or third of the three
        // id arguments, and the other two are 0. search_type 4 uses the first slot and the pinned
        // hotel's coordinates only when a hotel is pinned.
        if (search_type == 1) {
            new api(mContext).getHotelList(checkIn, checkOut, belong, count, page, keyword, order_type, lat, lng, sore_type, price_type, star_type, theme_type, device_type, position_type, "0", search_type, attach_id, 0, 0, brand_type, token, hotel_id, is_residence, hotelistCallBack);
        } else if (search_type == 2) {
            new api(mContext).getHotelList(checkIn, checkOut, belong, count, page, keyword, order_type, lat, lng, sore_type, price_type, star_type, theme_type, device_type, position_type, "0", search_type, 0, attach_id, 0, brand_type, token, hotel_id, is_residence, hotelistCallBack);
        } else if (search_type == 3) {
            new api(mContext).getHotelList(checkIn, checkOut, belong, count, page, keyword, order_type, lat, lng, sore_type, price_type, star_type, theme_type, device_type, position_type, "0", search_type, 0, 0, attach_id, brand_type, token, hotel_id, is_residence, hotelistCallBack);
        } else if (search_type == 4) {
            if (isNeedAdd && hotelInfo != null)
                new api(mContext).getHotelList(checkIn, checkOut, belong, count, page, keyword, order_type, lat, lng, hotelInfo.lat, hotelInfo.lng, sore_type, price_type, star_type, theme_type, device_type, position_type, "0", search_type, attach_id, 0, 0, brand_type, token, hotel_id, is_residence, hotelistCallBack);
            else
                new api(mContext).getHotelList(checkIn, checkOut, belong, count, page, keyword, order_type, lat, lng, sore_type, price_type, star_type, theme_type, device_type, position_type, "0", search_type, 0, 0, 0, brand_type, token, hotel_id, is_residence, hotelistCallBack);
        } else if (search_type == 5) {
            // Type 5 first looks up one hotel by attach_id; hoteMessageCallBack then switches to
            // type 4 and asks for the list.
            new api(mContext).getHotelMessage(token, belong, attach_id, lat, lng, hoteMessageCallBack);
        } else {
//            一般搜索 search_type=alboutother
            new api(mContext).getHotelList(checkIn, checkOut, belong, count, page, keyword, order_type, lat, lng, sore_type, price_type, star_type, theme_type, device_type, position_type, "0", 0, 0, 0, 0, brand_type, token, hotel_id, is_residence, hotelistCallBack);
        }
    }

    /**
     * Places attach_id in the same id slots as reGetHotelList. Type 4 sends the stored LOHAS.CITY
     * preference in place of the keyword, with search type 0. Type 5 and any other value fall to
     * the last call, with the keyword and the raw search_type.
     */
    private void reGetConditionsList() {
        if (search_type == 1)
            new api(mContext).getConditions(belong, keyword, attach_id, 0, 0, search_type, conditionCallBack);
        else if (search_type == 2)
            new api(mContext).getConditions(belong, keyword, 0, attach_id, 0, search_type, conditionCallBack);
        else if (search_type == 3)
            new api(mContext).getConditions(belong, keyword, 0, 0, attach_id, search_type, conditionCallBack);
        else if (search_type == 4)
            new api(mContext).getConditions(belong, mApp.getPreference("LOHAS.CITY"), 0, 0, 0, 0, conditionCallBack);
        else
            new api(mContext).getConditions(belong, keyword, 0, 0, 0, search_type, conditionCallBack);
    }

    //    获取筛选条件数据
    private RxResultCallback<HotelFilterBean> conditionCallBack = new RxResultCallback<HotelFilterBean>() {
        @Override
        public void onNext(Object tag, int code, String message, HotelFilterBean bean) {
            // The id written here is the tag filterMessageEvent accepts. Any other code clears
            // filterBean, which blocks the filter button and the dropdowns.
            if (code == 200) {
                filterBean = bean;
                filterBean.id = "HotelListActivity";
            } else {
                filterBean = null;
            }
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }


    };
    //    获取列表
    private RxResultCallback<HotelListBean> hotelistCallBack = new RxResultCallback<HotelListBean>() {
        @Override
        public void onNext(Object tag, int code, String message, HotelListBean bean) {
            // Runs for any reply code. It clears the loading state and the empty image, then
            // handles the body by actionType. Codes other than 200, 101 and 401 on INIT leave the
            // list unchanged.
            dismissViewLoad();
            isLoadDate = false;
            img_list_empty.setVisibility(View.GONE);
            for (int i = 0; i < rg_group.getChildCount(); i++) {
                (rg_group.getChildAt(i)).setEnabled(true);
            }
            switch (actionType) {
                case INIT:
                    switch (code) {
                        case 200:
                            // On a fresh list, the old adapter is dropped and hotel_list emptied,
                            // so initXrv builds a new adapter over the new rows only. The pinned
                            // hotel, if any, goes first.
                            if (switchAdapter != null) {
                                switchAdapter = null;
                                hotel_list.clear();
                            }
                            if (hotelInfo != null && isNeedAdd)
                                hotel_list.add(hotelInfo);
                            hotel_list.addAll(bean.hotel_list);
                            is_empty = false;
                            initXrv();
                            // Load-more stays on while fewer rows are held than total_count: 10
                            // rows of 37 keeps it on, and 37 of 37 turns it off.
                            if (hotel_list.size() < bean.total_count)
                                rv_swipe.loadMoreFinish(false, true);
                            else
                                rv_swipe.loadMoreFinish(false, false);
                            footVisable(true, "筛选结果 共" + bean.total_count + "家酒店");
                            break;
                        // Codes 101 and 401 both show the empty state. Before any adapter exists,
                        // one is created over the empty list; otherwise the list is cleared and
                        // redrawn.
                        case 101:
                        case 401:
                            if (switchAdapter == null) {
                                initXrv();
                                rv_swipe.loadMoreFinish(true, true);
                            } else {
                                hotel_list.clear();
                                switchAdapter.notifyDataSetChanged();
                                rv_swipe.loadMoreFinish(true, false);
                            }
                            img_list_empty.setVisibility(View.VISIBLE);
                            footGone();
                            break;
                    }
                    break;
                case LOADMORE:
                    // Appends the next page. Load-more turns off once the row count equals
                    // total_count: pages of 10, 10 and 5 rows with a total of 25 stop after the
                    // third.
                    hotel_list.addAll(bean.hotel_list);
                    switchAdapter.notifyDataSetChanged();
                    if (hotel_list.size() == bean.total_count) {
                        rv_swipe.loadMoreFinish(false, false);
                    } else {
                        rv_swipe.loadMoreFinish(false, true);
                    }
                    break;
            }
            // actionType goes back to finish. getListPrice then requests prices only for the rows
            // of the page just received.
            actionType = finish;
            getListPrice(hotel_list);
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            // A failed load-more lowers page, so the next scroll asks for the same page again: 3
            // drops to 2, then goes back to 3 on the retry.
            if (actionType == LOADMORE)
                page--;
            if (actionType == INIT) {
                // A failed first-page load empties hotel_list, and the rows shown go with it.
                hotel_list.clear();
                if (switchAdapter != null)
                    switchAdapter.notifyDataSetChanged();
            }
            for (int i = 0; i < rg_group.getChildCount(); i++) {
                (rg_group.getChildAt(i)).setEnabled(true);
            }
            // Marks the list as non-empty with more to load once an adapter exists.
            if (switchAdapter != null) {
                rv_swipe.loadMoreFinish(false, true);
            }
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            // A cancel undoes a load-more page step like onError does, but it leaves the rows as
            // they are.
            dismissViewLoad();
            if (actionType == LOADMORE)
                page--;
            for (int i = 0; i < rg_group.getChildCount(); i++) {
                (rg_group.getChildAt(i)).setEnabled(true);
            }
        }
    };
    //    获取单个酒店信息
    private RxResultCallback<HotelListBean.SimpleHotelBean> hoteMessageCallBack = new RxResultCallback<HotelListBean.SimpleHotelBean>() {
        @Override
        public void onNext(Object tag, int code, String message, HotelListBean.SimpleHotelBean bean) {
            // A found hotel becomes the pinned row. The search switches to type 4 with attach_id
            // set to the hotel's city_id. The list is requested with the hotel's coordinates and
            // hotel_id, and the conditions with the city id in the first slot and search type 1.
            if (code == 200) {
                hotelInfo = bean;
                search_type = 4;
                attach_id = hotelInfo.city_id;
                hotel_id = hotelInfo.id;
                isNeedAdd = true;
                new api(mContext).getHotelList(checkIn, checkOut, belong, count, page, keyword, order_type, lat, lng, bean.lat, bean.lng, sore_type, price_type, star_type, theme_type, device_type, position_type, "0", search_type, attach_id, 0, 0, brand_type, token, hotel_id, is_residence, hotelistCallBack);
                new api(mContext).getConditions(belong, keyword, bean.city_id, 0, 0, 1, conditionCallBack);
            } else {
                // Any non-200 code is handled as a failure, which closes the loading view and
                // shows the empty state.
                onError(tag, null);
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            if (switchAdapter == null) {
                // Same empty state as a 101 or 401 list reply, except that load-more is marked as
                // having more.
                initXrv();
                rv_swipe.loadMoreFinish(true, true);
            } else {
                hotel_list.clear();
                switchAdapter.notifyDataSetChanged();
                rv_swipe.loadMoreFinish(true, true);
            }
            img_list_empty.setVisibility(View.VISIBLE);
            footGone();
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

    };
    //    获取密价
    private RxStringCallback listPriceCallBack = new RxStringCallback() {
        // Parses a JSON object that holds a page number and a data array. Each element becomes a
        // MapPrice tagged with that page and appended to price_list. MyThread then matches the
        // whole of price_list to the rows.
        @Override
        public void onNext(Object tag, String response) {
            // Any JSON or parse error ends the loop silently. Entries added before the error stay
            // in price_list, but they are not matched to the rows.
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    int page = object.getInt("page");
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        MapPrice bean = new MapPrice();
                        bean.Othersupplier = new ArrayList<>();
                        bean.Allsupplier = new ArrayList<>();
                        Gson gson = new Gson();
                        ArrayList<HotelSupplier> Allsupplier = gson.fromJson(obj.getString("Allsupplier"), new TypeToken<ArrayList<HotelSupplier>>() {
                        }.getType());
                        // Othersupplier keeps suppliers that have a non-empty third_id other than
                        // small_third_id and an average other than "满房"; Allsupplier keeps every
                        // supplier in reply order. Suppliers A (the cheapest), B, and C marked
                        // "满房" give Othersupplier [B] and Allsupplier [A, B, C].
                        for (int b = 0; b < Allsupplier.size(); b++) {
                            if (Allsupplier.get(b).third_id != null  //验证数据正确性
                                    && !Allsupplier.get(b).third_id.equals("") //验证数据正确性
                                    && !Allsupplier.get(b).third_id.equals(obj.getString("small_third_id"))  //排除已有数据
                                    && !Allsupplier.get(b).average.equals("满房")) {//排除满房的供应商
                                bean.Othersupplier.add(Allsupplier.get(b));
                            }
//            赋值全部供应商数据
                            bean.Allsupplier.add(Allsupplier.get(b));
                        }
                        bean.hotelID = obj.getString("hotelID");
                        // The link, name and pictures of the cheapest supplier are copied only
                        // when smallprice is not "满房". Otherwise they stay null, and MyThread
                        // keeps the row's earlier values for them.
                        if (!obj.getString("smallprice").equals("满房") && obj.getString("small_hotel_link") != null) {
                            bean.small_hotel_link = obj.getString("small_hotel_link");
                            bean.small_third_name = obj.getString("small_third_name");
                            bean.small_hotel_pic = obj.getString("small_hotel_pic");
                            bean.small_hotel_pic_round = obj.getString("small_hotel_pic_round");
                        }
                        // An empty smallprice, discount or maxprice falls back to "0", "0.0" or
                        // "0".
                        if (obj.getString("smallprice") == null || obj.getString("smallprice").equals(""))
                            bean.smallprice = "0";
                        else
                            bean.smallprice = obj.getString("smallprice");

                        if (obj.getString("discount") == null || obj.getString("discount").equals(""))
                            bean.discount = "0.0";
                        else
                            bean.discount = obj.getString("discount");

                        if (obj.getString("maxprice") == null || obj.getString("maxprice").equals(""))
                            bean.maxprice = "0";
                        else
                            bean.maxprice = obj.getString("maxprice");

                        // page comes from the reply, not from the field of the same name, so
                        // MyThread searches from the first row of that page.
                        bean.page = page;
                        price_list.add(bean);
                    }
//            匹配价格数据与列表数据
                    // Matching runs here on the main thread, where the list is changed; the list is
                    // redrawn only when uiHandler gets message 4.
                    new MyThread().run();
                } catch (Exception e) {
                }
            }
        }

        // When prices cannot be fetched, every row is marked as priced. gi_load_price then gives
        // way to whatever price fields the rows already hold.
        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            for (int i = 0; i < hotel_list.size(); i++) {
                hotel_list.get(i).is_getPrice = 1;
            }
            switchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

    };
    //    更新首页城市的历史数据
    private RxResultCallback<LinkRecord> cityLinkCallBack = new RxResultCallback<LinkRecord>() {
        // Sends the city id and name as a city_change broadcast when a record comes back; the
        // reply code is not checked.
        @Override
        public void onNext(Object tag, int code, String message, LinkRecord bean) {
            if (bean != null) {
                Intent intent = new Intent();
                intent.putExtra("cityId", bean.cityid);
                intent.putExtra("cityName", bean.name);
                intent.setAction("com.lh_tavel.lohas.city_change");
                sendBroadcast(intent);
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

    };

    //    广播：收藏状态变化
    public class MyReceiver extends BroadcastReceiver {
        /**
         * collectId is matched against row ids, and a missing isCollected extra counts as
         * collected.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String collectId = intent.getStringExtra("collectId");
            boolean isCollected = intent.getBooleanExtra("isCollected", true);
            changeCollectState(collectId, isCollected);
        }
    }

    /**
     * Updates the first row whose id equals collectId, then redraws. When no row matches, the list
     * is unchanged but the redraw still happens.
     */
    public void changeCollectState(String collectId, boolean isCollected) {
        for (HotelListBean.SimpleHotelBean item : hotel_list) {
            if (item.id.equals(collectId)) {
                if (isCollected)
                    item.is_collect = 1;
                else
                    item.is_collect = 0;
                break;
            }
        }
        if (switchAdapter != null)
            switchAdapter.notifyDataSetChanged();
    }

    /**
     * 匹配价格数据与列表数据
     */
    public class MyThread implements Runnable {
        /**
         * Runs on the main thread and copies prices from price_list into the matching rows of
         * hotel_list. i and j are fields so the check after the loops can read the final j.
         */
        int i, j;

        /**
         * For each price entry, searches hotel_list from that entry's page start (index 10 for
         * page 2) and copies the entry into the first row with the same id. The break ends that
         * row search, so each entry fills at most one row.
         */
        @Override
        public void run() {
            for (j = 0; j < price_list.size(); j++) {
                int start = (price_list.get(j).page - 1) * 10;
                for (i = start; i < hotel_list.size(); i++) {
                    if (price_list.get(j).hotelID.equals(hotel_list.get(i).id)) {
//                        查询到    adapter做判断
                        hotel_list.get(i).is_getPrice = 1;
//                            最低价供应商
                        if (price_list.get(j).small_hotel_link != null && price_list.get(j).small_third_name != null) {
                            hotel_list.get(i).min_price_url = price_list.get(j).small_hotel_link;
                            hotel_list.get(i).small_third_name = price_list.get(j).small_third_name;
                        }
                        if (price_list.get(j).small_hotel_pic != null)
                            hotel_list.get(i).third_image = price_list.get(j).small_hotel_pic;
                        if (price_list.get(j).small_hotel_pic_round != null)
                            hotel_list.get(i).small_hotel_pic_round = price_list.get(j).small_hotel_pic_round;
//                            最低价
                        if (price_list.get(j).smallprice != null)
                            hotel_list.get(i).min_price = price_list.get(j).smallprice;
//                            最贵
                        if (price_list.get(j).maxprice != null)
                            hotel_list.get(i).max_price = price_list.get(j).maxprice;
//                            折扣
                        hotel_list.get(i).rate = price_list.get(j).discount;
//                            除去价格最便宜的供应商数据
                        hotel_list.get(i).Othersupplier = new ArrayList<>();
                        hotel_list.get(i).Othersupplier.addAll(price_list.get(j).Othersupplier);
//                            全部供应商数据
                        hotel_list.get(i).Allsupplier = new ArrayList<>();
                        hotel_list.get(i).Allsupplier.addAll(price_list.get(j).Allsupplier);
                        break;
                    }
                }
            }
            // When the outer loop finishes, j equals price_list.size(), so message 4 is queued and
            // uiHandler redraws the rows after this method returns.
            if (j == price_list.size()) {
                Message message = new Message();
                message.what = 4;
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Writes one search history record through mApp.setListPrefernce on its own thread. The
     * three-argument constructor leaves id, type and cityId at 0.
     */
    private static class SaveThread extends Thread {
        private boolean mRunning = false;
        private String keyWord;
        private String belong;
        private MainApplication mApp;
        private int id;
        private int type;
        private int cityId;

        public SaveThread(MainApplication mApp, String keyWord, String belong) {
            this.keyWord = keyWord;
            this.belong = belong;
            this.mApp = mApp;
        }

        public SaveThread(MainApplication mApp, String keyWord, String belong, int id, int type, int cityId) {
            this.keyWord = keyWord;
            this.belong = belong;
            this.mApp = mApp;
            this.id = id;
            this.type = type;
            this.cityId = cityId;
        }

        @Override
        public void run() {
            mRunning = true;
            mApp.setListPrefernce("LOHAS.NEW_SEARCH_KEYWORD", keyWord, belong, id, type, cityId);
        }

        public void close() {
            mRunning = false;
        }
    }

    /**
     * Unregistering pairs with the registrations in onCreate. Dropping pending uiHandler messages
     * keeps a queued reload or redraw from running after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //       unregisterReceiver
        unregisterReceiver(receiver);
        //       清空所有待处理的消息
        uiHandler.removeCallbacksAndMessages(null);
    }

    //    弹出框
    private void initLandMarkPopWindow(View v, ArrayList<Comment> list) {
        // Builds and shows a single-choice landmark list below the header v. The choice lives in
        // the items' check flags and in landMarkPopSelect and landMarkPopSelectPosition, which
        // outlive the window, so reopening shows the last choice while filterBean is unchanged.
        View popView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_list, null, false);
        // The last argument makes the window focusable, so it takes focus while shown.
        landMarkpopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        Point outSize = new Point();
        d.getSize(outSize);
        // Half the display height, so a 1920 px tall display gives a 960 px window.
        landMarkpopWindow.setHeight(outSize.y / 2);
        ListView listView = (ListView) popView.findViewById(R.id.lv_item);
        TextView tv_clear = (TextView) popView.findViewById(R.id.tv_clear);
        TextView tv_confirm = (TextView) popView.findViewById(R.id.tv_confirm);
        CommonAdapter adapter = new CommonAdapter<Comment>(mContext, list, R.layout.item_position_filter) {
            @Override
            public void convert(ViewHolder holder, Comment item, int position) {
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                holder.setText(R.id.tv_title, item.title);
                holder.setImageUrl(R.id.img_pic, item.picture);
                if (item.check) {
                    holder.setViewVisable(R.id.img_tick, true);
                    tv_title.setTextColor(Color.parseColor("#FF8100"));
                } else {
                    holder.setViewVisable(R.id.img_tick, false);
                    tv_title.setTextColor(Color.parseColor("#333333"));
                }
                holder.setViewOnclick(R.id.ll_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single choice, with the row index kept as a string. With nothing chosen,
                        // a tap selects that row, and tapping the chosen row clears it. Tapping
                        // row 5 while row 2 is chosen checks 5, unchecks 2 and stores "5".
                        if (landMarkPopSelectPosition.equals("")) {
//                        直接赋值
                            landMarkPopSelectPosition = position + "";
                            item.check = true;
                        } else {
                            if (!landMarkPopSelectPosition.equals("") && Integer.parseInt(landMarkPopSelectPosition) == position) {
//                                取消选中
                                landMarkPopSelectPosition = "";
                                item.check = false;
                            } else if (!landMarkPopSelectPosition.equals("") && Integer.parseInt(landMarkPopSelectPosition) != position) {
//                                切换选中
                                item.check = true;
                                list.get(Integer.parseInt(landMarkPopSelectPosition)).check = false;
                                landMarkPopSelectPosition = position + "";
                            }
                        }
                        // landMarkPopSelect follows the tapped row: its id when checked, "" when
                        // cleared.
                        if (item.check)
                            landMarkPopSelect = item.id;
                        else
                            landMarkPopSelect = "";
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        //改变透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        landMarkpopWindow.setAnimationStyle(R.style.landmark_pop_animation);
        landMarkpopWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views.
        landMarkpopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;//如果为true则会拦截
            }
        });
        landMarkpopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //在指定View下显示
        landMarkpopWindow.showAsDropDown(v);
// 监听窗口隐藏事件
        landMarkpopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view_landmark.setVisibility(View.INVISIBLE);
                tv_landmark.setTextColor(Color.parseColor("#000000"));
                img_landmark.setImageResource(R.drawable.icon_expand);
                //窗口显示时半透明,隐藏后设置透明度为1
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        // Clear resets only the choice inside the dropdown; position_type keeps its value until
        // confirm.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!landMarkPopSelectPosition.equals("")) {
                        landMarkPopSelect = "";
                        list.get(Integer.parseInt(landMarkPopSelectPosition)).check = false;
                        landMarkPopSelectPosition = "";
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landmark and station choices share position_type, so confirming a landmark first
                // clears any station choice. Parse and index errors in this step are swallowed.
                try {
                    if (!stationPopSelectPosition.equals("")) {
                        stationPopSelect = "";
                        filterBean.position_station.get(Integer.parseInt(stationPopSelectPosition)).check = false;
                        stationPopSelectPosition = "";
                    }
                } catch (Exception e) {
                }
                // position_type gets the landmark id, or "" when none is chosen, and the list
                // reloads from page 1 through message 1.
                position_type = landMarkPopSelect;
                page = 1;
                actionType = INIT;
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
                landMarkpopWindow.dismiss();
            }
        });
    }

    /**
     * Same single-choice dropdown as the landmark one, over filterBean.position_station, with its
     * own selection fields and animation style.
     */
    private void initStationPopWindow(View v, ArrayList<Comment> list) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_list, null, false);
        stationPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        Point outSize = new Point();
        d.getSize(outSize);
        stationPopWindow.setHeight(outSize.y / 2);
        ListView listView = (ListView) popView.findViewById(R.id.lv_item);
        TextView tv_clear = (TextView) popView.findViewById(R.id.tv_clear);
        TextView tv_confirm = (TextView) popView.findViewById(R.id.tv_confirm);
        CommonAdapter adapter = new CommonAdapter<Comment>(mContext, list, R.layout.item_position_filter) {
            @Override
            public void convert(ViewHolder holder, Comment item, int position) {
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                holder.setText(R.id.tv_title, item.title);
                holder.setImageUrl(R.id.img_pic, item.picture);
                if (item.check) {
                    holder.setViewVisable(R.id.img_tick, true);
                    tv_title.setTextColor(Color.parseColor("#FF8100"));
                } else {
                    holder.setViewVisable(R.id.img_tick, false);
                    tv_title.setTextColor(Color.parseColor("#333333"));
                }
                holder.setViewOnclick(R.id.ll_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stationPopSelectPosition.equals("")) {
//                        直接赋值
                            stationPopSelectPosition = position + "";
                            item.check = true;
                        } else {
                            if (!stationPopSelectPosition.equals("") && Integer.parseInt(stationPopSelectPosition) == position) {
//                                取消选中
                                stationPopSelectPosition = "";
                                item.check = false;
                            } else if (!stationPopSelectPosition.equals("") && Integer.parseInt(stationPopSelectPosition) != position) {
//                                切换选中
                                item.check = true;
                                list.get(Integer.parseInt(stationPopSelectPosition)).check = false;
                                stationPopSelectPosition = position + "";
                            }
                        }
                        if (item.check)
                            stationPopSelect = item.id;
                        else
                            stationPopSelect = "";
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        //改变透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        stationPopWindow.setAnimationStyle(R.style.station_pop_animation);
        stationPopWindow.setTouchable(true);
        stationPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;//如果为true则会拦截
            }
        });
        stationPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //在指定View下显示
        stationPopWindow.showAsDropDown(v);
// 监听窗口隐藏事件
        stationPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view_station.setVisibility(View.INVISIBLE);
                tv_station.setTextColor(Color.parseColor("#000000"));
                img_station.setImageResource(R.drawable.icon_expand);
                //窗口显示时半透明,隐藏后设置透明度为1
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!stationPopSelectPosition.equals("")) {
                        stationPopSelect = "";
                        list.get(Integer.parseInt(stationPopSelectPosition)).check = false;
                        stationPopSelectPosition = "";
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Confirming a station clears any landmark choice, since both write
                    // position_type.
                    if (!landMarkPopSelectPosition.equals("")) {
                        landMarkPopSelect = "";
                        filterBean.position_scenery.get(Integer.parseInt(landMarkPopSelectPosition)).check = false;
                        landMarkPopSelectPosition = "";
                    }
                } catch (Exception e) {
                }
                position_type = stationPopSelect;
                page = 1;
                actionType = INIT;
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
                stationPopWindow.dismiss();
            }
        });
    }

    /**
     * Multi-choice star grid, a fifth of the display tall (384 px on a 1920 px display), with the
     * same dimming and dismiss handling as the list dropdowns.
     */
    private void initStarPopWindow(View v, ArrayList<Comment> list) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_grid, null, false);
        starPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        Point outSize = new Point();
        d.getSize(outSize);
        starPopWindow.setHeight(outSize.y / 5);
        HeadGridView gridView = (HeadGridView) popView.findViewById(R.id.gv_star);
        TextView tv_clear = (TextView) popView.findViewById(R.id.tv_clear);
        TextView tv_confirm = (TextView) popView.findViewById(R.id.tv_confirm);
        CommonAdapter adapter = new CommonAdapter<Comment>(mContext, list, R.layout.item_filter) {
            @Override
            public void convert(ViewHolder holder, Comment item, int position) {
                holder.setText(R.id.atv_item, item.title);
                AutoScaleCheckTextView tv_title = (AutoScaleCheckTextView) holder.getView(R.id.atv_item);
                if (item.check) {
                    tv_title.setTextColor(Color.parseColor("#ff7d1f"));
                    tv_title.setBackgroundResource(R.drawable.shape_item_filter_pop);
                } else {
                    tv_title.setTextColor(Color.parseColor("#333333"));
                    tv_title.setBackgroundResource(R.drawable.shape_item_filter);
                }
                holder.setViewOnclick(R.id.atv_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap toggles one item and rebuilds starPopSelect from all checked
                        // items in list order, so ids 3 and 4 give "3,4,".
                        item.check = !item.check;
                        starPopSelect = "";
                        for (Comment b : list) {
                            if (b.check)
                                starPopSelect += b.id + ",";
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
        //改变透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        starPopWindow.setAnimationStyle(R.style.star_pop_animation);
        starPopWindow.setTouchable(true);
        starPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;//如果为true则会拦截
            }
        });
        starPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //在指定View下显示
        starPopWindow.showAsDropDown(v);
// 监听窗口隐藏事件
        starPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view_star.setVisibility(View.INVISIBLE);
                tv_star.setTextColor(Color.parseColor("#000000"));
                img_star.setImageResource(R.drawable.icon_expand);
                //窗口显示时半透明,隐藏后设置透明度为1
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        // Clear unchecks every star item, but star_type keeps its value until confirm.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
//                        清空全部选中
                    starPopSelect = "";
                    for (Comment b : list) {
                        b.check=false;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the trailing comma, so "3,4," becomes "3,4". With nothing checked,
                // star_type becomes "".
                star_type = starPopSelect.length() > 0 ? starPopSelect.substring(0, starPopSelect.length() - 1) : starPopSelect;
                page = 1;
                actionType = INIT;
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
                starPopWindow.dismiss();
            }
        });
    }

    /**
     * Single-choice rating grid over filterBean.fake_comment, with the same tap rules as the
     * landmark list; it is a fifth of the display tall.
     */
    private void initScorePopWindow(View v, ArrayList<Comment> list) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_grid, null, false);
        scorePopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        Point outSize = new Point();
        d.getSize(outSize);
        scorePopWindow.setHeight(outSize.y / 5);
        HeadGridView gridView = (HeadGridView) popView.findViewById(R.id.gv_star);
        TextView tv_clear = (TextView) popView.findViewById(R.id.tv_clear);
        TextView tv_confirm = (TextView) popView.findViewById(R.id.tv_confirm);
        CommonAdapter adapter = new CommonAdapter<Comment>(mContext, list, R.layout.item_filter) {
            @Override
            public void convert(ViewHolder holder, Comment item, int position) {
                holder.setText(R.id.atv_item, item.title);
                AutoScaleCheckTextView tv_title = (AutoScaleCheckTextView) holder.getView(R.id.atv_item);
                if (item.check) {
                    tv_title.setTextColor(Color.parseColor("#ff7d1f"));
                    tv_title.setBackgroundResource(R.drawable.shape_item_filter_pop);
                } else {
                    tv_title.setTextColor(Color.parseColor("#333333"));
                    tv_title.setBackgroundResource(R.drawable.shape_item_filter);
                }
                holder.setViewOnclick(R.id.atv_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (scorePopSelectPosition.equals("")) {
//                        直接赋值
                            scorePopSelectPosition = position + "";
                            item.check = true;
                        } else {
                            if (!scorePopSelectPosition.equals("") && Integer.parseInt(scorePopSelectPosition) == position) {
//                                取消选中
                                scorePopSelectPosition = "";
                                item.check = false;
                            } else if (!scorePopSelectPosition.equals("") && Integer.parseInt(scorePopSelectPosition) != position) {
//                                切换选中
                                item.check = true;
                                list.get(Integer.parseInt(scorePopSelectPosition)).check = false;
                                scorePopSelectPosition = position + "";
                            }
                        }
                        if (item.check)
                            scorePopSelect = item.id;
                        else
                            scorePopSelect = "";
                        notifyDataSetChanged();
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
        //改变透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        scorePopWindow.setAnimationStyle(R.style.score_pop_animation);
        scorePopWindow.setTouchable(true);
        scorePopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;//如果为true则会拦截
            }
        });
        scorePopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //在指定View下显示
        scorePopWindow.showAsDropDown(v);
// 监听窗口隐藏事件
        scorePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view_score.setVisibility(View.INVISIBLE);
                tv_score.setTextColor(Color.parseColor("#000000"));
                img_score.setImageResource(R.drawable.icon_expand);
                //窗口显示时半透明,隐藏后设置透明度为1
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!scorePopSelectPosition.equals("")) {
                        scorePopSelect = "";
                        list.get(Integer.parseInt(scorePopSelectPosition)).check = false;
                        scorePopSelectPosition = "";
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sore_type gets the chosen rating id, or "", and the list reloads from page 1.
                // The position choices keep their values.
                sore_type = scorePopSelect;
                page = 1;
                actionType = INIT;
                Message message = uiHandler.obtainMessage();
                message.what = 1;
                uiHandler.sendMessage(message);
                scorePopWindow.dismiss();
            }
        });
    }

}
