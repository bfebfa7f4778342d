/*
 * Gates startup. First-time users are sent to PrivacyActivity; the app then checks the published
 * version and either opens HomeActivity or offers an APK update. ensureUI and onActivityResult
 * both reach the same version request through versionCallBack, and the update path may detour
 * through a storage permission request whose answer arrives in onRequestPermissionsResult.
 * Downloads are queued with DownloadManager and polled by a TimerTask on a background thread,
 * which forwards progress and completion to downHandler on the main thread. filename, dwnid and
 * task are shared between downloadApk, the polling task, downHandler and onDestroy.
 */
package com.dravano.lohas.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Version;
import com.dravano.lohas.utils.PermissionUtil;
import com.tamic.novate.callback.RxResultCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页
 */
public class SplashActivity extends baseActivity {
    private TimerTask task;
    private DownloadManager manager;
    private String downloaddir;
    /**
     * Random APK name chosen in downloadApk; downHandler reuses it to build the install path, so
     * it must be set before the completion message arrives.
     */
    private String filename;
    /**
     * Id returned by DownloadManager.enqueue; the polling task filters its query by it.
     */
    private long dwnid;
    private String verName;
    private ProgressBar pb_update;
    private TextView tv_pro;
    private LinearLayout ll_pro;
    private String isNeedAlertPrivacy = "1";

    @SuppressLint("HandlerLeak")
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ll_pro.setVisibility(View.GONE);
                    // The install path is built from the public Downloads directory and the name
                    // chosen in downloadApk.
                    installApk(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + filename);
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    // Example: "0.50" becomes 50.0. Math.ceil returns a double, so the label reads
                    // "50.0%", while the bar gets the truncated int 50.
                    float jindu = Float.parseFloat(bundle.getString("pro")) * 100;
                    tv_pro.setText(Math.ceil(jindu) + "%");
                    pb_update.setProgress((int) jindu);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        ll_pro = (LinearLayout) findViewById(R.id.ll_pro);
        pb_update = (ProgressBar) findViewById(R.id.pb_update);
        tv_pro = (TextView) findViewById(R.id.tv_pro);
    }

    @Override
    public void ensureUI() {
        // A missing preference counts as "show the policy". After PrivacyActivity writes "0" here,
        // startup goes straight to the version check.
        isNeedAlertPrivacy = mApp.getPreference("LOHAS.NEED_ALERT");
        if (isNeedAlertPrivacy == null || isNeedAlertPrivacy.equals("1")) {
            // Request code 1 ties the answer to onActivityResult, where result 2 continues startup
            // and result 3 closes this screen.
            startActivityForResult(new Intent(this, PrivacyActivity.class), 1);
        } else {
            verName = getVerName();
            new api(mContext).getVesion(versionCallBack);
        }
    }

    /**
     * Reads this package's versionName and returns the empty string if the package lookup fails.
     */
    public String getVerName() {
        String verName = "";
        try {
            verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Shared handler for the version response. State 200 with an equal or older remote version
     * opens HomeActivity after one second, and a newer version shows the update dialog. Any other
     * state opens HomeActivity at once.
     */
    private RxResultCallback<Version> versionCallBack = new RxResultCallback<Version>() {
        @Override
        public void onNext(Object tag, int state, String message, final Version response) {
            if (state == 200) {
                boolean needUpdateVersion = compareVersion(verName, response.version);
                if (!needUpdateVersion) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                } else
                    showMyDialog2("更新提示", "检测到有新版本更新",
                            "更新",
                            response.force == 0 ? "取消" : "关闭",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without write permission, the request goes out with code 1.
                                    // After a grant, onRequestPermissionsResult repeats the
                                    // version check, so this dialog appears again and the user
                                    // taps update once more.
                                    if (PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        ll_pro.setVisibility(View.VISIBLE);
                                        downloadApk(response.url);
                                        dialog2.dismiss();
                                    } else
                                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // force 0 labels this button "取消" and continues to
                                    // HomeActivity; any other value labels it "关闭" and ends the
                                    // process.
                                    if (response.force == 0) {
                                        Intent intent = new Intent(mContext, HomeActivity.class);
                                        startActivity(intent);
                                        dialog2.dismiss();
                                        finish();
                                    } else
                                        System.exit(0);
                                }
                            });
            } else {
                startActivity(new Intent(mContext, HomeActivity.class));
                finish();
            }
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

        // The version could not be checked: the app opens as if no update were published.
        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            startActivity(new Intent(mContext, HomeActivity.class));
            finish();
        }
    };

    private void downloadApk(String url) {
        try {
            // The suffix is a number from 0 to 99999 drawn with a time-seeded Random, so repeated
            // downloads usually get distinct file names.
            filename = "lohas.upgrade." + new Random(System.currentTimeMillis()).nextInt(100000) + ".apk";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 设置下载描述
            request.setDescription(getResources().getString(R.string.app_name));
            request.setTitle("开始下载新版本");
            // 表示允许MediaScanner扫描到这个文件，默认不允许
            request.allowScanningByMediaScanner();
            // 下载过程和下载完成后通知栏有通知消息
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 指定下载目录与文件名，目录名异常时改用 "download"
            downloaddir = Environment.DIRECTORY_DOWNLOADS;
            if (downloaddir.contains("://"))
                downloaddir = "download";
            // Creates the target directory before it is set as the request destination.
            Environment.getExternalStoragePublicDirectory(downloaddir)
                    .mkdir();
            request.setDestinationInExternalPublicDir(downloaddir, filename);
            manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once while DownloadManager runs the download, which is why the
            // polling task below is needed.
            dwnid = manager.enqueue(request);
            final DownloadManager.Query query = new DownloadManager.Query();
            Timer timer = new Timer();

            // 每200毫秒查询一次下载进度
            task = new TimerTask() {
                @Override
                public void run() {
                    Cursor c = manager.query(query.setFilterById(dwnid));
                    if (c != null && c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // On success the completion message is sent and the task is cancelled; the
                        // same run still goes on to send one last progress message.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            downHandler.sendEmptyMessage(0);
                            task.cancel();
                        }
                        int currentBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        // 固定用点作小数点，handleMessage 用 Float.parseFloat 读回
                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        String pro = df.format((float) currentBytes / totalBytes);
                        // totalBytes is -1 while the size is unknown; the computed fraction is
                        // then negative and is not sent.
                        if (totalBytes != -1)
                            try {
                                Message message = Message.obtain();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("pro", pro);
                                message.setData(bundle);
                                downHandler.sendMessage(message);
                            } catch (Exception e) {
                            }
                    }
                    c.close();
                }
            };
            // The first poll runs immediately, and later ones run every 200 ms on the Timer's own
            // thread.
            timer.schedule(task, 0, 200);
            showMessage("开始下载新版本");
        } catch (Exception e) {
            // Any failure while preparing or enqueuing ends the update attempt: the user is told
            // to get the new version from an app market, and the app continues into HomeActivity.
            e.printStackTrace();
            showMessage("您未设置存储权限,请到应用市场搜索下载最新酒店比价");
            ll_pro.setVisibility(View.GONE);
            startActivity(new Intent(mContext, HomeActivity.class));
            dialog2.dismiss();
            finish();
        }
    }

    /**
     * 比较版本号
     *
     * @param cur    当前的版本号
     * @param remote 新的版本号
     * @return true: 说明cur当前版本小于remote版本，需要更新
     */
    private boolean compareVersion(String cur, String remote) {
        // Traces: "1.2" against "1.2.1" matches 1 and 2, then compares 0 with 1 and returns true.
        // "1.10" against "1.9" returns false at 10 versus 9, because segments compare as integers,
        // not as text. Equal versions fall through to false. A segment that is not a number makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        if (cur == null || remote == null)
            return false;
        // 逐段比较，缺少的段按 0 计
        String[] curs = cur.split("\\.");
        String[] remotes = remote.split("\\.");
        for (int i = 0; i < Math.max(curs.length, remotes.length); i++) {
            int iRemote = i < remotes.length ? Integer.parseInt(remotes[i]) : 0;
            int iCur = i < curs.length ? Integer.parseInt(curs[i]) : 0;
            if (iRemote != iCur)
                return iRemote > iCur;
        }
        return false;
    }

    private void installApk(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ) {//如果在Android7.0以上,使用FileProvider获取Uri
                File apkFile = new File(path);
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.dravano.lohas.fileprovider", apkFile);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String type = "application/vnd.android.package-archive";
                intent.setDataAndType(contentUri, type);
            } else {
                Uri localUri = Uri.fromFile(new File(path));
                String type = "application/vnd.android.package-archive";
                intent.setDataAndType(localUri, type);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("splashActivity", "安装失败");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 means the policy was accepted, so startup continues to the version check;
        // result 3 means it was refused, and this screen closes. Any other result, such as backing
        // out of PrivacyActivity, leaves the splash screen open with nothing started.
        if (resultCode == 2 && requestCode == 1) {
            verName = getVerName();
            new api(mContext).getVesion(versionCallBack);
        } else if (resultCode == 3 && requestCode == 1)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止查询下载进度，计时任务不再向置空的 downHandler 发消息
        if (task != null)
            task.cancel();
        if (downHandler != null)
            downHandler = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the storage permission requested from the update dialogs.
        if (requestCode == 1) {
            //获取到手机权限，才能进行升级
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                verName = getVerName();
                new api(mContext).getVesion(versionCallBack);
            } else {
                // After a refusal, the version is fetched again with a callback that never
                // downloads. With no update needed, or with an optional one, it opens HomeActivity
                // after one second or half a second; a forced update asks for the permission again
                // or exits the process.
                verName = getVerName();
                new api(mContext).getVesion(new RxResultCallback<Version>() {
                    @Override
                    public void onNext(Object tag, int state, String message, final Version response) {
                        if (state == 200) {
                            boolean needUpdateVersion = compareVersion(verName, response.version);
                            if (!needUpdateVersion) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mContext, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 1000);
                            } else if (response.force == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mContext, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 500);
                            } else {
                                showMyDialog2("提示", "此次升级更新了好多内容,请您需要授权存储权限，才可以体验酒店比价", "同意", "退出应用", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Asking again returns to onRequestPermissionsResult with
                                        // the new answer, so refusing a forced update shows this
                                        // dialog again.
                                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        System.exit(0);
                                    }
                                });
                            }
                    } else {
                        startActivity(new Intent(mContext, HomeActivity.class));
                        finish();
                    }
                }

                    @Override
                    public void onCancel(Object tag, com.tamic.novate.Throwable errorMsg) {

                    }

                    @Override
                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                        startActivity(new Intent(mContext, HomeActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void bindListner() {

    }
}
