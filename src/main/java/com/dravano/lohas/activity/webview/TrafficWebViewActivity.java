/*
 * Hosts three WebView fragments for train, bus and flight schedules in a ViewPager, kept in step
 * with a RadioGroup of tabs. ensureUI builds each fragment's URL from the city names, codes, ids
 * and date passed in the intent, then opens the page given by selectPage. Checking a radio button
 * moves the pager to that button's child index, and selecting a page checks the button at that
 * index. For this to work, the group's children must follow the fragment order: train, bus,
 * flight.
 */
package com.dravano.lohas.activity.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.FragmentPageradpter;
import com.dravano.lohas.animation.ZoomOutPageTransformer;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.fragment.TrafficWebViewFrament;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 显示飞机,车次,汽车时刻表
 */
public class TrafficWebViewActivity extends baseActivity {
private ViewPager         vp_content;
private FragmentPageradpter adapter;
private ImageButton       btn_return;
private RadioGroup        rg_traffic;
private int               selectPage = 0;

@Override
protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.activity_traffic_webview);
    // Records an analytics event each time the activity is created.
    MobclickAgent.onEvent (mContext,"traffic_search_content");
    findView ();
    bindListner ();
    ensureUI ();
}

@Override
public void findView () {
    btn_return = (ImageButton) findViewById (R.id.btn_return);
    rg_traffic = (RadioGroup) findViewById (R.id.rg_traffic);
    vp_content = (ViewPager) findViewById (R.id.vp_content);
}

@Override
public void bindListner () {
    btn_return.setOnClickListener (new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            finish ();
        }
    });
    rg_traffic.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged (RadioGroup group, int checkedId) {
            // Maps the checked id to its child index; for example, checking the second child shows
            // page 1. An id not found among the children leaves the page unchanged.
            for (int i = 0; i < group.getChildCount (); i++) {
                if (group.getChildAt (i).getId () == checkedId) {
                    vp_content.setCurrentItem (i);
                    return;
                }
            }
        }
    });
}

private String go_city_name;
private String arrive_city_name;
private String go_city_code;
private String arrive_city_code;
private String traffic_go_date;
private String go_city_id;
private String arrive_city_id;

private TrafficWebViewFrament fragment_air, fragment_train, fragment_car;

@Override
public void ensureUI () {
    go_city_name = getIntent ().getStringExtra ("goCityName");
    arrive_city_name = getIntent ().getStringExtra ("arriveCityName");
    go_city_code = getIntent ().getStringExtra ("goCityCode");
    arrive_city_code = getIntent ().getStringExtra ("arriveCityCode");
    traffic_go_date = getIntent ().getStringExtra ("trafficGoDate");
    go_city_id = getIntent ().getStringExtra ("goCityId");
    arrive_city_id = getIntent ().getStringExtra ("arriveCityId");
    // Defaults to 0, the train page.
    selectPage = getIntent ().getIntExtra ("selectPage", 0);
    ArrayList<Fragment> list = new ArrayList<> ();
    //给火车飞机车次填充url
    fragment_train = new TrafficWebViewFrament ("https://m.ly.com/universal/touch/?refid=YOUR_REFID#/list?startdatetime=" + traffic_go_date + "&startname=&startcity=" + go_city_name + "&arrivename=&arrivecity=" + arrive_city_name + "&type=-0---0-&onlygd=0&student=0&origin=index", true);
    // The flight fragment gets true only when both city codes are non-empty and not "0". The URL
    // is the same either way; only the flag differs.
    if (!go_city_code.equals ("") && !go_city_code.equals ("0") && !arrive_city_code.equals ("") && !arrive_city_code.equals ("0")) {
        fragment_air = new TrafficWebViewFrament ("https://m.ctrip.com/html5/flight/swift/domestic/" + go_city_code + "/" + arrive_city_code + "/" + traffic_go_date + "?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID", true);
    }
    else {
        fragment_air = new TrafficWebViewFrament ("https://m.ctrip.com/html5/flight/swift/domestic/" + go_city_code + "/" + arrive_city_code + "/" + traffic_go_date + "?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID", false);
    }
    //汽车
    fragment_car = new TrafficWebViewFrament ("https://m.ly.com/bus/#/list?startdatetime=" + traffic_go_date + "&startname=" + go_city_name + "&arrivename=" + arrive_city_name + "&startStation=&arriveStation=&depCId=" + go_city_id + "&desCId=" + arrive_city_id + "&fromHome=1", true);
    // List order fixes the page indices: train 0, bus 1, flight 2.
    list.add (fragment_train);
    list.add (fragment_car);
    list.add (fragment_air);
    adapter = new FragmentPageradpter (getSupportFragmentManager (), list, null);
    // With a limit of 2, all three pages stay alive, so switching tabs does not recreate their
    // fragments.
    vp_content.setOffscreenPageLimit (2);
    vp_content.setPageTransformer (false, new ZoomOutPageTransformer ());
    vp_content.setAdapter (adapter);
    vp_content.addOnPageChangeListener (mPageChangeListener);
    vp_content.setCurrentItem (selectPage);
    
}

@Override
protected void onDestroy () {
    super.onDestroy ();
    // Removes the listener added in ensureUI.
    vp_content.removeOnPageChangeListener (mPageChangeListener);
}

private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    @Override
    public void onPageSelected (int position) {
        // The cast assumes every child of rg_traffic is a RadioButton. Checking it fires the group
        // listener, which selects the page that is already current.
        RadioButton radioButton = (RadioButton) rg_traffic.getChildAt (position);
        radioButton.setChecked (true);
    }
    
    @Override
    public void onPageScrollStateChanged (int state) {
    
    }
};
}
