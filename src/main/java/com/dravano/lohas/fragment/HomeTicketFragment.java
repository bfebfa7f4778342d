/*
 * Holds the state of a flight search form and renders it into the fragment's views: departure and
 * arrival city names, codes and domestic flags, cabin class, dates, and one-way or round-trip
 * mode. initData fills in defaults from the last saved city pair, or a fixed Beijing–Shanghai
 * pair, and from today and the following day. Tapping the cabin, date or city fields starts a
 * picker activity without waiting for a result, and the chosen values come back through the public
 * setPlaneLevel, setDate and setCity methods. The search button packs the state into a
 * PicketIntentBean, refuses domestic round trips, saves the city pair on a background thread and
 * opens the flight list.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.activity.PlaneCalendarActivity;
import com.dravano.lohas.activity.PlaneCitySearchActivity;
import com.dravano.lohas.activity.PlaneLevelSelectActivity;
import com.dravano.lohas.activity.PlaneListActivity;
import com.dravano.lohas.base.MainApplication;
import com.dravano.lohas.base.UnLazyBasefragment;
import com.dravano.lohas.domain.PicketIntentBean;
import com.dravano.lohas.domain.PicketRecord;
import com.dravano.lohas.interfaces.ContentChange;
import com.dravano.lohas.utils.DateTimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * 首页机票组件Fragment
 */
@SuppressLint("ValidFragment")
public class HomeTicketFragment extends UnLazyBasefragment {

    private String Tag = "HomeTicketFragment";

    private ContentChange iChange;

    //机票舱位
    private LinearLayout ll_plane_level;
    private TextView tv_plane_level;

    //切换出发地和目的地
    private TextView tv_go_city;
    private TextView tv_arrive_city;
    private ImageView img_exchange;

    //日期相关
    private LinearLayout ll_date;
    private TextView tv_picket_date;
    private TextView tv_picket_week;

    //查询按钮
    private Button btn_search;

    //单程往返相关
    private RadioButton rb_tab_one_path;
    private RadioButton rb_tab_go_back;

    //快报图
    private ImageView img_shot;
    private RelativeLayout rl_shot;

    private boolean isGoAndBack = false;               //是否为往返（false-单程；true-往返）
    /**
     * Set by the two city text views before they open the city search, so that a later setCity
     * call knows which side to update. It keeps its last value until another city field is tapped.
     */
    private boolean isSelectGoCity = true;             //是否为选择出发地
    private String picketevel_cn;                      //国内舱位
    private String picketevel_foreign;                 //国际舱位
    /**
     * str_now/str_tor and week_now/week_tor hold display text, while startdate/backdate hold the
     * yyyy-MM-dd values passed to the calendar and to the search. initData and setDate update both
     * sets together.
     */
    private String str_now;                             //当前日期
    private String str_tor;                             //明天日期

    private String week_now;
    private String week_tor;
    private String startdate;
    private String backdate;
    private String startcity;           //出发城市code
    private String arrivecity;          //到达城市code
    private String startcity_name;      //出发城市名称
    private String arrivecity_name;     //到达城市名称

    /**
     * 国内航程/国际航程
     * cn-国内航程
     * 其他-国际航程
     */
    private String go_city_belong;
    private String arrive_city_belong;

    /**
     * The most recent city-saving thread started by the search button; onDestroy calls close on
     * it.
     */
    private MyThread saveThread;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ticket;
    }

    public HomeTicketFragment(ContentChange iChange) {
        this.iChange = iChange;
    }

    public HomeTicketFragment() {
    }

    @Override
    protected void initView() {
        // setShot(null) hides the promotional panel, so a missing path_plane leaves the panel
        // gone.
        String path_plane = mApp.path_plane;
        if (path_plane != null) {
            setShot(path_plane);
        } else {
            setShot(null);
        }
    }

    @Override
    protected void initData() {
        //初始化默认舱位
        picketevel_cn = "经济舱";
        picketevel_foreign = "Y";
        //获取出发城市和到达城市记录
        List<PicketRecord> city = mApp.getPicketListPrefernce("LOHAS.PICKET_CITY");
        // Only the first saved record is used; MyThread writes under the same key after each
        // accepted search.
        if (city != null && city.size() > 0) {
            tv_go_city.setText(city.get(0).start_city);
            tv_arrive_city.setText(city.get(0).arrive_city);

            startcity_name = city.get(0).start_city;
            arrivecity_name = city.get(0).arrive_city;
            startcity = city.get(0).start_city_code;
            arrivecity = city.get(0).arrive_city_code;
            go_city_belong = city.get(0).start_city_belong;
            arrive_city_belong = city.get(0).arrive_city_belong;
        } else {
            // Without a saved record the form starts on a fixed domestic pair, so a search counts
            // as domestic until a city is changed.
            tv_go_city.setText("北京");
            tv_arrive_city.setText("上海");

            startcity_name = "北京";
            arrivecity_name = "上海";
            startcity = "BJS";
            arrivecity = "SHA";
            go_city_belong = "cn";
            arrive_city_belong = "cn";
        }

        //初始化出发日期以及返程日期
        Date today = DateTimeUtil.gainCurrentDate();
        // addDateTime(today, 24) gives the default return day. Both dates are then kept as
        // Chinese-format display text, as yyyy-MM-dd strings and as weekday names.
        Date tomorrow = DateTimeUtil.addDateTime(today, 24);

        str_now = DateTimeUtil.dateToStrCH(today);
        str_tor = DateTimeUtil.dateToStrCH(tomorrow);

        startdate = DateTimeUtil.anyDateToStr(today, "yyyy-MM-dd");
        backdate = DateTimeUtil.anyDateToStr(tomorrow, "yyyy-MM-dd");

        week_now = DateTimeUtil.dateInWeek(today);        //周几
        week_tor = DateTimeUtil.dateInWeek(tomorrow);

        // Like the text updates above, this uses views assigned in findView, so findView must run
        // before initData.
        initDateView();
    }

    @Override
    protected void findView() {
        //初始化出发舱位
        ll_plane_level = (LinearLayout) findViewByID(R.id.ll_plane_level);
        tv_plane_level = (TextView) findViewByID(R.id.tv_plane_level);

        //初始化出发城市
        tv_go_city = (TextView) findViewByID(R.id.tv_go_city);
        tv_arrive_city = (TextView) findViewByID(R.id.tv_arrive_city);

        tv_picket_date = (TextView) findViewByID(R.id.tv_picket_date);
        tv_picket_week = (TextView) findViewByID(R.id.tv_picket_week);
        img_exchange = (ImageView) findViewByID(R.id.img_exchange);

        //初始化单程往返选项
        rb_tab_one_path = (RadioButton) findViewByID(R.id.rb_tab_one_path);
        rb_tab_go_back = (RadioButton) findViewByID(R.id.rb_tab_go_back);
        ll_date = (LinearLayout) findViewByID(R.id.ll_date);

        //初始化查询按钮
        btn_search = (Button) findViewByID(R.id.btn_search);
        img_shot = (ImageView) findViewByID(R.id.img_shot);
        rl_shot = (RelativeLayout) findViewByID(R.id.rl_shot);

        ll_plane_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlaneLevelSelectActivity.class);
                // Only the domestic cabin name is passed; the picker's choice comes back through
                // setPlaneLevel.
                intent.putExtra("picketevel_cn", picketevel_cn);
                startActivity(intent);
            }
        });

        img_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are swapped through the views and then read back into the name fields,
                // while the codes and domestic flags are swapped through temporaries. For example,
                // 北京/BJS/cn and 上海/SHA/cn trade places as whole triples, so each name stays with
                // its code.
                String goName = tv_go_city.getText().toString();
                String arriveName = tv_arrive_city.getText().toString();

                tv_go_city.setText(arriveName);
                tv_arrive_city.setText(goName);

                startcity_name = tv_go_city.getText().toString();
                arrivecity_name = tv_arrive_city.getText().toString();

                String goCode = startcity;
                startcity = arrivecity;
                arrivecity = goCode;

                String goBelong = go_city_belong;
                go_city_belong = arrive_city_belong;
                arrive_city_belong = goBelong;
            }
        });

        rb_tab_one_path.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one radio button unchecks the other, which then fires with isChecked
                // false. Only the true call acts, so each switch redraws the date line once.
                if (isChecked) {
                    isGoAndBack = false;
                    initDateView();
                }
            }
        });
        rb_tab_go_back.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isGoAndBack = true;
                    initDateView();
                }
            }
        });
        ll_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlaneCalendarActivity.class);
                // mutil tells the calendar whether to pick a single date or a range, and the
                // current yyyy-MM-dd dates seed it.
                intent.putExtra("mutil", isGoAndBack);
                intent.putExtra("checkIn", startdate);
                intent.putExtra("checkOut", backdate);
                mContext.startActivity(intent);
            }
        });
        tv_go_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which side the city search is for; the search activity is started
                // without a result, and the choice arrives through setCity.
                isSelectGoCity = true;
                Intent intent = new Intent(mContext, PlaneCitySearchActivity.class);
                mContext.startActivity(intent);
            }
        });
        tv_arrive_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectGoCity = false;
                Intent intent = new Intent(mContext, PlaneCitySearchActivity.class);
                mContext.startActivity(intent);
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlaneListActivity.class);
                PicketIntentBean bean = new PicketIntentBean();

                // A search is domestic only when both flags equal "cn". A null or any other flag
                // on either side, such as cn with null, makes it international.
                if (go_city_belong != null && go_city_belong.equals("cn") && arrive_city_belong != null && arrive_city_belong.equals("cn")) {
                    //国内航班
                    bean.isInternational = false;
                } else {
                    //国际航班
                    bean.isInternational = true;
                }
                bean.startcity_name = startcity_name;
                bean.arrivecity_name = arrivecity_name;

                bean.startcity_code = startcity;
                bean.arrivecity_code = arrivecity;

                bean.startdate = startdate;
                bean.backdate = backdate;

                bean.picketevel_cn = picketevel_cn;
                bean.picketevel_foreign = picketevel_foreign;
                bean.isGoAndBack = isGoAndBack;
                intent.putExtra("detail", bean);

                // A domestic round trip shows a message and stops here: no city pair is saved and
                // the list is not opened.
                if (isGoAndBack && !bean.isInternational) {      //如果为国内并且为往返的，不予以进行,国内目前不支持往返
                    showMessage("国内暂无往返");
                } else {
                    // The thread receives the values as they stand now, so later edits to the form
                    // don't change what it stores.
                    saveThread = new MyThread(mApp, startcity_name, arrivecity_name, go_city_belong, arrive_city_belong, startcity, arrivecity);
                    saveThread.start();
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Shows the image file at path in the promotional panel, or hides the panel when path is null.
     * The null checks on the views mean that a call made before findView has assigned them does
     * nothing.
     */
    public void setShot(String path) {
        if (path != null && img_shot != null && rl_shot != null) {
            img_shot.setImageBitmap(BitmapFactory.decodeFile(path));
            rl_shot.setVisibility(View.VISIBLE);

            // Measuring with UNSPECIFIED specs gives the panel's natural size regardless of its
            // parent. The image is then set to 80% of that size, so a 500×200 panel gives a
            // 400×160 image.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            rl_shot.measure(w, h);
            int height = rl_shot.getMeasuredHeight();           //父容器总高度
            int width = rl_shot.getMeasuredWidth();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img_shot.getLayoutParams();
            lp.height = (int) (height * 0.8);
            lp.width = (int) (width * 0.8);
            img_shot.setLayoutParams(lp);

            // Shrinks the image from 1.2 to 1.0 of its size about its centre over 300 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setDuration(300);
            img_shot.startAnimation(scaleAnimation);

            img_shot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the flight list with no detail bean, unlike the search button.
                    Intent intent = new Intent(mContext, PlaneListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
            });

        } else {
            if (rl_shot != null) {
                rl_shot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("机票搜索首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("机票搜索首页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // close only sets the thread's mRunning flag to false.
        if (saveThread != null) {
            saveThread.close();
        }
    }

    /**
     * Redraws the date line from the cached display strings. Round trip shows start-return at text
     * size 12; one-way shows only the start at size 20. It leaves startdate and backdate
     * unchanged.
     */
    private void initDateView() {
        if (isGoAndBack) {
            tv_picket_date.setTextSize(12);
            tv_picket_week.setTextSize(12);

            tv_picket_date.setText(str_now + "-" + str_tor);
            tv_picket_week.setText(week_now + "-" + week_tor);
        } else {
            tv_picket_date.setTextSize(20);
            tv_picket_week.setTextSize(20);

            tv_picket_date.setText(str_now);
            tv_picket_week.setText(week_now);
        }
    }

    /**
     * The foreign code is stored even when cn is null; the label changes only when cn is not null.
     */
    public void setPlaneLevel(String cn, String foreign) {
        picketevel_cn = cn;
        picketevel_foreign = foreign;
        if (picketevel_cn != null) {
            tv_plane_level.setText(picketevel_cn);
        }
    }

    /**
     * Expects yyyy-MM-dd strings, since GetWeek is given that pattern. substring(5) drops the
     * first five characters of strTostr2's output before display.
     */
    public void setDate(String start, String back) {
        try {
            if (isGoAndBack) {
                tv_picket_date.setTextSize(12);
                tv_picket_week.setTextSize(12);

                str_now = DateTimeUtil.strTostr2(start).substring(5);
                str_tor = DateTimeUtil.strTostr2(back).substring(5);
                week_now = DateTimeUtil.GetWeek(start, "yyyy-MM-dd");
                week_tor = DateTimeUtil.GetWeek(back, "yyyy-MM-dd");

                tv_picket_date.setText(DateTimeUtil.strTostr2(start).substring(5) + "-" + DateTimeUtil.strTostr2(back).substring(5));
                tv_picket_week.setText(DateTimeUtil.GetWeek(start, "yyyy-MM-dd") + "-" + DateTimeUtil.GetWeek(back, "yyyy-MM-dd"));

                startdate = start;
                backdate = back;
            } else {
                tv_picket_date.setTextSize(20);
                tv_picket_week.setTextSize(20);

                str_now = DateTimeUtil.strTostr2(start).substring(5);
                week_now = DateTimeUtil.GetWeek(start, "yyyy-MM-dd");

                tv_picket_date.setText(DateTimeUtil.strTostr2(start).substring(5));
                tv_picket_week.setText(DateTimeUtil.GetWeek(start, "yyyy-MM-dd"));

                //需要设置后一天的返程日期，date格式
                Date startDate = DateTimeUtil.parseDate(start);
                // In one-way mode the return day is recomputed from the new start with the same
                // offset initData uses. A later switch to round trip then shows a return after the
                // chosen start, not the old default.
                Date date = DateTimeUtil.addDateTime(startDate, 24);
                str_tor = DateTimeUtil.dateToStrCH(date);
                backdate = DateTimeUtil.anyDateToStr(date, "yyyy-MM-dd");
                week_tor = DateTimeUtil.dateInWeek(date);

                startdate = start;
            }
        } catch (Exception e) {
            // Any exception is printed and ignored. Fields and views assigned before it keep their
            // new values, and those after it keep their old ones.
            e.printStackTrace();
        }
    }

    /**
     * Writes the name, code and domestic flag to whichever side isSelectGoCity names; the values
     * are stored exactly as given, null included.
     */
    public void setCity(String name, String code, String belong) {
        if (isSelectGoCity) {
            tv_go_city.setText(name);

            startcity_name = name;
            startcity = code;
            go_city_belong = belong;
        } else {
            tv_arrive_city.setText(name);

            arrivecity_name = name;
            arrivecity = code;
            arrive_city_belong = belong;
        }
    }

    /**
     * Hides the panel whatever the value of isSuccess.
     */
    public void setShot(boolean isSuccess) {
        if (rl_shot != null) {
            rl_shot.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it holds no reference to the fragment. It copies the city pair when constructed
     * and, once started, writes it to preferences under the key that initData reads.
     */
    private static class MyThread extends Thread {
        private MainApplication mApp;
        private String start_city;
        private String arrive_city;
        private String start_city_belong;
        private String arrive_city_belong;
        private String start_city_code;
        private String arrive_city_code;

        private boolean mRunning = false;

        public MyThread(MainApplication mApp, String start_city, String arrive_city, String start_city_belong, String arrive_city_belong, String start_city_code, String arrive_city_code) {
            this.mApp = mApp;
            this.start_city = start_city;
            this.arrive_city = arrive_city;
            this.start_city_belong = start_city_belong;
            this.arrive_city_belong = arrive_city_belong;
            this.start_city_code = start_city_code;
            this.arrive_city_code = arrive_city_code;
        }

        @Override
        public void run() {
            mRunning = true;

            // Runs on this thread rather than the UI thread. The argument order here (names,
            // codes, flags) differs from the constructor's order (names, flags, codes).
            mApp.setPicketListPrefernce("LOHAS.PICKET_CITY", start_city, arrive_city, start_city_code, arrive_city_code, start_city_belong, arrive_city_belong);
        }

        public void close() {
            mRunning = false;
        }
    }

}
