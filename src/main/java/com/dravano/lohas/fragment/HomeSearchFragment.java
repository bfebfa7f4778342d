/*
 * Drives the hotel and home-stay search home page: a search target (keyword text plus belong,
 * attach_id, search_type and city_id), a check-in/check-out pair and a stay-type tab are gathered
 * here and handed to HotelListActivity when the search button is pressed. initData starts two
 * requests, one filling the third-party grid and one filling the recommended list, which then
 * pages further as the outer scroll view reaches its bottom. The search target is filled by
 * whichever path ran last: the record at index 0 of the saved search list, setKeyword, the
 * location button, or cityCodeCallBack after a city name is resolved. With no saved record or
 * stored city, the device location (after a permission check) supplies the city, and a fixed
 * fallback city is used on failure or refusal. Each search, and each save call, writes the current
 * target back as a search record on a background MyThread.
 */
package com.dravano.lohas.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.CalendarActivity;
import com.dravano.lohas.activity.ContentSearchActivity;
import com.dravano.lohas.activity.HomeActivity;
import com.dravano.lohas.activity.HotelListActivity;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.MainApplication;
import com.dravano.lohas.base.UnLazyBasefragment;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.apiPlay;
import com.dravano.lohas.domain.CityCode;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.RecommendHotel;
import com.dravano.lohas.domain.Record;
import com.dravano.lohas.domain.ThirdBean;
import com.dravano.lohas.interfaces.ContentChange;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.utils.ImageUtils;
import com.dravano.lohas.widget.FlowViewGroup;
import com.dravano.lohas.widget.HeadGridView;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.widget.StickyNestedScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeSearchFragment extends UnLazyBasefragment {
    private String Tag = "HomeSearchFragment";
    private int is_residence = 0;//0代表酒店, 1代表民宿
    private TextView tv_keyword, tv_checkin_date, tv_checkin_week, tv_checkout_date, tv_checkout_week;
    private Button btn_search;
    private ImageView img_location, img_shot;
    private LinearLayout ll_checkin, ll_checkout;
    private HeadGridView hgv_third_list;//第三方列表
    private ArrayList<ThirdBean> list = new ArrayList<>();

    private RecyclerView rcv_hotel;
    private BaseRecyclerAdapter<RecommendHotel> switchAdapter;

    private StickyNestedScrollView snsv_main;
    private ArrayList<RecommendHotel> hotel_list = new ArrayList<>();
    /**
     * Refreshed from hotel_count in every recommended-list response and compared with
     * hotel_list.size() to decide whether another page exists.
     */
    private int total = 0;//总条数

    private String checkIn;
    private String checkOut;
    private ArrayList<String> permission;
    private RadioButton rb_tab_hotel, rb_tab_home_stay;
    private RelativeLayout rl_shot;
    /**
     * attach_id, belong and search_type are copied into CommentIntentBean by the search button and
     * into each saved record, so all three must describe the same target as the keyword text.
     */
    private int attach_id;
    private String belong;
    private int search_type;
    /**
     * Tells recommendHotelCallBack whether a response replaces the list (INIT) or appends to it
     * (LOADMORE); it is set to finish after each fully parsed response.
     */
    public int actionType;
    public final int finish = 0;
    public final int INIT = 1;
    public final int LOADMORE = 2;
    private int count = 10;//每次加载的数据量
    /**
     * Starts at 1, is reset to 1 in initData and is incremented before each load-more request, so
     * it always names the page last requested.
     */
    private int page = 1;
    private int city_id;
    /**
     * Keeps the most recently started save thread so that onDestroy has one to call close on.
     */
    private MyThread saveThread;
    private ContentChange iChange;

    /**
     * Android recreates fragments through this no-argument constructor, and in that case iChange
     * stays null.
     */
    public HomeSearchFragment() {
    }

    public HomeSearchFragment(ContentChange iChange) {
        this.iChange = iChange;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_search;
    }

    @Override
    protected void initView() {
        // Shows the screenshot preview when the application holds a path for one, and hides the
        // preview container otherwise.
        String shot = mApp.path;
        if (shot != null) {
            setShot(shot);
        } else {
            setShot(null);
        }
    }

    /**
     * Receives the INIT message posted by the location callbacks and updates the keyword text on
     * the thread that owns this handler. It re-reads belong from LOHAS.COUNTRY, which those
     * callbacks write just before they post.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == INIT) {
                tv_keyword.setText((String) msg.obj);
                belong = mApp.getPreference("LOHAS.COUNTRY");
            }
        }
    };

    @Override
    protected void initData() {
        // page and actionType are reset before the recommend request so that its callback replaces
        // hotel_list instead of appending to it.
        api api = new api(mContext);
        api.getThirdList(0, thirdListCallback);

        page = 1;
        actionType = INIT;
        apiPlay play = new apiPlay(mContext);
        play.getRecommendHotel(page, count, recommendHotelCallBack);

        //判断搜索记忆
        List<Record> records = mApp.getListPrefernce("LOHAS.NEW_SEARCH_KEYWORD");
        // The record at index 0 restores the whole search target, including city_id, so no
        // city-code lookup is needed on this path.
        if (records.size() > 0) {
            tv_keyword.setText(records.get(0).title);
            belong = records.get(0).belong;
            search_type = records.get(0).type;
            attach_id = records.get(0).id;
            city_id = records.get(0).city_Id;
        } else {
            // A stored city name is shown directly and resolved to an id; cityCodeCallBack later
            // sets search_type to 1 and fills attach_id, city_id and belong.
            if (mApp.getPreference("LOHAS.CITY") != null && mApp.getPreference("LOHAS.CITY").length() > 0) {
                tv_keyword.setText(mApp.getPreference("LOHAS.CITY"));
                new api(mContext).getCityCode(mApp.getPreference("LOHAS.CITY"), cityCodeCallBack);
            } else {
                //申请权限
                permission = new ArrayList<>();
                // Only the location permissions not yet granted are requested, through the host
                // activity with request code 2; locating starts at once only if both are already
                // granted.
                permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                ArrayList<String> denyPermissions = new ArrayList<>();
                for (int i = 0; i < permission.size(); i++) {
                    int result = ContextCompat.checkSelfPermission(mContext, permission.get(i));
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        denyPermissions.add(permission.get(i));
                    }
                }
                if (denyPermissions.size() != 0) {
                    String[] stockArr = new String[denyPermissions.size()];
                    stockArr = denyPermissions.toArray(stockArr);
                    ActivityCompat.requestPermissions(getActivity(), stockArr, 2);
                } else {
                    autoLocation(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation) {
                            // Error code 0 means a fix was obtained. The trailing 市 is stripped
                            // from the city name before the lookup and before it is stored, the
                            // coordinates are saved as strings, and the country string decides
                            // between cn and foreign.
                            if (amapLocation.getErrorCode() == 0) {
                                double latitude = amapLocation.getLatitude();
                                double longitude = amapLocation.getLongitude();
                                String country = amapLocation.getCountry();
                                String city = amapLocation.getCity().replace("市", "");
                                new api(mContext).getCityCode(city, cityCodeCallBack);
                                mApp.setPreference("LOHAS.LAT", latitude + "");
                                mApp.setPreference("LOHAS.LNG", longitude + "");
                                mApp.setPreference("LOHAS.CITY", city);
                                if (country.equals("中国")) {//不是中国,按国外计算
                                    mApp.setPreference("LOHAS.COUNTRY", "cn");
                                } else {
                                    mApp.setPreference("LOHAS.COUNTRY", "foreign");
                                }
                                sendHandleMsg(INIT, city);
                            } else {
                                // On a failed fix, the fixed fallback city, cn and fixed
                                // coordinates are stored exactly as the success path would store
                                // them, and the user is shown the location error code.
                                new api(mContext).getCityCode("常州", cityCodeCallBack);
                                mApp.setPreference("LOHAS.COUNTRY", "cn");
                                mApp.setPreference("LOHAS.LAT", 31.682198 + "");
                                mApp.setPreference("LOHAS.LNG", 119.967756 + "");
                                mApp.setPreference("LOHAS.CITY", "常州");
                                sendHandleMsg(INIT, "常州");
                                //定位失败
                                showMessage("定位失败,请检查当前网络状态" + amapLocation.getErrorCode());
                            }
                        }
                    });
                }
            }
        }

        //设置默认checkin和checkout
        Date nowDate = DateTimeUtil.gainCurrentDate();
        // 加一天,24小时
        Date nextDay = DateTimeUtil.addDateTime(nowDate, 24);
        // The labels use dateToStrCH, while checkIn and checkOut keep yyyy-MM-dd for requests and
        // CalendarActivity; the default is a one-night stay from now to 24 hours later.
        String checkin = DateTimeUtil.dateToStrCH(nowDate);
        String checkout = DateTimeUtil.dateToStrCH(nextDay);
        //后台请求格式
        checkIn = DateTimeUtil.anyDateToStr(nowDate, "yyyy-MM-dd");
        checkOut = DateTimeUtil.anyDateToStr(nextDay, "yyyy-MM-dd");

        // The weekday labels are computed from the same two Date values, so they always match the
        // dates shown.
        String checkinWeek = DateTimeUtil.dateInWeek(nowDate);
        String checkoutWeek = DateTimeUtil.dateInWeek(nextDay);
        tv_checkin_date.setText(checkin);
        tv_checkin_week.setText(checkinWeek);
        tv_checkout_date.setText(checkout);
        tv_checkout_week.setText(checkoutWeek);
    }

    @Override
    protected void findView() {
        tv_keyword = (TextView) findViewByID(R.id.tv_keyword);
        tv_checkin_date = (TextView) findViewByID(R.id.tv_checkin_date);
        img_location = (ImageView) findViewByID(R.id.img_location);
        rcv_hotel = (RecyclerView) findViewByID(R.id.rcv_hotel);
        snsv_main = (StickyNestedScrollView) findViewByID(R.id.snsv_main);
        tv_checkin_week = (TextView) findViewByID(R.id.tv_checkin_week);
        tv_checkout_date = (TextView) findViewByID(R.id.tv_checkout_date);
        tv_checkout_week = (TextView) findViewByID(R.id.tv_checkout_week);
        btn_search = (Button) findViewByID(R.id.btn_search);
        ll_checkin = (LinearLayout) findViewByID(R.id.ll_checkin);
        ll_checkout = (LinearLayout) findViewByID(R.id.ll_checkout);
        img_shot = (ImageView) findViewByID(R.id.img_shot);
        rl_shot = (RelativeLayout) findViewByID(R.id.rl_shot);
        hgv_third_list = (HeadGridView) findViewByID(R.id.hgv_third_list);
        rb_tab_hotel = (RadioButton) findViewByID(R.id.rb_tab_hotel);
        rb_tab_home_stay = (RadioButton) findViewByID(R.id.rb_tab_home_stay);

        // The bottom is reached when scrollY equals the content height minus the viewport height;
        // for example, a 3000px child inside an 1800px view triggers at scrollY 1200. With total
        // 35 and count 10, pages 2 to 4 are requested, and after that the list size equals total
        // and only the no-more-data message appears.
        snsv_main.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //滑动到底部时加载更多
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (hotel_list.size() < total) {
                        page++;
                        actionType = LOADMORE;//加载更多
                        apiPlay play = new apiPlay(mContext);
                        play.getRecommendHotel(page, count, recommendHotelCallBack);
                    } else {
                        //没有更多数据了
                        showMessage("没有更多数据");
                    }
                }
            }
        });

        // The tabs only change is_residence, which the search button sends as the isResidence
        // extra; they trigger no reload.
        rb_tab_hotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_residence = 0;
            }
        });

        // Caps the keyword width at the screen width minus ImageUtils.dip2px(mApp, 60), so a long
        // keyword cannot push out the views beside it.
        tv_keyword.setMaxWidth(ImageUtils.getScreenSize(mApp) - ImageUtils.dip2px(mApp, 60));

        rb_tab_home_stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_residence = 1;
            }
        });

        // Switches to a nearby search: the text becomes the 我的附近 label and search_type becomes 4,
        // while attach_id and city_id keep their earlier values.
        img_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                belong = mApp.getPreference("LOHAS.COUNTRY");
                tv_keyword.setText("我的附近");
                search_type = 4;//搜索我的附近类型
            }
        });

        tv_keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContentSearchActivity.class);
                intent.putExtra("isHomePageEnter", true);
                mContext.startActivity(intent);
            }
        });

        // Both date rows open CalendarActivity with the current yyyy-MM-dd pair; the mutil extra
        // is true for the check-in row and false for the check-out row.
        ll_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CalendarActivity.class);
                intent.putExtra("mutil", true);
                intent.putExtra("checkIn", checkIn);
                intent.putExtra("checkOut", checkOut);
                mContext.startActivity(intent);
            }
        });

        ll_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CalendarActivity.class);
                intent.putExtra("mutil", false);
                intent.putExtra("checkIn", checkIn);
                intent.putExtra("checkOut", checkOut);
                mContext.startActivity(intent);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HotelListActivity.class);
                CommentIntentBean detail = new CommentIntentBean();

                //检查关键字是否为空
                if (tv_keyword.getText().toString().trim().length() == 0) {
                    return;
                }

                detail.search_type = search_type;
                detail.attach_id = attach_id;
                detail.belong = belong;
                detail.checkIn = checkIn;
                detail.checkOut = checkOut;

                // The literal 我的附近 label is never sent as a keyword: it becomes an empty keyword
                // and forces type 4, whatever search_type currently holds.
                if (tv_keyword.getText().toString().trim().equals("我的附近")) {
                    detail.keyWord = "";
                    detail.search_type = 4;//我的附近类型
                } else {
                    detail.keyWord = tv_keyword.getText().toString().trim();
                }

                //开启一个线程保存搜索记录
                saveThread = new MyThread(mApp, tv_keyword.getText().toString().trim(), belong, attach_id, search_type, city_id);
                saveThread.start();

                ((HomeActivity) getActivity()).trafficSave();
                //使用类传递数据
                intent.putExtra("detail", detail);
                //区分民宿
                intent.putExtra("isResidence", is_residence);
                // overridePendingTransition(0, 0) right after startActivity removes the transition
                // animation for this navigation.
                intent.putExtra("empty", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Runs setListPrefernce off the main thread and swallows any exception, so a failed save is
     * silent. The three-argument constructor leaves id, type and cityId at 0.
     */
    private static class MyThread extends Thread {
        private MainApplication mApp;
        private boolean mRunning = false;
        private String keyWord;
        private String belong;
        private int id;
        private int type;
        private int cityId;

        public MyThread(MainApplication mApp, String keyWord, String belong) {
            this.keyWord = keyWord;
            this.belong = belong;
            this.mApp = mApp;
        }

        public MyThread(MainApplication mApp, String keyWord, String belong, int id, int type, int cityId) {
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
            try {
                //保存搜索记录
                mApp.setListPrefernce("LOHAS.NEW_SEARCH_KEYWORD", keyWord, belong, id, type, cityId);
            } catch (Exception e) {
            }
        }

        public void close() {
            mRunning = false;
        }
    }

    private void sendHandleMsg(int whatCode, Object data) {
        // obtainMessage takes a pooled Message bound to mHandler, so the data is delivered on the
        // handler's thread and not on the caller's.
        Message msg = mHandler.obtainMessage();
        msg.what = whatCode;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    // 跳转到应用详情页,进行应用权限设置
    public Intent getAppDetailSettingIntent() {
        // On API 9 and above the intent opens the system app-details screen through a package:
        // URI; on API 8 and below it names the settings component directly. Together the two
        // branches cover every API level. FLAG_ACTIVITY_NEW_TASK lets it be started from a context
        // that is not an activity.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        return localIntent;
    }

    /**
     * Replaces the whole search target in one call, so the keyword text and the ids cannot drift
     * apart; the values are not validated.
     */
    public void setKeyword(String keyword, String belong, int attach_id, int search_type, int cityId) {
        tv_keyword.setText(keyword);
        this.belong = belong;
        this.attach_id = attach_id;
        this.search_type = search_type;
        this.city_id = cityId;
    }

    public void setDate(String checkIn, String checkOut) {
        try {
            // Both inputs must be yyyy-MM-dd. The labels drop the first five characters of
            // strTostr2's result, and if that conversion throws, the old date labels stay while
            // the weekdays and fields are still updated.
            tv_checkin_date.setText(DateTimeUtil.strTostr2(checkIn).substring(5));
            tv_checkout_date.setText(DateTimeUtil.strTostr2(checkOut).substring(5));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_checkin_week.setText(DateTimeUtil.GetWeek(checkIn, "yyyy-MM-dd"));
        tv_checkout_week.setText(DateTimeUtil.GetWeek(checkOut, "yyyy-MM-dd"));
        this.checkIn = checkIn;
        this.checkOut = checkOut;
    }

    public void setShot(String shot) {
        if (shot != null) {//一定要判空
            // decodeFile's result is set directly. The container is then measured with UNSPECIFIED
            // specs to get its natural size, and the image gets 80% of it; for example, a 500x300
            // container gives a 400x240 image.
            img_shot.setImageBitmap(BitmapFactory.decodeFile(shot));
            rl_shot.setVisibility(View.VISIBLE);
            //设置图片高度
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            rl_shot.measure(h, w);
            //取得测量后的宽度,高度
            int height = rl_shot.getMeasuredHeight();
            int width = rl_shot.getMeasuredWidth();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_shot.getLayoutParams();
            params.height = (int) (height * 0.8);
            params.width = (int) (width * 0.8);
            img_shot.setLayoutParams(params);
            //添加截图进入动画
            Animation scaleIn = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleIn.setDuration(300);
            img_shot.startAnimation(scaleIn);

            img_shot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, HotelListActivity.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing HotelListActivity in the
                    // task forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
            });

        } else {
            // The null check allows this branch to run before findView has assigned rl_shot.
            if (rl_shot != null) {//防止为空报错
                rl_shot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed to onPageStart here and to onPageEnd in onPause must be identical
        // for Umeng to pair the two calls.
        MobclickAgent.onPageStart("酒店搜索首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("酒店搜索首页");
    }

    private void initXrv() {
        // Binds each ThirdBean's image and name into a cell; tapping a cell opens its url in
        // NormalWebviewActivity, wrapped in a CommentIntentBean.
        CommonAdapter<ThirdBean> adapter = new CommonAdapter<ThirdBean>(mContext, list, R.layout.item_third) {
            @Override
            public void convert(ViewHolder helper, final ThirdBean item, int position) {
                helper.setImageUrl(R.id.cimg_third, item.image);
                helper.setText(R.id.tx_third, item.name);

                helper.setViewOnclick(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //商品详情
                        CommentIntentBean detail = new CommentIntentBean();
                        detail.url = item.url;
                        Intent intent = new Intent(mContext, NormalWebviewActivity.class);
                        intent.putExtra("detailBean", detail);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);
                    }
                });
            }
        };
        hgv_third_list.setAdapter(adapter);
    }

    private RxStringCallback thirdListCallback = new RxStringCallback() {
        @Override
        public void onError(Object tag, Throwable e) {
        }

        @Override
        public void onCancel(Object tag, Throwable e) {
        }

        @Override
        public void onNext(Object tag, String response) {
            // Errors and cancellations are ignored. A parse failure leaves list as it was, a null
            // data field can make it null, and the grid is only built when at least one entry
            // arrives.
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    String data = object.getString("data");
                    Gson gson = new Gson();
                    list = gson.fromJson(data, new TypeToken<ArrayList<ThirdBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null && list.size() > 0) {
                    initXrv();
                }
            }
        }
    };

    private RxStringCallback recommendHotelCallBack = new RxStringCallback() {
        @Override
        public void onError(Object tag, Throwable e) {
        }

        @Override
        public void onCancel(Object tag, Throwable e) {
        }

        @Override
        public void onNext(Object tag, String response) {
            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    // hotel_count is read first, so a response without it throws before anything
                    // else is used; the catch then drops the whole response and leaves actionType
                    // unchanged.
                    total = object.getInt("hotel_count");//酒店总数
                    String data = object.getString("data");
                    int code = object.getInt("code");
                    Gson gson = new Gson();
                    ArrayList<RecommendHotel> dataList = gson.fromJson(data, new TypeToken<ArrayList<RecommendHotel>>() {
                    }.getType());

                    switch (actionType) {
                        // INIT with code 200 replaces the contents and rebuilds the adapter. Codes
                        // 101 and 401 clear the list and notify the adapter created by an earlier
                        // initRecommand. Any other code leaves the list as it was.
                        case INIT:
                            if (code == 200) {//正常获取
                                hotel_list.clear();
                                hotel_list.addAll(dataList);
                                initRecommand();
                            } else {
                                if (code == 101 || code == 401) {//酒店暂无数据
                                    hotel_list.clear();
                                    switchAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case LOADMORE:
                            // Load-more responses are appended without checking code, and the
                            // adapter is notified so the new rows appear below the existing ones.
                            hotel_list.addAll(dataList);
                            switchAdapter.notifyDataSetChanged();
                            break;
                    }

                    actionType = finish;
                } catch (Exception e) {
                }
            }
        }
    };

    private void initRecommand() {
        // Each INIT builds a fresh layout manager and adapter over the same hotel_list instance.
        // With nested scrolling off, the outer scroll view does all the scrolling, which is what
        // lets its bottom check drive paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_hotel.setLayoutManager(layoutManager);
        //防止滑动错乱
        rcv_hotel.setNestedScrollingEnabled(false);

        switchAdapter = new BaseRecyclerAdapter<RecommendHotel>(mContext, hotel_list, R.layout.item_recommand_hotel) {
            @Override
            public void convert(BaseRecyclerHolder holder, final RecommendHotel item, int position, boolean isScrolling) {
                // Holders are recycled, so the group header is set explicitly on every bind and is
                // visible only at position 0.
                if (position == 0) {
                    holder.setViewsVisable(R.id.tv_group_package, true);
                } else {
                    holder.setViewsVisable(R.id.tv_group_package, false);
                }
                holder.setText(R.id.tv_third_name, item.third_name);
                holder.setImageByUrl(R.id.img_third, item.third_pic);
                holder.setRoundImageByUrl(R.id.img_pic, item.picUrl, R.drawable.default_bg200x200, 8);//默认图片尺寸200x200
                holder.setText(R.id.tv_name, item.storeName);
                holder.setText(R.id.tv_desc, item.productName);
                holder.setText(R.id.tv_sell, "已售" + item.soldCount);
                holder.setText1(R.id.tv_sale_price, "¥" + item.salePrice);
                holder.setText(R.id.tv_selling_price, item.sellingPrice);

                // desc must not be null. Tags are split on single spaces, so "a b c" gives three
                // tag views, and old tags are removed first because the FlowViewGroup comes from a
                // recycled holder.
                if (!item.desc.equals("")) {
                    //流式控件
                    FlowViewGroup mFlowViewGroup = (FlowViewGroup) holder.getView(R.id.fvg_tag);
                    final List<String> descList = Arrays.asList(item.desc.split(" "));
                    mFlowViewGroup.removeAllViews();
                    if (descList.size() > 0) {
                        for (int i = 0; i < descList.size(); i++) {
                            TextView mTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_hotel_tag, mFlowViewGroup, false);
                            mTextView.setText(descList.get(i));
                            mFlowViewGroup.addView(mTextView);
                        }
                    }
                } else {
                    ((FlowViewGroup) holder.getView(R.id.fvg_tag)).removeAllViews();
                }

                holder.setViewClickLisenter(R.id.ll_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentIntentBean detail = new CommentIntentBean();
                        // Opens the product's productUrl in the web view with the same bottom-in
                        // animation that the third-party grid uses.
                        detail.url = item.productUrl;
                        Intent intent = new Intent(mContext, NormalWebviewActivity.class);
                        intent.putExtra("detailBean", detail);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);
                    }
                });
            }
        };
        rcv_hotel.setAdapter(switchAdapter);
    }

    /**
     * 停掉线程
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent save thread is closed; earlier threads in that field were replaced
        // without a call.
        if (saveThread != null) {
            saveThread.close();
        }
    }

    private RxResultCallback<CityCode> cityCodeCallBack = new RxResultCallback<CityCode>() {
        @Override
        public void onError(Object tag, Throwable e) {
        }

        @Override
        public void onCancel(Object tag, Throwable e) {
        }

        @Override
        public void onNext(Object tag, int code, String msg, CityCode data) {
            // Marks the target as a city search. attach_id and city_id both come from data.id, so
            // a non-numeric id throws NumberFormatException. Errors and cancellations leave the
            // earlier target in place.
            search_type = 1;//城市搜索为1
            attach_id = Integer.parseInt(data.id);
            city_id = Integer.parseInt(data.id);
            belong = data.belong;//根据返回得到所在城市中国还是其他
        }
    };

    public void save() {
        // Saves the current keyword and target as a search record, the same way the search button
        // does, but without the empty-keyword check.
        saveThread = new MyThread(mApp, tv_keyword.getText().toString().trim(), belong, attach_id, search_type, city_id);
        saveThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When every permission is granted, locating runs as in initData, but the failure message
        // omits the error code. Any denial stores the fixed fallback city without locating. An
        // empty result array adds nothing, so neither path runs.
        List<Integer> denyList = new ArrayList<>();
        //判断用户授权状态,拒绝或者同意
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denyList.add(i);
                }
            }
            //全部同意后调用
            if (denyList.size() == 0) {
                autoLocation(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        if (amapLocation.getErrorCode() == 0) {
                            double latitude = amapLocation.getLatitude();
                            double longitude = amapLocation.getLongitude();
                            String country = amapLocation.getCountry();
                            String city = amapLocation.getCity().replace("市", "");
                            new api(mContext).getCityCode(city, cityCodeCallBack);
                            mApp.setPreference("LOHAS.LAT", latitude + "");
                            mApp.setPreference("LOHAS.LNG", longitude + "");
                            mApp.setPreference("LOHAS.CITY", city);
                            if (country.equals("中国")) {//不是中国,按国外计算
                                mApp.setPreference("LOHAS.COUNTRY", "cn");
                            } else {
                                mApp.setPreference("LOHAS.COUNTRY", "foreign");
                            }
                            sendHandleMsg(INIT, city);
                        } else {
                            new api(mContext).getCityCode("常州", cityCodeCallBack);
                            mApp.setPreference("LOHAS.COUNTRY", "cn");
                            mApp.setPreference("LOHAS.LAT", 31.682198 + "");
                            mApp.setPreference("LOHAS.LNG", 119.967756 + "");
                            mApp.setPreference("LOHAS.CITY", "常州");
                            sendHandleMsg(INIT, "常州");
                            //定位失败
                            showMessage("定位失败,请检查当前网络状态");
                        }
                    }
                });
            } else {//存在拒绝的权限,使用常州市
                new api(mContext).getCityCode("常州", cityCodeCallBack);
                mApp.setPreference("LOHAS.COUNTRY", "cn");
                mApp.setPreference("LOHAS.LAT", 31.682198 + "");
                mApp.setPreference("LOHAS.LNG", 119.967756 + "");
                mApp.setPreference("LOHAS.CITY", "常州");
                sendHandleMsg(INIT, "常州");
            }
        } else {
            //返回权限数组长度为0时,返回拒绝
            for (int i = 0; i < grantResults.length; i++) {
                denyList.add(i);
            }
        }
    }
}
