/*
 * Base fragment that builds its view and loads data straight away in onCreateView, calling
 * findView, initView, then initData. It adds helpers: a cached child lookup, a short toast, a
 * non-cancelable dialog, runtime permission checks that report through a PermissionListener, and
 * one-shot location via an AMap client. The location client is shared between autoLocation, which
 * replaces it, and onDestroy, which releases it.
 */
package com.dravano.lohas.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dravano.lohas.R;
import com.dravano.lohas.interfaces.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class UnLazyBasefragment extends Fragment {
    public Context mContext;
    public View convertView;
    private SparseArray<View> mViews;
    public AlertDialog dialog;
    private PermissionListener perListener;
    public MainApplication mApp;
    AMapLocationClient mLocationClient = null;
    AMapLocationClientOption mLocationOption = null;
    protected abstract void findView();
    protected abstract void initData();
    protected abstract void initView();
    protected abstract int getLayoutId();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike a one-time inflate, each call inflates a new view and a new cache, so all three
        // hooks run again whenever the view is recreated.
        mApp = (MainApplication)getActivity().getApplication();
        mContext = getContext();
        convertView = inflater.inflate(getLayoutId(), container, false);
        mViews = new SparseArray<>();
        // findView runs before initView and initData, so those two can rely on views bound there.
        findView();
        initView();
        initData();
        return convertView;
    }

    /**
     * Returns the cached child or looks it up under convertView and caches it. Gives null before
     * onCreateView. The cast is unchecked.
     */
    protected  <E extends View> E findViewByID(int id) {
        if (convertView != null) {
            View view = mViews.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                mViews.put(id, view);
            }
            return (E) view;
        } else {
            return null;
        }
    }



    /**
     * Uses mContext from onCreateView, so it is meant for use once the view exists.
     */
    public void showMessage(String message){
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds a non-cancelable dialog from dialog_tos. Null or empty title and content keep the
     * layout's text. The right button gets the caller's listener, which this method does not
     * dismiss. A missing button is hidden, and with both missing the button row is hidden. The
     * dialog field points to the latest dialog shown.
     */
    public AlertDialog showMyDialog(String title, String content, String rightBtn, String leftBtn, View.OnClickListener mylistener){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.dialog_tos, null);
        builder.setView(view);
        if(title!=null && title.length()>0){
            TextView titleTv = view.findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        if(content!=null && content.length()>0){
            TextView contentTv = view.findViewById(R.id.tv_content);
            contentTv.setText(content);
        }
        RelativeLayout rlBtn = view.findViewById(R.id.rl_button);
        Button btnLeft = view.findViewById(R.id.btn_cancle);
        Button btnRight = view.findViewById(R.id.btn_confirm);
        if(rightBtn!=null && rightBtn.length()>0){
            btnRight.setText(rightBtn);
            btnRight.setOnClickListener(mylistener);
        }else{
            btnRight.setVisibility(View.GONE);
        }
        builder.setCancelable(false);
        // The left button dismisses this dialog, not a later one that took the field.
        final AlertDialog shown = builder.create();
        if(leftBtn!=null && leftBtn.length()>0){
            btnLeft.setText(leftBtn);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shown.dismiss();
                }
            });
        }else{
            btnLeft.setVisibility(View.GONE);
        }
        if((rightBtn==null || rightBtn.length()==0) && (leftBtn==null || leftBtn.length()==0)){
            rlBtn.setVisibility(View.GONE);
        }
        dialog = shown;
        dialog.show();
        return dialog;
    }

    // Check Permissions
    public void checkMyPermission(List<String> perList, PermissionListener listener){
        // Collects only the permissions not yet granted. If none are missing, hasPermission is
        // called at once. Otherwise the missing ones are requested with code 2, and
        // onRequestPermissionsResult reports to the stored listener through onGranted or onDenied.
        // The listener is replaced on each call, so only the latest one hears a result.
        perListener = listener;
        List<String> permissionList = new ArrayList<>();
        for(int i = 0;i<perList.size();i++){
            if (ContextCompat.checkSelfPermission(mContext, perList.get(i))
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perList.get(i));
            }
        }
        if (permissionList.size() != 0) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(getActivity(), permissions, 2);
        }else{
            listener.hasPermission();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 2, the one checkMyPermission uses, is handled. Other codes are ignored.
        switch (requestCode) {
            case 2:
                List<Integer> deniedPermissions = new ArrayList<>();
                // Empty results, which Android delivers when the request is interrupted, reach no
                // listener.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // Stores positions in the permissions array, not names. Example: for
                            // CAMERA and FINE_LOCATION with results granted and denied, onDenied
                            // receives [1].
                            deniedPermissions.add(i);
                        }
                    }
                    if (deniedPermissions.size() == 0) {
                        if (perListener != null) {
                            perListener.onGranted();
                        }
                    } else {
                        if (perListener != null) {
                            perListener.onDenied(deniedPermissions);
                        }

                    }
                }else {
                    for (int i = 0; i < grantResults.length; i++) {
                        deniedPermissions.add(i);
                    }

                }



        }
    }


    // 获取位置
    public void autoLocation(AMapLocationListener listener) {
        // Each call builds a new client and releases the one before, so onDestroy has only the
        // latest to release.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(listener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置请求超时时间和定位间隔
        mLocationOption.setHttpTimeOut(3 * 1000);
        mLocationOption.setInterval(2000);
        // Asks for a single fix per call, with a 3 s network timeout and the cache off, in
        // high-accuracy mode.
        mLocationOption.setOnceLocation(true);
        // 关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        // 给定位客户端对象设置定位参数
        if (mLocationClient != null) {
            mLocationClient.setLocationOption(mLocationOption);
            //停止定位
            mLocationClient.stopLocation();
            //启动定位
            mLocationClient.startLocation();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the latest client from autoLocation so it does not keep running after the
        // fragment is destroyed.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

}
