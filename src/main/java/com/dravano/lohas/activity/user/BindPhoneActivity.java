/*
 * Binds a phone number to an account by SMS code, in one of two modes chosen by whether a
 * "UserToken" extra was passed. Tapping send opens a human-verification screen, and its result
 * triggers the SMS request and a 60-second resend countdown. Confirm checks the inputs. Without a
 * token it calls loginThird, stores the returned user under "LOHAS.USERLOGIN", saves a login type
 * and finishes with result 2. With a token it calls updatePhone and updates the phone on the
 * stored user. A device session from the YunCeng SDK is fetched asynchronously and sent with the
 * third-party login.
 */
package com.dravano.lohas.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.aliyun.security.yunceng.android.sdk.listener.YunCengGetSessionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

public class BindPhoneActivity extends baseActivity {

    private EditText ed_tel;
    private EditText ed_pwd;
    private Button btn_send;
    private Button btn_confirm;
    /**
     * Third-party login type from the intent; after a successful login it is mapped to the value
     * stored under "LOHAS.LOGINTYPE".
     */
    private String type;
    private String UserId;
    private String UserName;
    private String UserIcon;
    /**
     * Only its nullness matters here: null selects the loginThird path, and any value selects
     * updatePhone, which uses the stored bean's token rather than this string.
     */
    private String UserToken;
    /**
     * Reassigned on every successful code send and cancelled in onDestroy.
     */
    private myCountTimer timer;
    private ImageButton img_back;
    private UserBean userBean;
    /**
     * Keeps its initial value until the YunCeng callback in ensureUI fires, so a confirm tapped
     * before then sends that initial value.
     */
    private String device_token="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Views must be looked up before bindListner attaches listeners to them; ensureUI then
        // reads the intent extras and the stored user.
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        ed_tel= (EditText) findViewById(R.id.ed_tel);
        ed_pwd= (EditText) findViewById(R.id.ed_pwd);
        btn_send= (Button) findViewById(R.id.btn_send);
        btn_confirm= (Button) findViewById(R.id.btn_confirm);
        img_back= (ImageButton) findViewById(R.id.img_back);
    }

    @Override
    public void bindListner() {
       img_back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindPhoneActivity.this,ManMachineVerificationActivity.class);

                // Request code 1 is checked in onActivityResult, together with result code 2 from
                // the verification screen.
                startActivityForResult(intent,1);
            }
        });


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String number=ed_tel.getText().toString().trim();
                final String pwd=ed_pwd.getText().toString().trim();
                // Only the length is checked, so any input of 11 or more characters passes; the
                // code field only has to be non-empty.
                if(ed_tel.getText().toString().trim().length()<11){
                    showMessage("请输入正确的手机号");
                }else if(ed_pwd.getText().toString().trim().length()==0){
                    showMessage("请输入正确的验证码");
                }else{
                    showViewLoad();
                    // A null token means the user arrives from a third-party login with no account
                    // session yet.
                    if(UserToken==null){
                        new api(mContext).loginThird(UserId, type, UserName, UserIcon, "", number, pwd,device_token, new RxResultCallback<UserBean>() {
                                @Override
                                public void onNext(Object tag, int code, String message, UserBean userBean) {
                                    if(code==200){

                                        showMessage(message);
                                        dismissViewLoad();

                                        // Overwrites the stored login user with the bean returned
                                        // by the server.
                                        mApp.setBeanPrefernce("LOHAS.USERLOGIN", userBean);

                                        // Reports an open to the server with the new token; every
                                        // callback is empty, so its outcome never affects the
                                        // flow.
                                        new api(mContext).openTimes(userBean.token, new RxStringCallback() {
                                            @Override
                                            public void onNext(Object tag, String response) {

                                            }

                                            @Override
                                            public void onCancel(Object tag, Throwable e) {

                                            }

                                            @Override
                                            public void onError(Object tag, Throwable e) {

                                            }
                                        });

                                        // Maps the incoming type to the stored login type: "1"
                                        // gives "2", "2" gives "3", and anything else gives "1".
                                        if(type.equals("1")){
                                            mApp.setPreference("LOHAS.LOGINTYPE","2");
                                        }else if(type.equals("2")){
                                            mApp.setPreference("LOHAS.LOGINTYPE","3");
                                        }else{
                                            mApp.setPreference("LOHAS.LOGINTYPE","1");
                                        }

                                        // Result code 2 tells the launching activity that binding
                                        // and login succeeded.
                                        setResult(2);
                                        finish();
                                    }else{
                                        showMessage(message);
                                        dismissViewLoad();
                                    }
                                }

                                @Override
                                public void onCancel(Object tag, Throwable e) {
                                    dismissViewLoad();
                                    showMessage("服务器出错");
                                }

                                @Override
                                public void onError(Object tag, Throwable e) {
                                    dismissViewLoad();
                                    showMessage("服务器出错");
                                }
                            });



                    }else{

                        // Authenticates with the token of the bean loaded from preferences in
                        // ensureUI.
                        new api(mContext).updatePhone(number, pwd, userBean.token, new RxStringCallback() {
                            @Override
                            public void onNext(Object tag, String response) {
                                respon result = new Gson().fromJson(response, new TypeToken<respon>() {
                                }.getType());

                                // The response code is a string here, unlike the int code in the
                                // loginThird callback.
                                if(result.code.equals("200")){
                                    // Only the phone field changes, and the bean is written back
                                    // so later screens read the new number.
                                    userBean.phone=number;
                                    mApp.setBeanPrefernce("LOHAS.USERLOGIN",userBean);
                                }

                                showMessage(result.message);
                                dismissViewLoad();
                            }

                            @Override
                            public void onCancel(Object tag, Throwable e) {
                                dismissViewLoad();
                            }

                            @Override
                            public void onError(Object tag, Throwable e) {
                                dismissViewLoad();
                            }
                        });

                    }
                }

            }
        });
    }

    @Override
    public void ensureUI() {
        type=getIntent().getStringExtra("type");
        UserId=getIntent().getStringExtra("UserId");
        UserName=getIntent().getStringExtra("UserName");
        UserIcon=getIntent().getStringExtra("UserIcon");
        UserToken=getIntent().getStringExtra("UserToken");

        // Loaded once at startup; the updatePhone path depends on this stored bean.
        userBean=mApp.getBeanPrefernce("LOHAS.USERLOGIN");

        // Asynchronous, so device_token is filled only after this callback runs.
        YunCeng.GetSessionWithCallback(new YunCengGetSessionListener() {
            @Override
            public void OnGetSessionFinished(String session) {
                Log.d("session_sventest", "GetSessionWithCallback finished");
                device_token = session;

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match, so returning from verification any other way sends nothing.
        if(resultCode==2&&requestCode==1){

            if(ed_tel.getText().toString().trim().length()<11){
                showMessage("请输入正确的手机号");
            }else {
                // Passes the "sessionid", "nc_token" and "sig" extras returned by the verification
                // screen, along with the scene names "login" and "nc_login_h5".
                new api(mContext).sendCode(ed_tel.getText().toString().trim(), "login",data.getStringExtra("sessionid"),data.getStringExtra("nc_token"),data.getStringExtra("sig"), "nc_login_h5", new RxStringCallback() {
                    @Override
                    public void onNext(Object tag, String response) {

                        respon result = new Gson().fromJson(response, new TypeToken<respon>() {
                        }.getType());

                        if (result.code.equals("200")) {
                            // 60000 ms at 1000 ms steps shows about sixty countdown labels on the
                            // send button before it is enabled again.
                            timer = new myCountTimer(60000, 1000, btn_send);
                            timer.start();
                            showMessage("验证码已发送到您手机上");
                        } else {
                            showMessage(result.message);
                        }

                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {

                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        showMessage("服务器出错");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }


    /*
 * 验证码倒计时类
 * */
    public static class myCountTimer extends CountDownTimer {

        /**
         * The button whose label and enabled state the countdown drives.
         */
        private Button btn;

        public myCountTimer(long millisInFuture, long countDownInterval, Button btn) {
            super(millisInFuture, countDownInterval);
            this.btn = btn;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick so it cannot be re-tapped during the countdown; for example,
            // 59500 ms left shows 59, because integer division floors.
            btn.setEnabled(false);
            btn.setText("重发(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Restores the button so the user can request a new code.
            btn.setEnabled(true);
            btn.setText("发送验证码");
        }
    }
}
