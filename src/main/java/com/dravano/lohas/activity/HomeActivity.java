/*
 * Runs the app's main screen: a three-page ViewPager (hotel search, traffic, my account) kept in
 * step with a TabLayout, plus a WebView that loads a page named by a string resource. onCreate
 * registers this activity with EventBus and for a city-change broadcast, then builds the pages in
 * ensureUI; onDestroy undoes both registrations. Results from other screens arrive as
 * DafultMessageEvent objects on the main thread and are routed by TAG to the page fragments. Hotel
 * and traffic city choices also send a city-link request, and its shared callback uses the
 * isSelectHotelCity flag to fill in the other page's city. On resume the activity returns to the
 * last selected page and stores the current location as preferences.
 */
package com.dravano.lohas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.FragmentPageradpter;
import com.dravano.lohas.animation.ZoomOutPageTransformer;
import com.dravano.lohas.base.apiPicket;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.LinkRecord;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.dravano.lohas.fragment.HomeMyFragment;
import com.dravano.lohas.fragment.HomeSearchFragment;
import com.dravano.lohas.fragment.HomeThirdFragment;
import com.dravano.lohas.fragment.HomeTrafficFragment;
import com.dravano.lohas.interfaces.ContentChange;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends baseActivity implements ContentChange {

    private TabLayout tabLayout;
    private ViewPager vp_content;
    private FragmentPageradpter adpter;

    private HomeSearchFragment searchFragment;
    private HomeMyFragment myFragment;
    private HomeThirdFragment thirdFragment;
    private HomeTrafficFragment trafficFragment;
    private WebView webview;

    private String isFirst = "1";
    /**
     * Set to true before a hotel-city link request and to false before a traffic-city one.
     * cityLinkCallBack reads it when the reply arrives to decide which page gets the linked city.
     * Both requests share this one flag.
     */
    private boolean isSelectHotelCity=true;//是否选择酒店城市
    private UserBean userBean;


    /**
     * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private MyReceiver receiver;


    /**
     * 接收城市选择广播  设置交通出发城市名称cityname并保存
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("cityId", 0);
            String cityName = intent.getStringExtra("cityName");
            // Broadcasts are delivered on the main thread, so this cannot run until onCreate has
            // returned and ensureUI has created trafficFragment. Only cityName is used; the cityId extra
            // is read and not passed on.
            trafficFragment.setCity(cityName, false);
            trafficFragment.save();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that handleMessageEvent can get events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_home);
        userBean=mApp.getBeanPrefernce("LOHAS.USERLOGIN");

        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Only intents with exactly this action reach MyReceiver.
        filter.addAction("com.lh_tavel.lohas.city_change");
        registerReceiver(receiver, filter);

        findView();
        bindListner();

        // ensureUI creates the fragments, so the event handler, the receiver and cityLinkCallBack
        // all rely on it having run.
        ensureUI();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);

        if (vp_content!=null){
            // Returns to the page recorded by onPageSelected. For example, leaving from the
            // traffic page stores 1, and the traffic page shows again on return.
            vp_content.setCurrentItem(mApp.current_position);
        }

        //定位
        autoLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                /**
                 * Lat 纬度
                 Lng 经度
                 */
                double lat=0;
                double lng=0;
                if(aMapLocation.getErrorCode() == 0) { // 定位成功回调信息，设置相关消息
                    lat=aMapLocation.getLatitude();
                    lng=aMapLocation.getLongitude();
                }
                // Stored as strings. On a failed fix lat and lng stay 0, so both keys become "0.0"
                // and replace any earlier fix.
                mApp.setPreference("LOHAS.LAT", "" + lat);
                mApp.setPreference("LOHAS.LNG", "" + lng);

            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void findView() {
        tabLayout= (TabLayout) findViewById(R.id.tabLayout);
        vp_content= (ViewPager) findViewById(R.id.vp_content);
        webview= (WebView) findViewById(R.id.webview);
    }

    @Override
    public void bindListner() {

    }

    @Override
    public void ensureUI() {
        //webview界面设置
        webSetting();
        // A WebViewClient keeps link navigation inside this WebView instead of handing URLs to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(mContext.getString(R.string.url_mt));



        ArrayList<Fragment> list_fragment = new ArrayList<>();
        //search控制界面
        searchFragment=new HomeSearchFragment(this);
        //我的界面
        myFragment=new HomeMyFragment(this);
        thirdFragment=new HomeThirdFragment(this);
        //交通界面
        trafficFragment=new HomeTrafficFragment(this);

        // The list order must match the tab order below: 0 hotel, 1 traffic, 2 my account.
        // trafficFragment therefore sits at index 1.
        list_fragment.add(searchFragment);
        list_fragment.add(trafficFragment);
        list_fragment.add(myFragment);
        adpter=new FragmentPageradpter(getSupportFragmentManager(),list_fragment,null);

        // false keeps the normal drawing order; ZoomOutPageTransformer animates each page as it
        // scrolls.
        vp_content.setPageTransformer(false,new ZoomOutPageTransformer());
        vp_content.setAdapter(adpter);


        // Tabs must be added in the same order as list_fragment, because the two listeners below
        // map tab index to page index one to one.
        tabLayout.addTab(tabLayout.newTab().setCustomView(tab_icon(mContext.getString(R.string.hotel),R.drawable.hotel)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(tab_icon(mContext.getString(R.string.traffic),R.drawable.traffic)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(tab_icon(mContext.getString(R.string.my_count),R.drawable.my)));

        // The listeners link both ways: swiping moves the tab indicator, and tapping a tab moves
        // the pager.
        vp_content.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vp_content));

        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded so that onResume can bring this page back.
                mApp.current_position=position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Builds one tab's custom view from item_home_tab. It is inflated with no parent, and
     * setCustomView attaches it to the tab.
     */
    private View tab_icon(String title, int res) {

        View view= LayoutInflater.from(this).inflate(R.layout.item_home_tab, null);
        TextView tv= (TextView) view.findViewById(R.id.tabtext);
        ImageView img= (ImageView) view.findViewById(R.id.tabicon);
        tv.setText(title);
        img.setImageResource(res);
        return view;
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the fragments can be changed
     * directly. Events whose TAG matches no case are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(DafultMessageEvent messageEvent){

        switch (messageEvent.TAG){
            case "ContentSearchActivity"://搜索完成

                isSelectHotelCity=true;
                // A belong of "cn" maps to "0" and anything else maps to "1". For example, belong
                // "cn" with city 12 calls CityLink("0", 12). The flag set just above makes the
                // reply fill the traffic departure city.
                new apiPicket(mContext).CityLink(messageEvent.belong.equals("cn")?"0":"1",messageEvent.city_id,cityLinkCallBack);


                searchFragment.setKeyword(messageEvent.message,messageEvent.belong,messageEvent.attach_id,messageEvent.search_type,messageEvent.city_id);

                break;

            case "ContentSearchActivity2"://搜索完成 我的附近用

                // Nearby search passes a fixed keyword and city id 0, and makes no city-link
                // request.
                searchFragment.setKeyword("我的附近",messageEvent.belong,messageEvent.attach_id,messageEvent.search_type,0);

                break;
            case "CalendarActivity"://日历选择
                searchFragment.setDate(messageEvent.checkin,messageEvent.checkout);
                break;

            case "PlaneCalendarActivity"://机票日历
                trafficFragment.setDate(messageEvent.checkin);
                break;

            case "LoginActivity"://登录成功
                // After login both the pager adapter and the account page are refreshed.
                adpter.notifyDataSetChanged();
                myFragment.reNovatePage();
                break;
            case "TrafficCitySelectActivity"://交通选择城市


                //0  国内    1 国外
                if(!trafficFragment.getIsSelectGoCity()){
                    isSelectHotelCity=false;//不是酒店城市
                    new apiPicket(mContext).CityLink("0", messageEvent.attach_id, cityLinkCallBack);
                }



                trafficFragment.setCity(messageEvent.message);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate, so the destroyed activity gets no more events
        // or broadcasts.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
    }

    @Override
    public void change() {
        // ContentChange callback; asks the pager adapter to refresh its pages.
        adpter.notifyDataSetChanged();
    }


    public void hotelSave(){
        // The null check lets this be called before ensureUI has created the fragment.
        if (searchFragment!=null){
            searchFragment.save();
        }
    }

    public void trafficSave(){
        // The null check lets this be called before ensureUI has created the fragment.
        if (trafficFragment!=null){
            trafficFragment.save();
        }
    }



    //请求回来数据后保存标识
    private RxStringCallback appActiveCallBack = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            Gson gson = new Gson();
            Type type = new TypeToken<respon>() {
            }.getType();
            respon bean = gson.fromJson(response, type);
            // Only a code of "200" marks the first open as done by writing "0" to
            // LOHAS.FIRST_OPEN. Errors and cancels change nothing.
            if (bean.code.equals("200")) {
                mApp.setPreference("LOHAS.FIRST_OPEN","0");
            }
        }

        @Override
        public void onError(Object tag, Throwable e) {

        }

        @Override
        public void onCancel(Object tag, Throwable e) {

        }
    };


    /**
     * Shared by both city-link requests. A non-null record is first stored under
     * LOHAS.LINK_CITY_RECORD and then applied to one page, chosen by isSelectHotelCity. A null
     * record, an error or a cancel changes nothing.
     */
    private RxResultCallback<LinkRecord> cityLinkCallBack=new RxResultCallback<LinkRecord>() {
        @Override
        public void onNext(Object tag, int code, String msg, LinkRecord bean) {
            if(bean!=null){

                mApp.setLinkRecordPrefernce("LOHAS.LINK_CITY_RECORD",bean);

                //选择酒店城市的时候
                if(isSelectHotelCity){

                    //设置交通的出行信息

                    if(trafficFragment!=null&&bean.flag==0){
                        //交通的出发地
                        trafficFragment.setCity(bean.name, false);
                    }


                }else{

                    //设置酒店的城市信息
                    //设置酒店的配置信息
                    if(searchFragment!=null){
                        // A flag of 0 maps to "cn" and any other flag maps to "foreign". The city
                        // id fills both the attach id and city id arguments, with search type 1.
                        searchFragment.setKeyword(bean.name,bean.flag==0?"cn":"foreign",bean.cityid,1,bean.cityid);
                    }


                }



            }
        }

        @Override
        public void onError(Object tag, Throwable e) {

        }

        @Override
        public void onCancel(Object tag, Throwable e) {

        }
    };




    @Override
    public void onBackPressed() {


        // The first press only shows a message. A press while baseActivity's toastView is non-null
        // ends the whole process.
        if(toastView==null){
            showMessage("再按一次退出APP");
        }else{
            System.exit(0);
        }


    }




    private void webSetting(){
        // Turns on JavaScript, DOM storage and geolocation for the loaded page. It fits the page
        // to the screen width, allows pinch zoom without on-screen zoom buttons, and skips the
        // cache on every load.
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setGeolocationEnabled(true);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is forwarded: the hotel search page and the "my" page (its service
        // call) both ask with it, so the answer goes to the one on screen. Other codes go no
        // further than the base class.
        if(requestCode==2){
            // Page index 2 is the account page, as in the list order in ensureUI. On the hotel or
            // traffic page the result goes to the hotel search fragment.
            if(searchFragment!=null){
                (vp_content.getCurrentItem()==2?myFragment:searchFragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
