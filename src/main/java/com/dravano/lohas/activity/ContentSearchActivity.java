/*
 * A destination search screen. Typing in the search box fetches fuzzy-match tips from the server
 * into one list, while saved past searches and two city tabs are shown beside it. Picking a tip, a
 * history entry or the nearby option posts a DafultMessageEvent on the EventBus with the chosen
 * place and a numeric search_type, hides the soft keyboard and finishes the activity. onCreate
 * runs findView, bindListner and ensureUI in that order. The listeners use mInputMethodManager,
 * which is set only in ensureUI, but they fire only on later user input.
 */
package com.dravano.lohas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.MyFragmentAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.MainApplication;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.PromptBean;
import com.dravano.lohas.domain.Record;
import com.dravano.lohas.domain.SearchTips;
import com.dravano.lohas.fragment.ChCityFragment;
import com.dravano.lohas.fragment.ForeignCityFragment;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.ScrollListView;
import com.tamic.novate.callback.RxStringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ContentSearchActivity extends baseActivity {
    private EditText ed_search;
    private LinearLayout ll_city, ll_search, ll_near, ll_history, ll_head;
    private Button btn_cancle;
    private ViewPager vp_content;
    private ScrollListView lv_his;
    private TextView tv_title;
    private InputMethodManager mInputMethodManager;
    private ArrayList permission;
    private List<Record> hisList;
    private double dis = 0.000000000000001;
    /**
     * Read from the launching intent in ensureUI. It chooses whether SimulatedClick opens
     * HotelLoadingActivity directly or posts an event back to the caller.
     */
    private boolean isHomePageEnter = true;
    private ScrollListView lv_tisp;
    private CommonAdapter tipsAdapter;
    /**
     * Replaced by a new list on each parsed response, not filled in place. The tip click handler
     * reads this field at click time, so it always indexes the latest list.
     */
    private List<PromptBean> tipsList = new ArrayList<>();
    private TabLayout tabLayout;

    /**
     * findView must run before bindListner, because the listeners are attached to the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_content);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        ed_search = (EditText) findViewById(R.id.ed_search);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_near = (LinearLayout) findViewById(R.id.ll_near);
        lv_tisp = (ScrollListView) findViewById(R.id.lv_tisp);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_his = (ScrollListView) findViewById(R.id.lv_his);
    }

    @Override
    public void bindListner() {
        // A tap forces focus and the soft keyboard onto the box. The focus listener below then
        // swaps the city panel for the search panel.
        ed_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_search.setFocusable(true);
                ed_search.setFocusableInTouchMode(true);
                ed_search.requestFocus();
                ed_search.findFocus();
                mInputMethodManager.showSoftInput(ed_search, InputMethodManager.SHOW_FORCED);
            }
        });
        // Returning false leaves every key event to the EditText's own handling.
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Only one of ll_city and ll_search is visible at a time. Focus shows the search panel,
        // and losing focus brings the city panel back.
        ed_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll_city.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                } else {
                    ll_city.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                }
            }
        });
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                            // The text is trimmed, so an edit that leaves only spaces, such as "
                            // " becoming "", sends no request and leaves the last tips on screen.
                            String keyword = ed_search.getText().toString().trim();
                            if(keyword.length()>0) {
                                // Each edit with non-empty text sends its own fuzzy search
                                // request, and each response redraws the tips.
                                new api(mContext).FuzzySearch(keyword, new RxStringCallback() {
                                    @Override
                                    public void onNext(Object tag, String response) {
                                        if (response != null) {
                                            try {
                                                // Clearing first means that if "data" is missing,
                                                // getString throws and the list is left empty rather
                                                // than stale. Any such failure is logged and the
                                                // emptied list redrawn.
                                                tipsList.clear();
                                                JSONObject json = new JSONObject(response);
                                                // The response must be a JSON object whose "data"
                                                // field holds an array. Gson turns it into
                                                // PromptBean objects.
                                                String dataArray = json.getString("data");
                                                Gson gson = new Gson();
                                                // This assigns a new list object, so an existing
                                                // adapter still holds the old list until setmDatas
                                                // is called below.
                                                tipsList = gson.fromJson(dataArray, new TypeToken<ArrayList<PromptBean>>() {
                                                }.getType());
                                                // The adapter is built on the first parsed response.
                                                // Later responses swap its data and notify it, so
                                                // the ListView is set up only once.
                                                if(tipsAdapter == null) {
                                                    setTipsList();
                                                } else {
                                                    tipsAdapter.setmDatas(tipsList);
                                                    tipsAdapter.notifyDataSetChanged();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (tipsAdapter != null) {
                                                    tipsAdapter.notifyDataSetChanged();
                                                }
                                            }

                                        }
                                    }

                                    // Network errors and cancellations are ignored, and the tips
                                    // on screen stay as they were.
                                    @Override
                                    public void onError(Object tag, com.tamic.novate.Throwable e) {

                                    }

                                    @Override
                                    public void onCancel(Object tag, com.tamic.novate.Throwable e) {

                                    }

                                });
                            }
            }
        });
        ll_near.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null stored latitude is taken to mean no location is known. The dialog's
                // positive button opens the settings screen from getAppDetailSettingIntent so the
                // user can grant location permission.
                if (mApp.getPreference("LOHAS.LAT") == null){
                    showMyDialog("失败", "请检查并申请定位权限", "申请权限", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(getAppDetailSettingIntent());
                        }
                    });
                }
                else {
                    // Nearby search uses search_type 4 and attach_id 0, and takes belong and
                    // message from the stored country and city. Its TAG "ContentSearchActivity2"
                    // sets it apart from the tip and history picks, which post
                    // "ContentSearchActivity".
                    DafultMessageEvent event = new DafultMessageEvent();
                    event.TAG = "ContentSearchActivity2";

                    event.belong = mApp.getPreference("LOHAS.COUNTRY");
                    event.message = mApp.getPreference("LOHAS.CITY");
                    event.search_type = 4;
                    event.attach_id = 0;
                    EventBus.getDefault().post(event);
                    // The keyboard is hidden before finish so that it does not stay over the
                    // screen underneath.
                    if (mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
                    }
                    finish();
                }
            }
        });
        // Cancel only hides the keyboard and closes the screen. It posts no event.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInputMethodManager.isActive()) {
                    mInputMethodManager.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
                }
                finish();
            }
        });
    }


    @Override
    public void ensureUI() {
        // This is the only place mInputMethodManager is set. Every listener that hides or shows
        // the keyboard depends on it.
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the extra is missing, the default of true sends SimulatedClick down the
        // HotelLoadingActivity path.
        isHomePageEnter = getIntent().getBooleanExtra("isHomePageEnter", true);
        initFragment();
        initHis();
    }

    private void initHis() {
        // Reads the same preference key that MyThread writes, so any record saved there shows up
        // here the next time the screen opens.
        hisList = mApp.getListPrefernce("LOHAS.NEW_SEARCH_KEYWORD");
        CommonAdapter adapter = new CommonAdapter<Record>(mContext, hisList, R.layout.list_item_his) {
            @Override
            public void convert(ViewHolder holder, final Record item, int position) {
                holder.setText(R.id.tv_title, item.title);
                holder.setViewOnclick(R.id.tv_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A history record keeps its numeric type and its id, so they are copied
                        // into the event as they are. Tips, by contrast, must map a type string to
                        // a number.
                        DafultMessageEvent event = new DafultMessageEvent();
                        event.TAG = "ContentSearchActivity";
                        event.belong = item.belong;
                        event.message = item.title;
                        event.attach_id = item.id;
                        event.search_type = item.type;
                        event.city_id = item.city_Id;
                        EventBus.getDefault().post(event);
                        if (mInputMethodManager.isActive()) {
                            mInputMethodManager.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
                        }
                        finish();
                    }
                });
            }
        };
        lv_his.setAdapter(adapter);
        // The whole history block is hidden when there are no saved records.
        if (hisList.size() > 0)
            ll_history.setVisibility(View.VISIBLE);
        else
            ll_history.setVisibility(View.GONE);
    }

    /**
     * Builds the tips adapter over the current tipsList. Each row shows a title and image, and a
     * tap on the row posts the chosen tip.
     */
    private void setTipsList() {
        tipsAdapter = new CommonAdapter<PromptBean>(mContext, tipsList, R.layout.item_tips) {
            @Override
            public void convert(ViewHolder holder, PromptBean item, final int position) {
                holder.setText(R.id.tv_title, item.title);
                holder.setImageUrl(R.id.img_pic, item.image);
                holder.setViewOnclick(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                                DafultMessageEvent event = new DafultMessageEvent();
                                event.TAG = "ContentSearchActivity";
                                // The bean is looked up again through tipsList and position at
                                // click time, rather than using the item passed to convert. The
                                // field will have been replaced by the latest response.
                                event.belong = tipsList.get(position).belong;
                                // A non-empty name is preferred as the event message. Otherwise
                                // the title is used, so a tip with name "" sends its title.
                                if (tipsList.get(position).name != null && !tipsList.get(position).name.equals(""))
                                    event.message = tipsList.get(position).name;
                                else
                                    event.message = tipsList.get(position).title;
                                event.attach_id = tipsList.get(position).id;
                                event.city_id = tipsList.get(position).city_id;
                                // Maps the tip type to search_type: city is 1, region is 2,
                                // position is 3 and hotel is 5 (4 is the nearby search). For any
                                // other type string, no search_type is set on the event here.
                                if (tipsList.get(position).type.equals("city")) {
                                    event.search_type = 1;
                                }
                                else if (tipsList.get(position).type.equals("region")) {
                                    event.search_type = 2;
                                } else if (tipsList.get(position).type.equals("position")) {
                                    event.search_type = 3;
                                } else if (tipsList.get(position).type.equals("hotel")) {
                                    event.search_type = 5;
                                }

                        // The keyboard is hidden before the event is posted and the screen
                        // finishes.
                        if (mInputMethodManager.isActive()) {
                            mInputMethodManager.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
                        }
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
            }

        };

        lv_tisp.setAdapter(tipsAdapter);

    }

    /**
     * Sets up two pages, the Chinese-city fragment and the foreign-city fragment, with tab titles
     * taken from string resources in the same order. The TabLayout is then linked to the pager.
     */
    private void initFragment() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tips = new ArrayList<>();
        tips.add(mContext.getString(R.string.city_ch));
        tips.add(mContext.getString(R.string.city_word));
        Fragment cityFragment = new ChCityFragment(true);
        Fragment foreignCityFragment = new ForeignCityFragment(false);
        fragments.add(cityFragment);
        fragments.add(foreignCityFragment);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), tips, fragments);
        vp_content.setAdapter(adapter);
        // The offscreen limit equals the page count, 2, so neither fragment is torn down when the
        // user switches tabs.
        vp_content.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(vp_content, true);
        // Every page callback is empty, so switching tabs triggers nothing in this class.
        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * When the screen was opened from the home page, this starts HotelLoadingActivity with a
     * CommentIntentBean for the hotel. Check-in is the current date, check-out comes from
     * addDateTime(now, 24), and both are formatted as yyyy-MM-dd. Otherwise it posts the hotel as
     * a "ContentSearchActivity" event to the caller. Both paths hide the keyboard and finish.
     */
    private void SimulatedClick(SearchTips.HotelBean hotelBean, int search_type) {
        if (isHomePageEnter) {
            Intent intent = new Intent(mContext, HotelLoadingActivity.class);
            CommentIntentBean detail = new CommentIntentBean();
            Date now = DateTimeUtil.gainCurrentDate();
            Date tomorrow = DateTimeUtil.addDateTime(now, 24);
            String strNow = DateTimeUtil.anyDateToStr(now, "yyyy-MM-dd");
            String strTomorrow = DateTimeUtil.anyDateToStr(tomorrow, "yyyy-MM-dd");
            detail.search_type = search_type;
            detail.attach_id = hotelBean.id;
            detail.belong = hotelBean.belong;
            detail.checkIn = strNow;
            detail.checkOut = strTomorrow;
            // The name is preferred over the title when it is non-empty. The same rule applies in
            // the event branch below.
            if (hotelBean.name != null && !hotelBean.name.equals(""))
                detail.keyWord = hotelBean.name;
            else
                detail.keyWord = hotelBean.title;
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
            }
            intent.putExtra("detail", detail);
            startActivity(intent);
            // Passing 0, 0 turns off the transition animation for the new activity.
            overridePendingTransition(0, 0);
        } else {
            DafultMessageEvent event = new DafultMessageEvent();
            event.TAG = "ContentSearchActivity";
            event.belong = hotelBean.belong;
            if (hotelBean.name != null && !hotelBean.name.equals(""))
                event.message = hotelBean.name;
            else
                event.message = hotelBean.title;
            event.attach_id = hotelBean.id;
            event.search_type = search_type;
            EventBus.getDefault().post(event);
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
            }
        }
        // Runs on both branches, so this screen never stays on the back stack after a hotel is
        // picked.
        finish();
    }

    /**
     * A background thread that writes one search record to the "LOHAS.NEW_SEARCH_KEYWORD"
     * preference list, the list initHis reads. It is static, so it holds no reference to the
     * activity, only to the application it is given.
     */
    private static class MyThread extends Thread {
        private boolean mRunning = false;
        private MainApplication mApp;
        private String keyWord;
        private String belong;
        private int id;
        private int type;

        /**
         * With this constructor, id and type keep their default of 0 in the saved record.
         */
        public MyThread(MainApplication app, String keyWord, String belong) {
            this.keyWord = keyWord;
            this.belong = belong;
            this.mApp = app;
        }

        public MyThread(MainApplication app, String keyWord, String belong, int id, int type) {
            this.keyWord = keyWord;
            this.belong = belong;
            this.mApp = app;
            this.id = id;
            this.type = type;
        }

        @Override
        public void run() {
            mRunning = true;
            // Each start makes a single write of the keyword, belong, id and type, after which the
            // thread ends.
            mApp.setListPrefernce("LOHAS.NEW_SEARCH_KEYWORD", keyWord, belong, id, type);
        }

        public void close() {
            mRunning = false;
        }
    }

}
