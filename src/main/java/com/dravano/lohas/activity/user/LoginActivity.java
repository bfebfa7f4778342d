/*
 * Runs the phone-number login screen, plus a third-party login through the ShareSDK Wechat
 * platform. The send-code button first opens ManMachineVerificationActivity for a result. When it
 * returns result 2, onActivityResult sends an SMS code using the returned sessionid, nc_token and
 * sig, and starts a 60-second countdown on the button. Confirm calls api.login with the phone, the
 * code and device_token, which the YunCeng session callback from ensureUI fills in. Every
 * successful path does the same four things: it stores the UserBean under "LOHAS.USERLOGIN", posts
 * a DafultMessageEvent tagged "LoginActivity", sets result 2 and finishes.
 */
package com.dravano.lohas.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.aliyun.security.yunceng.android.sdk.listener.YunCengGetSessionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.dravano.lohas.utils.PhoneUtil;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends baseActivity {
    /**
     * Request code for BindPhoneActivity. It keeps that screen's result apart from the
     * verification screen, which uses request code 3 in onActivityResult.
     */
    private static final int REQUESTCODE = 0x0001;
    private Toolbar toolbar;
    private ImageButton img_back;
    private Button btn_confirm;
    private Button btn_send;
    private EditText ed_tel;
    private EditText ed_pwd;
    private TextView tv_conceal_agreement;
    private TextView tv_user_agreement;
    private LinearLayout ll_weixin_login;
    /**
     * Starts empty and is replaced later by the YunCeng session callback. A login sent before that
     * callback runs carries "".
     */
    private String device_token = "";
    /**
     * Latest countdown started after a code was sent. onDestroy cancels it so ticks stop updating
     * the button once the screen is gone.
     */
    private myCountTimer timer;
    /**
     * Set to "2" only in the WeChat click handler. It is then sent to loginThird and forwarded to
     * BindPhoneActivity.
     */
    private String type;
    private CheckBox cb_user_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // findView must run before bindListner and ensureUI, because both dereference the views it
        // assigns.
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        ed_tel = (EditText) findViewById(R.id.ed_tel);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        tv_conceal_agreement = (TextView) findViewById(R.id.tv_conceal_agreement);
        ll_weixin_login = (LinearLayout) findViewById(R.id.ll_weixin_login);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_send = (Button) findViewById(R.id.btn_send);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        cb_user_agreement = (CheckBox) findViewById(R.id.cb_user_agreement);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_conceal_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私政策
                Intent intent = new Intent(mContext, DestActivity.class);
                intent.putExtra("name", "隐私政策");
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        tv_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册协议
                Intent intent = new Intent(mContext, DestActivity.class);
                intent.putExtra("name", "注册协议");
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone check is length only, after trimming. For example "1380013800" (10
                // characters) is rejected, while any string of 11 or more characters passes,
                // digits or not. The code field only has to be non-empty.
                if (ed_tel.getText().toString().trim().length() < 11) {
                    showMessage("请输入正确的手机号");
                } else if (ed_pwd.getText().toString().trim().length() == 0) {
                    showMessage("请输入正确的验证码");
                } else {
                    // The loader shown here is hidden by loginCallBack on success, failure, error
                    // and cancel alike.
                    showViewLoad();
                    new api(mContext).login(ed_tel.getText().toString().trim(), ed_pwd.getText().toString().trim(),
                            device_token, loginCallBack);

                }
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification comes before any SMS request. Its result arrives in
                // onActivityResult under request code 3, and that is where the code is actually
                // sent.
                Intent intent = new Intent(LoginActivity.this, ManMachineVerificationActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        ll_weixin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox must be ticked before a WeChat login starts. The app must
                // also detect the client through PhoneUtil.
                if (cb_user_agreement.isChecked()) {
                    if (PhoneUtil.isWeixinAvilible(mContext)) {
                        showViewLoad();
                        type = "2";
                        // This preference is written at click time, before the outcome is known. A
                        // failed or cancelled attempt still leaves "3" stored.
                        mApp.setPreference("LOHAS.LOGINTYPE", "3");
                        login_third(Wechat.NAME);
                    } else {
                        showMessage("请安装微信客户端");
                    }
                } else {
                    showMessage("请勾选同意隐私政策与注册协议");
                }
            }
        });
    }

    /**
     * removeAccount(true) clears any cached authorization, so every attempt authorizes again.
     * showUser(null) then requests the authorized user's profile and reports back through
     * thirdLoginListener.
     */
    private void login_third(final String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(new thirdLoginListener());
        platform.showUser(null);//此方法为正式获取用户资料接口╮(╯▽╰)╭
    }

    /**
     * Receives the ShareSDK outcome. onComplete passes the platform's user id, name and icon,
     * together with type and device_token, to loginThird. The three empty strings fill the
     * positions where showDialog passes "", the phone and the code.
     */
    private class thirdLoginListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            new api(mContext).loginThird(platform.getDb().getUserId(), type, platform.getDb().getUserName(),
                    platform.getDb().getUserIcon(), "", "", "", device_token, new RxResultCallback<UserBean>() {
                        @Override
                        public void onNext(Object tag, int code, String msg, UserBean data) {
                            // Code 200 completes the login. Code 401 means a phone number and code
                            // must still be supplied, so BindPhoneActivity is opened. Any other
                            // code shows the code followed by the message, so 500 with "x" shows
                            // "500x".
                            switch (code) {
                                case 200:
                                    // Same success steps as loginCallBack, except LOHAS.LOGINTYPE,
                                    // which was already written in the click handler.
                                    mApp.setBeanPrefernce("LOHAS.USERLOGIN", data);
                                    DafultMessageEvent event = new DafultMessageEvent();
                                    event.TAG = "LoginActivity";
                                    EventBus.getDefault().post(event);
                                    showMessage(msg);
                                    dismissViewLoad();
                                    // Result 2 is the value this screen sets on every successful
                                    // path. It is also the value onActivityResult expects back
                                    // from the screens this one starts.
                                    setResult(2);
                                    finish();
                                    break;
                                case 401:
                                    // The loader is hidden before leaving. Completion is reported
                                    // later through onActivityResult with REQUESTCODE.
                                    dismissViewLoad();
                                    //需要补充手机号和验证码
                                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                                    intent.putExtra("UserId", platform.getDb().getUserId());
                                    intent.putExtra("UserName", platform.getDb().getUserName());
                                    intent.putExtra("UserIcon", platform.getDb().getUserIcon());
                                    intent.putExtra("type", type);
                                    startActivityForResult(intent, REQUESTCODE);
                                    break;
                                default:
                                    dismissViewLoad();
                                    showMessage(code + msg);
                                    break;
                            }
                        }

                        @Override
                        public void onError(Object tag, com.tamic.novate.Throwable e) {
                            // Server errors and cancels only hide the loader and show no message.
                            dismissViewLoad();
                        }

                        @Override
                        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                            dismissViewLoad();
                        }
                    });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Failure or cancellation on the ShareSDK side ends the attempt. The loader is hidden
            // and nothing is sent to the server.
            showMessage("发生未知错误");
            dismissViewLoad();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            showMessage("取消第三方登录");
            dismissViewLoad();
        }
    }

    /**
     * Collects a phone and code in a dialog, then completes the third-party login by passing them
     * to loginThird along with the platform profile. setCancelable(false) blocks back presses and
     * outside touches, so the dialog closes only through its cancel button or when the activity
     * finishes.
     */
    private void showDialog(Platform platform) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, null);
        final AlertDialog mDialog = new AlertDialog.Builder(mContext).setView(view).create();
        mDialog.setCancelable(false);
        // These locals shadow the activity fields with the same names, so every read in this
        // method uses the dialog's views.
        final EditText ed_tel = (EditText) view.findViewById(R.id.ed_tel);
        final EditText ed_pwd = (EditText) view.findViewById(R.id.ed_pwd);
        final Button btn_send = (Button) view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed_tel.getText().toString().trim().length() < 11) {
                    showMessage("请输入正确的手机号");
                } else {
                    // This form of sendCode takes no verification tokens, unlike the call in
                    // onActivityResult.
                    new api(mContext).sendCode(ed_tel.getText().toString().trim(), "login", new RxStringCallback() {
                        @Override
                        public void onNext(Object tag, String response) {
                            respon result = new Gson().fromJson(response, new TypeToken<respon>() {
                            }.getType());
                            // The response is parsed with Gson into respon, and success is the
                            // string "200", not a number.
                            if (result.code.equals("200")) {
                                // 60000 ms in total with a 1000 ms tick. The dialog's button stays
                                // disabled, showing the seconds left, until onFinish enables it
                                // again.
                                timer = new myCountTimer(60000, 1000, btn_send);
                                timer.start();
                                showMessage("验证码以发送到您手机上");
                            } else {
                                showMessage("失败");
                            }
                        }

                        @Override
                        public void onError(Object tag, com.tamic.novate.Throwable e) {
                            showMessage("失败");
                        }

                        @Override
                        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

                        }
                    });
                }

            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = ed_tel.getText().toString().trim();
                String pwd = ed_pwd.getText().toString().trim();
                // Checks the fields again instead of tel and pwd. The values are the same as those
                // just read.
                if (ed_tel.getText().toString().trim().length() < 11) {
                    showMessage("请输入正确的手机号");
                } else if (ed_pwd.getText().toString().trim().length() == 0) {
                    showMessage("请输入正确的验证码");
                } else {
                    showViewLoad();
                    new api(mContext).loginThird(platform.getDb().getUserId(), type, platform.getDb().getUserName(),
                            platform.getDb().getUserIcon(), "", tel, pwd, device_token, new RxResultCallback<UserBean>() {
                                @Override
                                public void onNext(Object tag, int code, String msg, UserBean data) {
                                    if (code == 200) {
                                        mApp.setBeanPrefernce("LOHAS.USERLOGIN", data);
                                        DafultMessageEvent event = new DafultMessageEvent();
                                        event.TAG = "LoginActivity";
                                        EventBus.getDefault().post(event);
                                        showMessage(msg);
                                        dismissViewLoad();
                                        // On success finish() also takes the dialog down. On
                                        // failure the dialog stays open so the user can retry.
                                        setResult(2);
                                        finish();
                                    } else {
                                        showMessage(msg);
                                        dismissViewLoad();
                                    }
                                }

                                @Override
                                public void onError(Object tag, com.tamic.novate.Throwable e) {
                                    dismissViewLoad();
                                    showMessage("服务器出错");
                                }

                                @Override
                                public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                                    dismissViewLoad();
                                    showMessage("服务器出错");
                                }
                            });
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage("登录失败");
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void ensureUI() {
        // Installs the toolbar as the action bar and hides its title text.
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The session is fetched asynchronously. device_token changes only when
        // OnGetSessionFinished runs.
        YunCeng.GetSessionWithCallback(new YunCengGetSessionListener() {
            @Override
            public void OnGetSessionFinished(String session) {
                device_token = session;
            }
        });
    }

    /**
     * Used by the confirm button for phone and code login. Unlike the third-party path, success
     * here also records LOHAS.LOGINTYPE as "1".
     */
    private RxResultCallback loginCallBack = new RxResultCallback<UserBean>() {
        @Override
        public void onNext(Object tag, int code, String msg, UserBean data) {
            if (code == 200) {
                mApp.setBeanPrefernce("LOHAS.USERLOGIN", data);
                mApp.setPreference("LOHAS.LOGINTYPE", "1");
                DafultMessageEvent event = new DafultMessageEvent();
                event.TAG = "LoginActivity";
                EventBus.getDefault().post(event);
                showMessage(msg);
                dismissViewLoad();
                setResult(2);
                finish();
            } else {
                showMessage(msg);
                dismissViewLoad();
            }

        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            // Network errors show a general failure message. onCancel below only hides the loader.
            showMessage("登录失败");
            dismissViewLoad();
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until a code has been sent successfully.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Static, so it holds only the button it was given and no activity reference. onTick and
     * onFinish dereference btn, so it must be built with the three-argument constructor before
     * start.
     */
    private static class myCountTimer extends CountDownTimer {
        private Button btn;

        public myCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public myCountTimer(long millisInFuture, long countDownInterval, Button btn) {
            super(millisInFuture, countDownInterval);
            this.btn = btn;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn.setEnabled(false);
            // Whole seconds come from integer division. For example 45300 ms left gives 45.
            btn.setText("重发(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            btn.setEnabled(true);
            btn.setText("发送验证码");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Both branches require result 2. REQUESTCODE means BindPhoneActivity finished the
        // third-party login, so this screen posts the login event and closes.
        if (resultCode == 2 && requestCode == REQUESTCODE) {
            DafultMessageEvent event = new DafultMessageEvent();
            event.TAG = "LoginActivity";
            EventBus.getDefault().post(event);
            dismissViewLoad();
            finish();
        } else if (resultCode == 2 && requestCode == 3) {
            // The phone field is checked only after verification has passed. A short number drops
            // the returned tokens, and the user must verify again.
            if (ed_tel.getText().toString().trim().length() < 11) {
                showMessage("请输入正确的手机号");
            } else {
                // Forwards the three verification values from the returned Intent, with the fixed
                // scene string "nc_login_h5", to the code request.
                new api(mContext).sendCode(ed_tel.getText().toString().trim(), "login",
                        returnedIntent.getStringExtra("sessionid"), returnedIntent.getStringExtra("nc_token")
                        , returnedIntent.getStringExtra("sig"), "nc_login_h5", new RxStringCallback() {
                            @Override
                            public void onNext(Object tag, String response) {
                                respon result = new Gson().fromJson(response, new TypeToken<respon>() {
                                }.getType());
                                if (result.code.equals("200")) {
                                    // Success starts the countdown on the screen's own send
                                    // button, disabling it for 60 seconds.
                                    timer = new myCountTimer(60000, 1000, btn_send);
                                    timer.start();
                                    showMessage("验证码已发送到您手机上");
                                } else {
                                    showMessage("失败");
                                }
                            }

                            @Override
                            public void onError(Object tag, com.tamic.novate.Throwable e) {
                                showMessage("失败");
                            }

                            @Override
                            public void onCancel(Object tag, com.tamic.novate.Throwable e) {

                            }
                        });
            }
        }
    }

}
