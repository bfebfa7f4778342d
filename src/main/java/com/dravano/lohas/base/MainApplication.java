/*
 * Application object that installs MultiDex, starts the SDKs at process start, and counts started
 * activities to detect returns from the background. It wraps the default SharedPreferences with
 * helpers for flags, strings, JSON-serialized beans, and newest-first history lists capped at 8
 * entries. Every helper reads mPrefs, which is set in onCreate, so they work only after onCreate
 * has run. On each return to the foreground, back2App reports an open using the stored login
 * token.
 */
package com.dravano.lohas.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.aliyun.security.yunceng.android.sdk.listener.YunCengInitExListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.domain.LinkRecord;
import com.dravano.lohas.domain.PicketRecord;
import com.dravano.lohas.domain.Record;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.widget.NestedScrollWebView;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    public boolean log = false;
    public int current_position = 0;

    public String path;
    public String path_plane;
    /**
     * A single web view shared app-wide, built in onCreate on the application context.
     */
    public NestedScrollWebView mWebView;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can load during
        // startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化 sharedprefence
        try {
            // Set first, so a failure in a later step (all swallowed by the catch below) still
            // leaves the preference helpers usable. Any such failure silently skips the remaining
            // SDK setup.
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            mWebView = new NestedScrollWebView(getApplicationContext());
            // Registered during onCreate, so the first activity start is already counted.
            initBackgroundCallBack();
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
            UMConfigure.setLogEnabled(true);
            MobSDK.init(this);
            // Reports the consent stored by the privacy screen's 同意 ("0"); before it, not granted.
            submitPrivacyGrantResult("0".equals(mPrefs.getString("LOHAS.NEED_ALERT", null)));
            MobclickAgent.openActivityDurationTrack(false);
            //初始化YunCeng SDK
            YunCeng.initExWithCallback(getResources().getString(R.string.appkey), "default",
                    new YunCengInitExListener() {
                        @Override
                        public void OnInitExFinished(int retCode) {
                            Log.d("session_sventest", "initExWithCallback result is: " + retCode);
                        }
                    }
            );
        }catch(Exception e){

        }
    }
    /**
     * Starts true so the very first activity start counts as entering the app and calls back2App.
     */
    private boolean isRunInBackground = true;
    /**
     * Number of activities started and not yet stopped. It reaches zero only when no activity of
     * the app is visible.
     */
    private int appCount = 0;

    private SharedPreferences mPrefs;

    public SharedPreferences getPref() {
        return mPrefs;
    }

    /**
     * False removes the key rather than storing false. A getBoolean with default false still reads
     * it as false, so only true is ever stored.
     */
    public void setPreference(String key, boolean value) {
        if (value==false) {
            mPrefs.edit().remove(key).commit();
        } else {
            mPrefs.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * Null or empty removes the key, so getPreference returns null for it.
     */
    public void setPreference(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mPrefs.edit().remove(key).commit();
        } else {
            mPrefs.edit().putString(key, value).commit();
        }
    }

    /**
     * Gives null both for a missing key and for an empty stored string.
     */
    public String getPreference(String key) {
        String value = mPrefs.getString(key, null);
        if (value == null || TextUtils.isEmpty(value)) {
            return null;
        }
        return value;
    }
    /**
     * Keeps a newest-first history of up to 8 records under key. A new record goes to the front,
     * and at 9 entries the oldest is dropped. Example: 8 stored plus a new one makes 9, the last
     * is removed, and 8 are written. A record already present is moved to the front. One already
     * at index 0 causes no write. Duplicates are decided by Record.equals through contains and
     * indexOf.
     */
    public void setListPrefernce(String key , String newRecode){
        List<Record> records = getListPrefernce(key);
        Record record = new Record(newRecode);
        Gson gson = new Gson();
        if(!records.contains(record)) {
            records.add(0,record);
            if(records.size()==9){
                records.remove(records.size()-1);
            }
            String json = gson.toJson(records);
            mPrefs.edit().putString(key, json).commit();
        }else{
            int index = records.indexOf(record);
            // Remove and re-add keep the size the same, so the trim below only fires if the list
            // was already at 9.
            synchronized (this){
                if(index > 0) {
                    records.remove(index);
                    records.add(0, record);
                    if (records.size() == 9) {
                        records.remove(records.size() - 1);
                    }
                    String json = gson.toJson(records);
                    mPrefs.edit().putString(key, json).commit();
                }
            }
        }
    }

    /**
     * Same newest-first, capped update as above, for a record that also carries a type.
     */
    public void setListPrefernce(String key , String newRecode, int type){
        List<Record> arrayList = getListPrefernce(key);
        Record record = new Record(newRecode, type);
        Gson gson = new Gson();
        if(!arrayList.contains(record)) {
            arrayList.add(0,record);
            if(arrayList.size()==9){
                arrayList.remove(arrayList.size()-1);
            }
            String json = gson.toJson(arrayList);
            mPrefs.edit().putString(key, json).commit();
        }else{
            int index = arrayList.indexOf(record);
            synchronized (this){
                if(index > 0) {
                    arrayList.remove(index);
                    arrayList.add(0, record);
                    if (arrayList.size() == 9) {
                        arrayList.remove(arrayList.size() - 1);
                    }
                    String json = gson.toJson(arrayList);
                    mPrefs.edit().putString(key, json).commit();
                }
            }
        }
    }



    /**
     * Same history update for a record built from text, code, type and state.
     */
    public void setListPrefernce(String key , String newRecode, String code, int type, int state){
        List<Record> records = getListPrefernce(key);
        Record record = new Record(newRecode, code, type, state);
        Gson gson = new Gson();
        if(!records.contains(record)) {
            records.add(0,record);
            if(records.size()==9){
                records.remove(records.size()-1);
            }
            String json = gson.toJson(records);
            mPrefs.edit().putString(key, json).commit();
        }else{
            int index = records.indexOf(record);
            synchronized (this){
                if(index > 0) {
                    records.remove(index);
                    records.add(0, record);
                    if (records.size() == 9) {
                        records.remove(records.size() - 1);
                    }
                    String json = gson.toJson(records);
                    mPrefs.edit().putString(key, json).commit();
                }
            }
        }
    }


    /**
     * Same history update with a further int. That int is named index, which is why the found
     * position below is called index_record.
     */
    public void setListPrefernce(String key , String newRecode, String code, int type, int state, int index){
        List<Record> records = getListPrefernce(key);
        Record record = new Record(newRecode, code, type, state, index);
        Gson gson = new Gson();
        if(!records.contains(record)) {
            records.add(0,record);
            if(records.size()==9){
                records.remove(records.size()-1);
            }
            String json = gson.toJson(records);
            mPrefs.edit().putString(key, json).commit();
        }else{
            int index_record = records.indexOf(record);
            synchronized (this){
                if(index_record > 0) {
                    records.remove(index_record);
                    records.add(0, record);
                    if (records.size() == 9) {
                        records.remove(records.size() - 1);
                    }
                    String json = gson.toJson(records);
                    mPrefs.edit().putString(key, json).commit();
                }
            }
        }
    }

    /**
     * Returns a fresh list each call, empty when the key is absent. The setters mutate that list
     * and write it back. The TypeToken keeps the generic element type, so Gson builds Record
     * objects rather than maps.
     */
    public List<Record> getListPrefernce(String key){
        List<Record> value = new ArrayList<Record>();
        String jsonstring = mPrefs.getString(key, null);
        if(jsonstring == null){
            return value;
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<Record>>(){}.getType();
        List<Record> arrayList = gson.fromJson(jsonstring,type);
        return arrayList;
    }

    //picket record
        public void setPicketListPrefernce(String key , String start_city, String arrive_city, String start_city_code, String arrive_city_code, String start_city_belong, String arrive_city_belong){
        // Same newest-first history capped at 8, for PicketRecord entries built from departure and
        // arrival city names, codes and belongs.
        List<PicketRecord> records = getPicketListPrefernce(key);
        PicketRecord record = new PicketRecord(start_city, arrive_city, start_city_code, arrive_city_code, start_city_belong, arrive_city_belong);
        Gson gson = new Gson();
        if(!records.contains(record)) {
            records.add(0,record);
            if(records.size()==9){
                records.remove(records.size()-1);
            }
            String json = gson.toJson(records);
            mPrefs.edit().putString(key, json).commit();
        }else{
            int index = records.indexOf(record);
            synchronized (this){
                if(index > 0) {
                    records.remove(index);
                    records.add(0, record);
                    if (records.size() == 9) {
                        records.remove(records.size() - 1);
                    }
                    String json = gson.toJson(records);
                    mPrefs.edit().putString(key, json).commit();
                }
            }
        }
    }


    /**
     * Parses the stored PicketRecord list, or returns a new empty list when nothing is stored.
     */
    public List<PicketRecord> getPicketListPrefernce(String key){
        List<PicketRecord> value = new ArrayList<PicketRecord>();
        String jsonstring = mPrefs.getString(key, null);
        if(jsonstring == null){
            return value;
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<PicketRecord>>(){}.getType();
        List<PicketRecord> arrayList = gson.fromJson(jsonstring,type);
        return arrayList;
    }


    /**
     * Null when nothing is stored under key. Otherwise the whole UserBean is parsed from its JSON.
     */
    public UserBean getBeanPrefernce(String key){
        String jsonstring = mPrefs.getString(key, null);
        if(jsonstring == null){
            return null;
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = UserBean.class;
        UserBean userBean = gson.fromJson(jsonstring,type);
        return userBean;
    }

    /**
     * Overwrites the whole stored bean with its JSON form.
     */
    public void setBeanPrefernce(String key , UserBean userBean){
        Gson gson = new Gson();
        String json = gson.toJson(userBean);
        mPrefs.edit().putString(key, json).commit();
    }

    /**
     * Stores one LinkRecord as JSON, replacing any previous value under key.
     */
    public void setLinkRecordPrefernce(String key , LinkRecord record){
        Gson gson = new Gson();
        String json = gson.toJson(record);
        mPrefs.edit().putString(key, json).commit();
    }

    /**
     * Null when absent, else the stored LinkRecord parsed back from JSON.
     */
    public LinkRecord getLinkRecordPrefernce(String key){
        String jsonstring = mPrefs.getString(key, null);
        if(jsonstring == null){
            return null;
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = LinkRecord.class;
        LinkRecord record = gson.fromJson(jsonstring,type);
        return record;
    }

    // 提交隐私政策同意结果
    public void submitPrivacyGrantResult(boolean granted) {
        // Passes the consent flag to MobSDK. Both callbacks are empty, so the outcome is not acted
        // on.
        MobSDK.submitPolicyGrantResult(granted, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                // 隐私政策同意结果提交成功
            }

            @Override
            public void onFailure(Throwable throwable) {
                // 隐私政策同意结果提交失败
            }
        });
    }


    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {
            }


            @Override
            public void onActivityStarted(Activity activity) {
                // Counts up before checking the flag, so the first start after the app went to the
                // background reports a return.
                appCount++;
                if (isRunInBackground)
                {
                    back2App(activity);
                }
            }


            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
                // The last visible activity stopped, and not to be recreated for a rotation. The
                // next start counts as a return.
                if (appCount == 0 && !activity.isChangingConfigurations()) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Clears the flag first, so later starts while the app stays in the foreground do not report
     * again. An open is sent only when a login bean with a token is stored under LOHAS.USERLOGIN.
     * All callbacks are empty, so the response is ignored.
     */
    private void back2App(Activity activity) {
        isRunInBackground = false;
        UserBean userBean = getBeanPrefernce("LOHAS.USERLOGIN");
        if(userBean!=null && userBean.token !=null)
        {
            new api(getApplicationContext()).openTimes(userBean.token, new RxStringCallback() {
                @Override
                public void onCancel(Object o, com.tamic.novate.Throwable e) {

                }

                @Override
                public void onError(Object o, com.tamic.novate.Throwable e) {

                }

                @Override
                public void onNext(Object o, String response) {
                }
            });
        }

    }


    private void leaveApp(Activity activity) {
        // Only marks the app as backgrounded. The next onActivityStarted will then call back2App.
        // Example: A starts (1), B starts (2), A stops (1), Home stops B (0, leave), reopening B
        // gives 1 and back2App runs.
        isRunInBackground = true;
    }
}
