/*
 * Shows the signed-in user's saved hotels or their footprint history in one swipeable, paged list,
 * and two radio buttons choose which. Each radio switch and each load-more step calls the api
 * class. collectCallBack or footMarkCallBack then fills the shared collectList, and the first
 * successful page builds the adapter through initXrv. Rows open hotel details, start driving
 * navigation, toggle a price alert or change the saved dates. A date change opens CalendarActivity
 * and finishes when its EventBus event reaches handleMessageEvent, which sends updateCollectDate
 * and then reloads page one. Fields such as position, collect_id, belong, page and actionType
 * carry state from a click or request to the callback that completes it.
 */
package com.dravano.lohas.activity.user;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.CalendarActivity;
import com.dravano.lohas.activity.HotelDetailActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.HotelListBean;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.utils.MapUtil;
import com.dravano.lohas.widget.DefineLoadMoreView;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mContext, mApp, dialog, showMyDialog, showMessage and the loading view helpers used below come
 * from baseActivity.
 */
public class CollectionActivity extends baseActivity {

    private Toolbar toolbar;
    private ImageButton img_back, img_tip;

    /**
     * rb_all loads the collection list (listMode "0") and rb_1m the footprint list (listMode "1");
     * checking either restarts at page one.
     */
    private RadioButton rb_all, rb_1m;

    private UserBean userBean;
    private SwipeMenuRecyclerView srv;

    /**
     * One adapter and one backing list serve both modes. The callbacks replace or extend
     * collectList and then notify the adapter, which stays null until the first successful INIT
     * page.
     */
    private BaseRecyclerAdapter<HotelListBean.SimpleHotelBean> collectAdapter;
    private List<HotelListBean.SimpleHotelBean> collectList = new ArrayList<>();
    private String token;
    /**
     * Request coordinates set by ensureUI: BD-09 when the stored country is cn, the stored values
     * for any other country, or empty strings when nothing is stored.
     */
    private String lat, lng;
    /**
     * "0" means collections and "1" means footprints; row binding, the swipe delete and load-more
     * all branch on it.
     */
    private String listMode = "0";
    /**
     * Adapter position picked in the swipe menu; the footprint dialog and delCallBack remove this
     * index later, after the menu click has returned.
     */
    private int position;
    /**
     * 1-based page number; reset to 1 on every mode switch and reload, and incremented by each
     * load-more.
     */
    private int page = 1;

    /**
     * Set to INIT or LOADMORE just before each list request, so the shared callbacks know whether
     * to replace or append.
     */
    public int actionType;
    public final int finish = 0x00;
    public final int INIT = 0x01;
    public final int LOADMORE = 0x02;
    /**
     * Id of the row last acted on, written by the swipe menu and by both calendar launches; read
     * by collectDel, by delCallBack's broadcast and by handleMessageEvent.
     */
    private String collect_id;
    /**
     * Written only by the calendar launches, and sent with updateCollectDate once the picked dates
     * come back.
     */
    private String belong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_collection);
        findView();
        bindListner();
        // ensureUI must run after findView and bindListner, because it ends by checking rb_all,
        // and the listener bound there sends the first collection request.
        ensureUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page start and end to MobclickAgent analytics; this call and the one in onPause
        // keep the pair balanced.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        img_tip = (ImageButton) findViewById(R.id.img_tip);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_1m = (RadioButton) findViewById(R.id.rb_1m);
        srv = (SwipeMenuRecyclerView) findViewById(R.id.srv);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Explains price alerts. The confirm button's listener only closes the dialog.
                showMyDialog("价格提醒", "当您收藏的酒店在酒店比价平台上的价格优惠幅度达到5%及以上时，您将收到系统推送的价格提醒，以帮助您获得更低的预订价格。", "好的", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        rb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires on both checking and unchecking, so only the newly checked
                // button sends a request.
                if (isChecked) {
                    // Closes any open swipe menu before the list contents are replaced.
                    srv.smoothCloseMenu();
                    actionType = INIT;
                    page = 1;
                    listMode = "0";
                    showViewLoad();
                    // The reply arrives in collectCallBack, which replaces collectList because
                    // actionType is INIT.
                    new api(mContext).getCollect(token, "1", lat, lng, page, collectCallBack);
                }
            }
        });
        rb_1m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    srv.smoothCloseMenu();
                    actionType = INIT;
                    listMode = "1";
                    page = 1;
                    showViewLoad();
                    // Footprints come through getFootHistory and footMarkCallBack, which reads
                    // result.list rather than collect_list.
                    new api(mContext).getFootHistory(token, page, lat, lng, footMarkCallBack);
                }
            }
        });

    }

    @Override
    public void ensureUI() {
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);
        // Without a stored login the token is an empty string rather than null, and that string is
        // passed to every api call.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        if (userBean != null) {
            token = userBean.token;
        } else {
            token = "";
        }

        lat = mApp.getPreference("LOHAS.LAT");
        lng = mApp.getPreference("LOHAS.LNG");
        // A missing latitude empties both coordinates. When latitude is present, longitude is read
        // as stored alongside it.
        if (lat == null) {
            lat = "";
            lng = "";
        } else {
            // For country cn the stored GCJ-02 pair is converted to BD-09 before it is sent with
            // list requests; element 0 of the result is latitude and element 1 is longitude. Other
            // countries, or no stored country, keep the raw values.
            if (mApp.getPreference("LOHAS.COUNTRY") != null) {
                if (mApp.getPreference("LOHAS.COUNTRY").equals("cn")) {
                    Double gcj02Lat = Double.valueOf(mApp.getPreference("LOHAS.LAT"));
                    Double gcj02Lng = Double.valueOf(mApp.getPreference("LOHAS.LNG"));
                    lat = ((MapUtil.gcj02_To_Bd09(gcj02Lat, gcj02Lng))[0]) + "";
                    lng = ((MapUtil.gcj02_To_Bd09(gcj02Lat, gcj02Lng))[1]) + "";
                } else {
                    lat = mApp.getPreference("LOHAS.LAT");
                    lng = mApp.getPreference("LOHAS.LNG");
                }
            } else {
                lat = mApp.getPreference("LOHAS.LAT");
                lng = mApp.getPreference("LOHAS.LNG");
            }
        }
        // Checking rb_all triggers its listener, which starts the first load; nothing else in this
        // screen begins loading.
        rb_all.setChecked(true);
    }

    /**
     * 初始化列表
     */
    private void initXrv() {
        // Called only from the INIT branch of a callback while collectAdapter is null, so it runs
        // once. It wires the layout manager, adapter, swipe menu and load-more footer to srv.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        srv.setLayoutManager(layoutManager);
        // convert binds one hotel row. item and position are final so the click listeners created
        // below capture this row's data.
        collectAdapter = new BaseRecyclerAdapter<HotelListBean.SimpleHotelBean>(mContext, collectList, R.layout.item_collect) {
            @Override
            public void convert(final BaseRecyclerHolder holder, final HotelListBean.SimpleHotelBean item, final int position, boolean isScrolling) {
                holder.setImageByUrl(R.id.img_pic, item.picture, R.drawable.default_bg200x200);
                // This text is always replaced, or the view hidden, by the rate block further
                // down.
                holder.setText(R.id.tv_discount, "优惠了" + item.rate + "%");
                // distance must be a decimal string. It is rounded half-up to two places, so
                // "3.14159" shows as 3.14km.
                holder.setText(R.id.tv_distent, new BigDecimal(item.distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "km");
                holder.setText(R.id.tv_name, item.title);
                LinearLayout star_container = (LinearLayout) holder.getView(R.id.ll_star_container);
                // The four star labels map to 5, 4, 3 or 2 star icons; any other value skips
                // setStar.
                switch (item.star) {
                    case "豪华":
                        setStar(5, star_container);
                        break;
                    case "高档":
                        setStar(4, star_container);
                        break;
                    case "舒适":
                        setStar(3, star_container);
                        break;
                    case "经济":
                        setStar(2, star_container);
                        break;
                }
                // A null or empty landmark shows a placeholder. Otherwise pos_distance is
                // preferred over position_distance, and if both are null the text is left as it
                // was.
                if (item.position_name == null || item.position_name.equals("")) {
                    holder.setText(R.id.tv_position, "暂无地标信息");
                } else {
                    if (item.pos_distance != null) {
                        holder.setText(R.id.tv_position, "距离" + item.position_name + item.pos_distance + "km");
                    } else if (item.position_distance != null) {
                        holder.setText(R.id.tv_position, "距离" + item.position_name + item.position_distance + "km");
                    }
                }

                // fake_comment_score must parse as a float, and exactly 0 means no rating. A
                // nonzero score is shown after its label, green for the two best labels and orange
                // otherwise.
                if (Float.parseFloat(item.fake_comment_score) == 0) {
                    holder.setTextandColor(R.id.tv_comment, "暂无评分", "#FF6C00");
                } else {
                    if (item.fake_comment.equals("极好") || item.fake_comment.equals("好")) {
                        holder.setTextandColor(R.id.tv_comment, item.fake_comment + item.fake_comment_score, "#93C700");
                    } else {
                        holder.setTextandColor(R.id.tv_comment, item.fake_comment + item.fake_comment_score, "#FF6C00");
                    }
                }
                holder.setText(R.id.tv_comment_num, "/" + item.fake_comment_num + "评论");
                // Price details appear only when both the current price and the price recorded at
                // save time exist; otherwise all four price views are hidden.
                if (item.price != null && item.record_price != null) {
                    holder.setViewsVisable(R.id.img_price, true);
                    holder.setViewsVisable(R.id.tv_discount_price, true);
                    holder.setViewsVisable(R.id.tv_ori_price, true);
                    holder.setViewsVisable(R.id.rl_remind, true);
                    if (item.record_arrive_date != null) {
                        holder.setText(R.id.tv_check_in_date, "入住: " + item.record_arrive_date);
                    }
                    if (item.record_depart_date != null) {
                        holder.setText(R.id.tv_check_out_date, "离店: " + item.record_depart_date);
                    }
                    if (item.is_push == 1) {
                        holder.setCheckBoxChecked(R.id.cb_price_remind, true);
                    } else {
                        holder.setCheckBoxChecked(R.id.cb_price_remind, false);
                    }
                    holder.setText(R.id.tv_ori_price, "收藏:¥" + item.record_price);
                    // A full-house marker replaces the numeric price and hides the arrow. Any
                    // other price, and record_price, must parse as an int.
                    if (item.price.equals("满房")) {
                        holder.setViewsVisable(R.id.img_price, false);
                        holder.setTextandColor(R.id.tv_discount_price, "已" + item.price, "#7bd500");
                    } else {
                        // Worked example with record_price 300: a price of 280 shows a green down
                        // arrow, 320 shows a red up arrow, and 300 shows green text with the arrow
                        // hidden.
                        if (Integer.parseInt(item.price) < Integer.parseInt(item.record_price)) {
                            holder.setImageResource(R.id.img_price, R.drawable.down_icon);
                            holder.setTextandColor(R.id.tv_discount_price, "最新:¥" + item.price, "#7bd500");
                        } else if (Integer.parseInt(item.price) > Integer.parseInt(item.record_price)) {
                            holder.setImageResource(R.id.img_price, R.drawable.up_icon);
                            holder.setTextandColor(R.id.tv_discount_price, "最新:¥" + item.price, "#d0021b");
                        } else {
                            holder.setImageResource(R.id.img_price, R.drawable.down_icon);
                            holder.setTextandColor(R.id.tv_discount_price, "最新:¥" + item.price, "#7bd500");
                            holder.setViewsVisable(R.id.img_price, false);
                        }
                    }
                } else {
                    holder.setViewsVisable(R.id.img_price, false);
                    holder.setViewsVisable(R.id.tv_discount_price, false);
                    holder.setViewsVisable(R.id.tv_ori_price, false);
                    holder.setViewsVisable(R.id.rl_remind, false);
                }
                // The navigation button is offered only in collection mode.
                if (listMode.equals("1")) {
                    holder.setViewsVisable(R.id.ll_daohang, false);
                } else {
                    holder.setViewsVisable(R.id.ll_daohang, true);
                }
                // rate is rounded half-up to two places and shown as a percentage only above 0.1.
                // "0.156" becomes 0.16 and shows 16%, while 0.1 or a null rate hides the label.
                double rate;
                if (item.rate != null) {
                    rate = new BigDecimal(item.rate).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                } else {
                    rate = 0;
                }
                if (rate > 0.1) {
                    holder.setText(R.id.tv_discount, "优惠" + Math.round(rate * 100) + "%");
                    holder.setViewsVisable(R.id.tv_discount, true);
                } else {
                    holder.setViewsVisable(R.id.tv_discount, false);
                }
                // The title view is the shared element for the transition into
                // HotelDetailActivity.
                final TextView name = (TextView) holder.getView(R.id.tv_name);

                holder.setViewClickLisenter(R.id.ll_daohang, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These locals shadow the fields, which may hold converted BD-09 values.
                        // Navigation needs the raw stored coordinates, so it reads the preferences
                        // again. With no stored location the start is left out, and the
                        // navigation page starts from the device's own position.
                        String lat = mApp.getPreference("LOHAS.LAT");
                        String lng = mApp.getPreference("LOHAS.LNG");
                        final LatLng mStartLatlng = lat == null ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                        // cn hotels navigate to the hotel itself. Any other belong value searches
                        // for an airport in the stored city and navigates there.
                        if (item.belong.equals("cn")) {
                            //高德地图导航
                            LatLng mEndLatlng;
                            // Hotel coordinates are BD-09 and are converted to GCJ-02 for the AMap
                            // navigation page; index 0 of the result is latitude.
                            double[] latLng = MapUtil.bd09_To_Gcj02(Double.valueOf(item.lat), Double.valueOf(item.lng));
                            mEndLatlng = new LatLng(latLng[0], latLng[1]);
                            Poi start = mStartLatlng == null ? null : new Poi("当前位置", mStartLatlng, "");
                            Poi end = new Poi("终点", mEndLatlng, "");
                            // Driving route with no waypoint, and built-in voice guidance turned
                            // on.
                            AmapNaviParams mAmapNaviParams = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER);
                            mAmapNaviParams.setUseInnerVoice(true);
                            AmapNaviPage.getInstance().showRouteActivity(mContext, mAmapNaviParams, iNaviInfoCallback);
                        } else {
                            //导航至所在城市的机场
                            String city = mApp.getPreference("LOHAS.CITY");
                            // Asks for the first page of up to 10 POIs matching the airport
                            // keyword in the stored city; only the first hit is used.
                            PoiSearch.Query query = new PoiSearch.Query("飞机场", "", city);
                            query.setPageSize(10);
                            query.setPageNum(0);
                            PoiSearch poiSearch = new PoiSearch(mContext, query);
                            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                                @Override
                                public void onPoiSearched(PoiResult result, int rCode) {
                                    // A null result does nothing. A null or empty POI list shows a
                                    // toast saying that no airport was found.
                                    if (result != null) {
                                        ArrayList<PoiItem> pois = result.getPois();
                                        if (pois != null && pois.size() > 0) {
                                            PoiItem poiItem = pois.get(0);
                                            LatLng mEndLatlng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());

                                            Poi start = mStartLatlng == null ? null : new Poi("当前位置", mStartLatlng, "");
                                            Poi end = new Poi("终点", mEndLatlng, "");
                                            AmapNaviParams mAmapNaviParams = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER);
                                            mAmapNaviParams.setUseInnerVoice(true);
                                            AmapNaviPage.getInstance().showRouteActivity(mContext, mAmapNaviParams, iNaviInfoCallback);
                                            Toast.makeText(mContext, "已为您搜索到附近机场", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "您所在的城市未搜索到机场", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void onPoiItemSearched(PoiItem poiItem, int i) {

                                }
                            });
                            // The search runs asynchronously, and navigation opens from the
                            // listener above once results arrive.
                            poiSearch.searchPOIAsyn();
                        }
                    }
                });
                holder.setViewClickLisenter(R.id.ll_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, HotelDetailActivity.class);
                        CommentIntentBean bean = new CommentIntentBean();
                        bean.belong = item.belong;
                        bean.id = item.id;
                        // Without a price record, the detail page gets today plus a check-out from
                        // DateTimeUtil.addDateTime(now, 24). With one, it reuses the saved stay
                        // dates.
                        if (item.price == null || item.record_price == null) {
                            bean.checkIn = DateTimeUtil.formatDateTime(DateTimeUtil.gainCurrentDate(), "yyyy-MM-dd");
                            bean.checkOut = DateTimeUtil.formatDateTime(DateTimeUtil.addDateTime(DateTimeUtil.gainCurrentDate(), 24), "yyyy-MM-dd");
                        } else {
                            bean.checkIn = item.record_arrive_date;
                            bean.checkOut = item.record_depart_date;
                        }
                        bean.keyWord = item.title;
                        bean.fake_comment = item.fake_comment;
                        bean.fake_comment_num = item.fake_comment_num;
                        bean.fake_comment_score = item.fake_comment_score;
                        intent.putExtra("detail", bean);
                        intent.putExtra("star", item.star);
                        // mContext is cast to Activity, which the scene transition needs; the
                        // title view is paired with the "TRANSITIONTITLE" name.
                        mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, new Pair<View, String>(name, "TRANSITIONTITLE")).toBundle());
                    }
                });
                holder.setViewClickLisenter(R.id.ll_switchs, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When getTwoDayIntervalBy(record_depart_date, today) is 0 or less, this
                        // switch opens the calendar to pick new dates. Otherwise it flips the
                        // price alert.
                        String today = DateTimeUtil.formatDateTime(DateTimeUtil.gainCurrentDate(), "yyyy-MM-dd");
                        if (DateTimeUtil.getTwoDayIntervalBy(item.record_depart_date, today) <= 0) {
                            // collect_id and belong are kept for handleMessageEvent, which applies
                            // the dates that CalendarActivity posts back.
                            collect_id = item.id;
                            belong = item.belong;
                            String checkIn = DateTimeUtil.formatDateTime(DateTimeUtil.gainCurrentDate(), "yyyy-MM-dd");
                            String checkOut = DateTimeUtil.formatDateTime(DateTimeUtil.addDateTime(DateTimeUtil.gainCurrentDate(), 24), "yyyy-MM-dd");
                            Intent intent = new Intent(mContext, CalendarActivity.class);
                            // The calendar gets "mutil" set to true plus an initial check-in and
                            // check-out.
                            intent.putExtra("mutil", true);
                            if (DateTimeUtil.getTwoDayIntervalBy(item.record_depart_date, checkIn) <= 0) {
                                intent.putExtra("checkIn", checkIn);
                                intent.putExtra("checkOut", checkOut);
                            } else {
                                intent.putExtra("checkIn", item.record_arrive_date);
                                intent.putExtra("checkOut", item.record_depart_date);
                            }
                            mContext.startActivity(intent);
                        } else {
                            // The new state is the inverse of the checkbox as bound. is_push is
                            // changed locally and the list redrawn before remindRevise is sent.
                            if (holder.getCheckboxChecked(R.id.cb_price_remind)) {
                                item.is_push = 0;
                                showMessage("价格提醒已关闭");
                            } else {
                                item.is_push = 1;
                                showMessage("价格提醒已开启");
                            }
                            collectAdapter.notifyDataSetChanged();
                            new api(mContext).remindRevise(token, item.id, item.belong, item.is_push, pushCallBack);
                        }
                    }
                });

                holder.setViewClickLisenter(R.id.ll_select_date, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same calendar launch as the switch path, but available at any time.
                        // Saved dates are suggested unless getTwoDayIntervalBy(record_depart_date,
                        // today) is 0 or less; in that case today and the addDateTime(now, 24)
                        // date are used.
                        collect_id = item.id;
                        belong = item.belong;
                        String checkIn = DateTimeUtil.formatDateTime(DateTimeUtil.gainCurrentDate(), "yyyy-MM-dd");
                        String checkOut = DateTimeUtil.formatDateTime(DateTimeUtil.addDateTime(DateTimeUtil.gainCurrentDate(), 24), "yyyy-MM-dd");
                        Intent intent = new Intent(mContext, CalendarActivity.class);
                        intent.putExtra("mutil", true);
                        if (DateTimeUtil.getTwoDayIntervalBy(item.record_depart_date, checkIn) <= 0) {
                            intent.putExtra("checkIn", checkIn);
                            intent.putExtra("checkOut", checkOut);
                        } else {
                            intent.putExtra("checkIn", item.record_arrive_date);
                            intent.putExtra("checkOut", item.record_depart_date);
                        }
                        mContext.startActivity(intent);
                    }
                });

            }
        };
        // Every row gets one red delete item on its right side, 160 wide and full height.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem item = new SwipeMenuItem(mContext);
                item.setText("删除");
                item.setTextSize(16);
                item.setTextColor(Color.WHITE);
                item.setBackgroundColor(Color.RED);
                item.setWidth(160);
                item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(item);
            }
        };

        // 设置侧滑菜单。
        srv.setSwipeMenuCreator(swipeMenuCreator);
        // 侧滑菜单点击回调
        srv.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu closes first. position and collect_id are stored in fields because the
                // dialog and delCallBack finish the delete later.
                menuBridge.closeMenu();
                position = menuBridge.getAdapterPosition();    // RecyclerView的Item的position。
                collect_id = collectList.get(position).id;
                // Collections are deleted on the server through collectDel, and the row is removed
                // only in delCallBack. Footprints are removed from the local list only, with no
                // server call.
                if (listMode.equals("0")) {
                    showMyDialog("提示", "确认取消收藏?", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            new api(mContext).collectDel(token, collect_id, delCallBack);
                        }
                    });
                } else {
                    showMyDialog("提示", "确认删除足迹?", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            collectList.remove(position);
                            collectAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the current mode and coordinates. actionType LOADMORE makes the
                // callback append rather than replace.
                page++;
                actionType = LOADMORE;
                if (listMode.equals("0")) {
                    new api(mContext).getCollect(token, "1", lat, lng, page, collectCallBack);
                } else {
                    new api(mContext).getFootHistory(token, page, lat, lng, footMarkCallBack);
                }
            }
        };
        // The custom footer is both added to srv and registered as its load-more view, so the
        // loadMoreFinish calls in the callbacks update it.
        DefineLoadMoreView loadMoreView = new DefineLoadMoreView(this);
        srv.addFooterView(loadMoreView);
        srv.setLoadMoreView(loadMoreView);
        srv.setLoadMoreListener(loadMoreListener);
        srv.setAdapter(collectAdapter);
    }


    /**
     * Handles collection pages. Code 200 replaces or appends according to actionType and then
     * tells srv whether more remains. Codes 101 and 401, and network errors, empty the list and
     * mark it empty; any other code only hides the loading view.
     */
    private RxResultCallback<HotelListBean> collectCallBack = new RxResultCallback<HotelListBean>() {
        @Override
        public void onNext(Object tag, int code, String msg, HotelListBean result) {
            dismissViewLoad();
            if (code == 200) {
                switch (actionType) {
                    case INIT:
                        collectList.clear(); // 从第一页开始刷新，所以清空list
                        collectList.addAll(result.collect_list);
                        if (collectAdapter != null) {
                            collectAdapter.notifyDataSetChanged();
                        } else {
                            // The first successful INIT builds the list view; later INIT replies
                            // only refresh it.
                            initXrv();
                        }
                        break;
                    case LOADMORE:
                        collectList.addAll(result.collect_list);
                        collectAdapter.notifyDataSetChanged();
                        break;
                }
                // More pages are assumed while fewer rows are held than total_count. With
                // total_count 25, holding 20 keeps load-more on and holding 25 turns it off.
                if (collectList.size() < result.total_count) {
                    srv.loadMoreFinish(false, true);
                } else {
                    srv.loadMoreFinish(false, false);
                }

            } else if (code == 101 || code == 401) {
                collectList.clear();
                if (collectAdapter != null) {
                    collectAdapter.notifyDataSetChanged();
                }
                // loadMoreFinish(true, false) reports an empty result with nothing more to load.
                srv.loadMoreFinish(true, false);
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            collectList.clear();
            if (collectAdapter != null) {
                collectAdapter.notifyDataSetChanged();
            }
            srv.loadMoreFinish(true, false);
        }

        // Cancellation only hides the loading view and leaves the list as it was.
        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
        }
    };
    /**
     * Same flow as collectCallBack, for footprint pages, but the rows come from result.list.
     */
    private RxResultCallback<HotelListBean> footMarkCallBack = new RxResultCallback<HotelListBean>() {
        @Override
        public void onNext(Object tag, int code, String msg, HotelListBean result) {
            dismissViewLoad();
            if (code == 200) {
                switch (actionType) {
                    case INIT:
                        collectList.clear(); // 从第一页开始刷新，所以清空list
                        collectList.addAll(result.list);
                        if (collectAdapter != null) {
                            collectAdapter.notifyDataSetChanged();
                        } else {
                            initXrv();
                        }
                        break;
                    case LOADMORE:
                        collectList.addAll(result.list);
                        collectAdapter.notifyDataSetChanged();
                        break;
                }
                if (collectList.size() < result.total_count) {
                    srv.loadMoreFinish(false, true);
                } else {
                    srv.loadMoreFinish(false, false);
                }

            } else if (code == 101 || code == 401) {
                collectList.clear();
                if (collectAdapter != null) {
                    collectAdapter.notifyDataSetChanged();
                }
                srv.loadMoreFinish(true, false);
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            collectList.clear();
            if (collectAdapter != null) {
                collectAdapter.notifyDataSetChanged();
            }
            srv.loadMoreFinish(true, false);
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
        }
    };
    private RxStringCallback delCallBack = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            Gson gson = new Gson();
            // The raw reply is parsed with Gson into respon, whose code is compared as a string.
            respon respon = gson.fromJson(response, new TypeToken<respon>() {
            }.getType());
            // On "200" it broadcasts the collect_change action with the deleted collectId and
            // isCollected false to any registered receiver, then removes the row at the saved
            // position. The server message is shown whatever the code.
            if (respon.code.equals("200")) {
                Intent intent = new Intent();
                intent.putExtra("collectId", collect_id);
                intent.putExtra("isCollected", false);
                intent.setAction("com.lh_tavel.lohas.collect_change");
                sendBroadcast(intent);
                collectList.remove(position);
                collectAdapter.notifyDataSetChanged();
            }
            showMessage(respon.message);

        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * Clears the container first, so each call leaves exactly star icons; one item_stars view is
     * inflated per star.
     */
    private void setStar(int star, LinearLayout ll) {
        ll.removeAllViews();
        for (int i = 0; i < star; i++) {
            ll.addView(View.inflate(mContext, R.layout.item_stars, null));
        }
    }

    /**
     * Receives the reply to remindRevise. The row's is_push was already changed before the
     * request, so this reply does not touch the list.
     */
    private RxStringCallback pushCallBack = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            Gson gson = new Gson();
            respon respon = gson.fromJson(response, new TypeToken<respon>() {
            }.getType());
            if (respon.code.equals("200")) {
            }

        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * After updateCollectDate returns code "200", reloads page one of the collection list:
     * listMode is set to "0" and collectCallBack replaces the rows.
     */
    private RxStringCallback updateCallBack = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            Gson gson = new Gson();
            respon respon = gson.fromJson(response, new TypeToken<respon>() {
            }.getType());
            if (respon.code.equals("200")) {
                actionType = INIT;
                page = 1;
                listMode = "0";
                showViewLoad();
                new api(mContext).getCollect(token, "1", lat, lng, page, collectCallBack);
            }

        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * Passed to every navigation page launch from the rows. All its event methods are empty and
     * both custom-view getters return null.
     */
    private INaviInfoCallback iNaviInfoCallback = new INaviInfoCallback() {
        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }

        @Override
        public void onArrivedWayPoint(int i) {

        }

        @Override
        public void onStartNavi(int i) {

        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

        }

        @Override
        public void onCalculateRouteFailure(int i) {

        }

        @Override
        public void onStopSpeaking() {

        }

        @Override
        public void onReCalculateRoute(int i) {

        }

        @Override
        public void onExitPage(int i) {

        }

        @Override
        public void onStrategyChanged(int i) {

        }

        @Override
        public View getCustomNaviBottomView() {
            return null;
        }

        @Override
        public View getCustomNaviView() {
            return null;
        }

        @Override
        public void onArriveDestination(boolean b) {

        }
    };

    /**
     * Runs on the main thread and handles only events tagged CalendarActivity. Their check-in and
     * check-out are sent with the collect_id and belong saved when the calendar was opened, and
     * updateCallBack reloads the list on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(DafultMessageEvent event) {
        switch (event.TAG) {
            case "CalendarActivity":
                new api(mContext).updateCollectDate(token, collect_id, event.checkin, event.checkout, belong, updateCallBack);
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register in onCreate, so the bus stops delivering events
        // to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
