/*
 * Holds what every screen shares: the context and application set in onCreate, the current toast,
 * two custom-layout dialogs, a tagged loading dialog fragment and an AMap location client. The
 * resumed flag kept by onResume and onPause is passed on when the loading dialog is dismissed.
 * autoLocation creates the location client, and onDestroy releases it, so a screen holds at most
 * one client at a time.
 */
package com.dravano.lohas.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dravano.lohas.R;
import com.dravano.lohas.dialogFragment.progressDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of every screen. Subclasses call findView, bindListner and ensureUI themselves after
 * setContentView.
 */
public abstract class baseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null until then.
     */
    public android.content.Context mContext;
    /**
     * Cast from getApplication, so the manifest must declare MainApplication or onCreate throws
     * ClassCastException.
     */
    public MainApplication mApp;
    /**
     * Holds the last dialog from showMyDialog; a later call overwrites it without dismissing the
     * earlier one.
     */
    public AlertDialog dialog;
    public AlertDialog dialog2;
    /**
     * The toast on screen, or null once it has gone.
     */
    public Toast toastView;
    public ImmersionBar immersionBar;
    private progressDialogFragment loadingFragment;
    private AMapLocationClient mLocationClient;
    /**
     * True only between onResume and onPause; dismissViewLoad passes it to the loading fragment.
     */
    private boolean isResumed;

    public abstract void findView();

    public abstract void bindListner();

    public abstract void ensureUI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApp = (MainApplication) getApplication();
        immersionBar = ImmersionBar.with(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    public void showMessage(String message) {
        // Each call replaces toastView, so it always names the newest toast.
        toastView = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toastView.show();
        final Toast shown = toastView;
        // Clears the field 2000 ms later, but only if no newer toast has taken its place. For
        // example, toast A at 0 s and toast B at 1 s: A's check at 2 s finds B and leaves it, and
        // B's check at 3 s clears it.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toastView == shown) {
                    toastView = null;
                }
            }
        }, 2000);
    }

    public AlertDialog showMyDialog(String title, String content, String rightBtn, String leftBtn, View.OnClickListener mylistener) {
        // The left listener is null, so a non-empty left button dismisses the dialog.
        dialog = buildDialog(title, content, rightBtn, leftBtn, mylistener, null);
        return dialog;
    }

    public AlertDialog showMyDialog2(String title, String content, String rightBtn, String leftBtn, View.OnClickListener rightListener, View.OnClickListener leftListener) {
        dialog2 = buildDialog(title, content, rightBtn, leftBtn, rightListener, leftListener);
        return dialog2;
    }

    /**
     * The dialog of BaseFragment.showMyDialog. Without a left listener the left button dismisses.
     */
    private AlertDialog buildDialog(String title, String content, String rightBtn, String leftBtn, View.OnClickListener rightListener, View.OnClickListener leftListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = View.inflate(mContext, R.layout.dialog_tos, null);
        builder.setView(view);
        // A null or empty title or content leaves the layout's own text in place.
        if (title != null && title.length() > 0) {
            TextView titleTv = view.findViewById(R.id.tv_title);
            titleTv.setText(title);
        }
        if (content != null && content.length() > 0) {
            TextView contentTv = view.findViewById(R.id.tv_content);
            contentTv.setText(content);
        }
        RelativeLayout rlBtn = view.findViewById(R.id.rl_button);
        Button btnLeft = view.findViewById(R.id.btn_cancle);
        Button btnRight = view.findViewById(R.id.btn_confirm);
        // The right listener is set as given, so a null one leaves that button doing nothing on
        // click.
        if (rightBtn != null && rightBtn.length() > 0) {
            btnRight.setText(rightBtn);
            btnRight.setOnClickListener(rightListener);
        } else {
            btnRight.setVisibility(View.GONE);
        }
        // Back and outside touches do not close the dialog, so it closes only through a button
        // listener or a dismiss on the returned dialog.
        builder.setCancelable(false);
        // Created before the left button is wired, because the default listener needs this final
        // reference to dismiss it.
        final AlertDialog shown = builder.create();
        if (leftBtn != null && leftBtn.length() > 0) {
            btnLeft.setText(leftBtn);
            btnLeft.setOnClickListener(leftListener != null ? leftListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shown.dismiss();
                }
            });
        } else {
            btnLeft.setVisibility(View.GONE);
        }
        // With both labels empty the whole button row is hidden, and since the dialog cannot be
        // cancelled, only code holding the returned dialog can close it.
        if ((rightBtn == null || rightBtn.length() == 0) && (leftBtn == null || leftBtn.length() == 0)) {
            rlBtn.setVisibility(View.GONE);
        }
        shown.show();
        return shown;
    }

    /**
     * 显示加载dialog
     */
    public void showViewLoad() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing an earlier "loadview" fragment in the same transaction keeps only one loading
        // dialog under that tag.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("loadview");
        if (prev != null) {
            ft.remove(prev);
        }
        // Overwrites loadingFragment, so dismissViewLoad only reaches the newest loading dialog.
        loadingFragment = new progressDialogFragment(mContext);
        loadingFragment.show(ft, "loadview");
    }

    public void dismissViewLoad() {
        if (loadingFragment != null) {
            loadingFragment.dismiss(isResumed);
            // Cleared after dismissing, so a second call does nothing.
            loadingFragment = null;
        }
    }

    // 获取位置
    public void autoLocation(AMapLocationListener listener) {
        // Destroys any earlier client first, so repeated calls never leave two clients running,
        // and only the newest listener gets results.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(listener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for a single high-accuracy fix with a 3000 ms HTTP timeout and no cached location,
        // so each call reports a fresh position once.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setHttpTimeOut(3 * 1000);
        option.setInterval(2000);
        option.setOnceLocation(true);
        option.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(option);
        // Stops the new client before starting it.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    public Intent getAppDetailSettingIntent() {
        Intent intent = new Intent();
        // Carries FLAG_ACTIVITY_NEW_TASK and a "package" URI with this app's own package name, so
        // it opens this app's system details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client made by autoLocation; the field is not cleared afterwards.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }
}
