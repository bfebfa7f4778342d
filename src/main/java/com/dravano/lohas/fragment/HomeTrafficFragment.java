/*
 * Runs the home screen's traffic search form: a departure and an arrival city, a travel date, a
 * tab index (0, 1 or 2) and a grid of links loaded from the server. initData asks for the link
 * list with type 3, restores the last search from the "LOHAS.TRAFFIC_KEYWORD" preference list and
 * fills today's date. Each side keeps a name, a code and an id that must stay matched.
 * isSelectGoCity picks which side the city lookups write to. Search puts the state into an intent,
 * saves it as a record on a background thread and calls HomeActivity.hotelSave before opening the
 * result page.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.HomeActivity;
import com.dravano.lohas.activity.PlaneCalendarActivity;
import com.dravano.lohas.activity.TrafficCitySelectActivity;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.activity.webview.TrafficWebViewActivity;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.MainApplication;
import com.dravano.lohas.base.UnLazyBasefragment;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.apiPicket;
import com.dravano.lohas.base.apiPlay;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.PicketSiteCity;
import com.dravano.lohas.domain.Record;
import com.dravano.lohas.domain.ThirdBean;
import com.dravano.lohas.interfaces.ContentChange;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.HeadGridView;
import com.tamic.novate.callback.RxStringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页交通
 */
@SuppressLint("ValidFragment")
public class HomeTrafficFragment extends UnLazyBasefragment {


    private String Tag = "HomeTrafficFragment";
    private TextView tv_go_city;
    private TextView tv_arrive_city;
    private TextView tv_picket_date, tv_picket_week;
    private Button btn_search;
    private LinearLayout ll_date;
    private LinearLayout ll_go_city, ll_arrive_city;
    private HeadGridView hgv_third_list;
    private RadioButton rb_tab_train, rb_tab_car, rb_tab_airport;

    /**
     * Both dates are held as "yyyy-MM-dd" strings; the arrival date is only passed to the calendar
     * as checkOut and never to the search intent.
     */
    private String traffic_go_date, traffic_arrive_date;
    private String go_city_name = "常州", arrive_city_name = "北京";
    /**
     * An empty code means no code is known for that city; before a record is built it is replaced
     * by "0".
     */
    private String go_city_code = "", arrive_city_code = "BJS";

    /**
     * These ids come back from apiPlay.getBusCityId and are sent as goCityId and arriveCityId.
     */
    private String go_city_id = "1224", arrive_city_id = "1052"; //汽车

    /**
     * Read when a lookup reply arrives, not when it is sent, so it must still point to the same
     * side when cityCallBack and cityIdCallBack run.
     */
    private boolean isSelectGoCity = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_traffic;
    }

    @Override
    protected void initView() {

    }

    /**
     * Replaced by the parsed server list in thirdListCallback; initXrv binds the grid to whatever
     * list holds at that moment.
     */
    private ArrayList<ThirdBean> list = new ArrayList<ThirdBean>();

    @Override
    protected void initData() {
        new api(mContext).getThirdList(3, thirdListCallback);
        //读取历史记录
        List<Record> listDataKeyWord = mApp.getListPrefernce("LOHAS.TRAFFIC_KEYWORD");
        // The newest record is at index 0: its title holds "go_arrive" names and belong holds
        // "goCode_arriveCode_goId_arriveId".
        if (listDataKeyWord.size() > 0) {
            try {
                // With belong "0_BJS_1224_1052" this gives code "0", code "BJS", id "1224" and id
                // "1052". If a part is missing, the exception stops the copying, so fields already
                // set keep their new values and the rest keep their defaults.
                go_city_name = listDataKeyWord.get(0).title.split("_")[0];
                go_city_code = listDataKeyWord.get(0).belong.split("_")[0];
                arrive_city_name = listDataKeyWord.get(0).title.split("_")[1];
                // The limit of -1 keeps empty trailing parts, so an empty field still takes a slot
                // and the indexes 1 to 3 stay in place.
                arrive_city_code = listDataKeyWord.get(0).belong.split("_", -1)[1];

                go_city_id = listDataKeyWord.get(0).belong.split("_", -1)[2];
                arrive_city_id = listDataKeyWord.get(0).belong.split("_", -1)[3];

            } catch (Exception e) {
            }
            tv_go_city.setText(go_city_name);
            tv_arrive_city.setText(arrive_city_name);
        }

        Date currentDate = DateTimeUtil.gainCurrentDate();
        // The second date is addDateTime applied to now with 24, then formatted the same way as
        // the go date.
        Date arriveDate = DateTimeUtil.addDateTime(currentDate, 24);

        String currentDateStr = DateTimeUtil.dateToStrCH(currentDate);
        traffic_go_date = DateTimeUtil.anyDateToStr(currentDate, "yyyy-MM-dd");
        traffic_arrive_date = DateTimeUtil.anyDateToStr(arriveDate, "yyyy-MM-dd");

        String currentWeek = DateTimeUtil.dateInWeek(currentDate);

        tv_picket_date.setText(currentDateStr);
        tv_picket_week.setText(currentWeek);
    }

    private RxStringCallback thirdListCallback = new RxStringCallback() {

        @Override
        public void onNext(Object tag, String response) {
            if (response != null) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String result = jo.getString("data");
                    Gson gson = new Gson();
                    // Gson may return null here, and a parse error leaves the old list, so the
                    // check below guards both cases.
                    list = gson.fromJson(result, new TypeToken<ArrayList<ThirdBean>>() {
                    }.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null && list.size() > 0) {
                    initXrv();
                }
            }

        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {


        }
    };

    private ImageView img_exchange;

    @Override
    protected void findView() {
        tv_go_city = (TextView) findViewByID(R.id.tv_go_city);
        tv_arrive_city = (TextView) findViewByID(R.id.tv_arrive_city);
        tv_picket_date = (TextView) findViewByID(R.id.tv_picket_date);
        tv_picket_week = (TextView) findViewByID(R.id.tv_picket_week);
        btn_search = (Button) findViewByID(R.id.btn_search);
        ll_date = (LinearLayout) findViewByID(R.id.ll_date);
        ll_go_city = (LinearLayout) findViewByID(R.id.ll_go_city);
        ll_arrive_city = (LinearLayout) findViewByID(R.id.ll_arrive_city);
        img_exchange = (ImageView) findViewByID(R.id.img_exchange);
        hgv_third_list = (HeadGridView) findViewByID(R.id.hgv_third_list);

        rb_tab_train = (RadioButton) findViewByID(R.id.rb_tab_train);
        rb_tab_car = (RadioButton) findViewByID(R.id.rb_tab_car);
        rb_tab_airport = (RadioButton) findViewByID(R.id.rb_tab_airport);

        // Names, codes and ids are swapped together so each side's three values stay matched. The
        // flag is left unchanged.
        img_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String go_name = go_city_name;
                go_city_name = arrive_city_name;
                arrive_city_name = go_name;

                String go_code = go_city_code;
                go_city_code = arrive_city_code;
                arrive_city_code = go_code;

                String go_id = go_city_id;
                go_city_id = arrive_city_id;
                arrive_city_id = go_id;

                tv_go_city.setText(go_city_name);
                tv_arrive_city.setText(arrive_city_name);
            }
        });
        ll_go_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which side the chosen city is for; setCity(String) reads this flag when
                // the selection comes back.
                isSelectGoCity = true;
                startActivity(new Intent(mContext, TrafficCitySelectActivity.class));
            }
        });
        ll_arrive_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectGoCity = false;
                startActivity(new Intent(mContext, TrafficCitySelectActivity.class));
            }
        });
        ll_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PlaneCalendarActivity.class);
                // setDate is the method in this class that writes a new go date and its labels.
                intent.putExtra("mutil", false);
                intent.putExtra("checkIn", traffic_go_date);
                intent.putExtra("checkOut", traffic_arrive_date);
                startActivity(intent);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TrafficWebViewActivity.class);
                intent.putExtra("goCityName", go_city_name);
                intent.putExtra("arriveCityName", arrive_city_name);
                intent.putExtra("goCityCode", go_city_code);
                intent.putExtra("arriveCityCode", arrive_city_code);

                intent.putExtra("goCityId", go_city_id);
                intent.putExtra("arriveCityId", arrive_city_id);
                intent.putExtra("trafficGoDate", traffic_go_date);
                // selectPage is 0, 1 or 2, set by rb_tab_train, rb_tab_car and rb_tab_airport, and
                // starts at 0.
                intent.putExtra("selectPage", selectPage);
                // Empty codes and ids become "0" before the record is built so that all four
                // "_"-separated fields hold text. The intent extras above are already set and keep
                // the unreplaced values.
                if (go_city_code != null && go_city_code.equals("")) {
                    go_city_code = "0";
                }
                if (arrive_city_code != null && arrive_city_code.equals("")) {
                    arrive_city_code = "0";
                }

                if (go_city_id != null && go_city_id.equals("")) {
                    go_city_id = "0";
                }
                if (arrive_city_id != null && arrive_city_id.equals("")) {
                    arrive_city_id = "0";
                }

                try {
                    // With the defaults, the record is title "常州_北京" and belong "0_BJS_1224_1052",
                    // since the empty go code became "0". The thread is kept so that onDestroy can
                    // call close on it.
                    saveThread = new SaveRecordThread(mApp, go_city_name + "_" + arrive_city_name, go_city_code + "_" + arrive_city_code + "_" + go_city_id + "_" + arrive_city_id, 0, 0);
                    saveThread.start();
                } catch (Exception e) {
                }
                ((HomeActivity) getActivity()).hotelSave();
                startActivity(intent);
            }
        });
        rb_tab_train.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPage = 0;
            }
        });
        rb_tab_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPage = 1;
            }
        });
        rb_tab_airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPage = 2;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private ContentChange iChange;

    public HomeTrafficFragment() {
    }

    public HomeTrafficFragment(ContentChange iChange) {
        super();
        this.iChange = iChange;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // close only resets mRunning on the last thread started by search; it neither waits for
        // the write nor interrupts it.
        if (saveThread != null) {
            saveThread.close();
        }
    }

    private SaveRecordThread saveThread;

    /**
     * Builds the same record as search but from the fields as they are, so an empty code or id
     * gives an empty part, for example "_BJS_1224_1052". The thread is not kept, so onDestroy
     * cannot reach it.
     */
    public void save() {
        try {
            new SaveRecordThread(mApp, go_city_name + "_" + arrive_city_name, go_city_code + "_" + arrive_city_code + "_" + go_city_id + "_" + arrive_city_id, 0, 0).start();
        } catch (Exception e) {
        }
    }

    public void setDate(String startDate) {
        try {
            // The go date is stored before parsing. If parsing fails, the go date changes but the
            // arrival date and both labels stay as they were.
            traffic_go_date = startDate;
            Date goDate = DateTimeUtil.parseDate(startDate);
            Date leaveDate = DateTimeUtil.addDateTime(goDate, 24);
            traffic_arrive_date = DateTimeUtil.anyDateToStr(leaveDate, "yyyy-MM-dd");

            String currentDateStr = DateTimeUtil.dateToStrCH(goDate);
            String currentWeek = DateTimeUtil.dateInWeek(goDate);

            tv_picket_date.setText(currentDateStr);
            tv_picket_week.setText(currentWeek);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean getIsSelectGoCity() {
        return isSelectGoCity;
    }

    private int selectPage = 0;

    /**
     * Sets the name on the side chosen by the flag. It then starts the code and id lookups, whose
     * replies write to whichever side the flag names when they arrive.
     */
    public void setCity(String cityName) {
        try {
            if (isSelectGoCity) {
                tv_go_city.setText(cityName);
                go_city_name = cityName;
            } else {
                tv_arrive_city.setText(cityName);
                arrive_city_name = cityName;
            }
            new apiPicket(mContext).Site(cityName, cityCallBack);
            new apiPlay(mContext).getBusCityId(cityName, cityIdCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCity(String cityName, boolean goCity) {
        try {
            // Unlike the one-argument form, this sets the flag from the caller first, so the
            // lookup replies go to the given side.
            isSelectGoCity = goCity;
            if (goCity) {
                tv_go_city.setText(cityName);
                go_city_name = cityName;
                new apiPicket(mContext).Site(cityName, cityCallBack);
                new apiPlay(mContext).getBusCityId(cityName, cityIdCallBack);
            } else {
                // Choosing the departure city as the arrival city is ignored: nothing is changed
                // or looked up, though the flag is already false.
                if (cityName.equals(go_city_name)) {
                    return;
                }
                tv_arrive_city.setText(cityName);
                arrive_city_name = cityName;
                new apiPicket(mContext).Site(cityName, cityCallBack);
                new apiPlay(mContext).getBusCityId(cityName, cityIdCallBack);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initXrv() {
        // Each cell shows the item's image and name; tapping it opens item.url in
        // NormalWebviewActivity.
        CommonAdapter<ThirdBean> adapter = new CommonAdapter<ThirdBean>(mContext, list, R.layout.item_third) {
            @Override
            public void convert(ViewHolder helper, final ThirdBean item, int position) {
                helper.setImageUrl(R.id.cimg_third, item.image);
                helper.setText(R.id.tx_third, item.name);
                helper.setViewOnclick(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommentIntentBean detailBean = new CommentIntentBean();
                        detailBean.url = item.url;
                        Intent intent = new Intent(mContext, NormalWebviewActivity.class);
                        intent.putExtra("detailBean", detailBean);
                        startActivity(intent);
                        // Called after startActivity so the given enter and exit animations apply
                        // to this transition.
                        getActivity().overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);
                    }
                });
            }

        };
        hgv_third_list.setAdapter(adapter);
    }

    /**
     * 查询汽车城市ID
     */
    private RxStringCallback cityIdCallBack = new RxStringCallback() {

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onNext(Object tag, String response) {
            if (response != null) {
                try {
                    // Expects "city_id" at the top level of the reply. Bad JSON or a missing key
                    // is swallowed, and the side keeps its earlier id.
                    JSONObject jb = new JSONObject(response);
                    if (isSelectGoCity) {
                        go_city_id = jb.getString("city_id");
                    } else {
                        arrive_city_id = jb.getString("city_id");
                    }


                } catch (Exception e) {
                }

            }
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };


    /**
     * 查询城市代码，仅中国城市有效
     */
    private List<PicketSiteCity> tipsList = new ArrayList<PicketSiteCity>();
    private RxStringCallback cityCallBack = new RxStringCallback() {

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            initCityCode("");
        }

        @Override
        public void onNext(Object tag, String response) {
            if (response != null) {
                try {
                    JSONObject jb = new JSONObject(response);
                    String tips = jb.getString("data");

                    Gson gson = new Gson();
                    // Only the first match is used: if its Country is "中国", its Code goes to the
                    // side; an empty list, another country or onError clears the code to "".
                    tipsList = gson.fromJson(tips, new TypeToken<ArrayList<PicketSiteCity>>() {
                    }.getType());

                    if (tipsList != null && tipsList.size() > 0) {
                        // A null Country throws here; the catch then leaves the code unchanged
                        // instead of clearing it.
                        if (tipsList.get(0).Country.equals("中国")) {
                            initCityCode(tipsList.get(0).Code);
                        } else {
                            initCityCode("");
                        }
                    } else {
                        initCityCode("");
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * The flag decides which side receives the code.
     */
    private void initCityCode(String cityCode) {
        // An empty code set here is later written as "0" in the record by the search button, but
        // it is sent as "" in the intent.
        if (isSelectGoCity) {
            this.go_city_code = cityCode;
        } else {
            arrive_city_code = cityCode;
        }
    }


    /**
     * Static, so it keeps no reference to the fragment; it only carries the strings and numbers
     * for one preference write off the main thread.
     */
    private static class SaveRecordThread extends Thread {
        private boolean mRunning = false; // 是否运行线程
        private MainApplication mApp;
        private String keyWord, belong;
        private int id, type;

        public SaveRecordThread(MainApplication app, String keyWord, String belong, int id, int type) {
            this.keyWord = keyWord;
            this.belong = belong;
            this.mApp = app;
            this.id = id;
            this.type = type;
        }

        @Override
        public void run() {
            mRunning = true;
            try {
                // Writes under the same key that initData reads; callers here always pass 0 for id
                // and type, and any failure is swallowed.
                mApp.setListPrefernce("LOHAS.TRAFFIC_KEYWORD", keyWord, belong, id, type);
            } catch (Exception e) {
            }
        }

        public void close() {
            mRunning = false;
        }
    }

}
