/*
 * Account screen that shows the user's masked phone number, a list of third-party bindings (a
 * header row, QQ and WeChat) and two ways to log out. The logged-in UserBean is read from the
 * "LOHAS.USERLOGIN" preference in ensureUI and again in each onResume, and its token goes with
 * every server call. Logout, whether local or confirmed by the server, clears that preference,
 * posts a DafultMessageEvent tagged "LoginActivity" on EventBus and finishes. Binding runs
 * ShareSDK authorization, then the bindThird request, then marks the matching list row bound. A
 * phone-change dialog pairs an SMS code request with a countdown timer that onDestroy cancels.
 */
package com.dravano.lohas.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.DoubleViewRecylerAdapter;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.MutilBean;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.respon;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 帐号管理界面
 * 显示手机号，绑定第三方帐号（QQ、微信），退出登录
 */
@SuppressWarnings("WeakerAccess")
public class AccountActivity extends baseActivity {
    private Toolbar toolbar;
    private ImageButton img_back;
    private Button btn_confirm;
    private RelativeLayout rl_bind;
    private RelativeLayout rl_info;
    private TextView txt_phone_num;
    private RelativeLayout rl_logout;
    /**
     * Current user copied from the preference store; the phone label, the token for logout, phone
     * update and binding, and the initial bind flags all come from it.
     */
    private UserBean userBean;
    private SwipeMenuRecyclerView rcy;
    private DoubleViewRecylerAdapter doubleadapter;
    /**
     * Row models in display order: index 0 is the header, 1 is QQ and 2 is WeChat. The click
     * handler and arrNotify rely on these indices being equal to the bind type codes "1" and "2".
     */
    private ArrayList<MutilBean> datalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountbind);
        findView();
        bindListner();
        ensureUI();
    }


    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        rcy = (SwipeMenuRecyclerView) findViewById(R.id.rcy);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        rl_bind = (RelativeLayout) findViewById(R.id.rl_bind);
        rl_info = (RelativeLayout) findViewById(R.id.rl_info);
        txt_phone_num = (TextView) findViewById(R.id.txt_phone_num);
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is hidden again in every branch of logoutCallBack.
                showViewLoad();
                new api(mContext).userLogout(userBean.token, logoutCallBack);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out locally without contacting the server. It clears the stored user, tells
                // EventBus subscribers through a "LoginActivity" event, then closes this screen.
                mApp.setBeanPrefernce("LOHAS.USERLOGIN", null);
                DafultMessageEvent messageEvent = new DafultMessageEvent();
                messageEvent.TAG = "LoginActivity";
                EventBus.getDefault().post(messageEvent);
                finish();
            }
        });

        rl_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 弹出绑定手机号的对话框，可发送短信验证码到用户手机
     * 如果验证通过了就将手机号替换上去
     */
    private void showDialog() {
        // Builds a non-cancelable dialog from my_dialog. The send button asks the server for a
        // code, and ok submits the number and code. The dialog closes only through cancel or a
        // successful update.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, null);
        final AlertDialog mDialog = new AlertDialog.Builder(mContext)
                .setView(view).create();
        mDialog.setCancelable(false);
        final EditText ed_tel = (EditText) view.findViewById(R.id.ed_tel);
        final EditText ed_pwd = (EditText) view.findViewById(R.id.ed_pwd);
        final Button btn_send = (Button) view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed length is checked: a 10-character entry is rejected, and any
                // entry of 11 or more characters is accepted.
                if (ed_tel.getText().toString().trim().length() < 11) {
                    showMessage("请输入正确的手机号");
                } else {
                    new api(mContext).sendCode(ed_tel.getText().toString().trim(), "login", new RxStringCallback() {
                        @Override
                        public void onError(Object tag, com.tamic.novate.Throwable e) {

                        }

                        @Override
                        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

                        }

                        @Override
                        public void onNext(Object tag, String result) {
                            // The raw response is parsed with Gson into respon, and its code is
                            // compared as the string "200".
                            respon reply = new Gson().fromJson(result, new TypeToken<respon>() {
                            }.getType());
                            if (reply.code.equals("200")) {
                                // A 60000 ms countdown with 1000 ms ticks keeps the send button
                                // disabled until onFinish. The timer is kept in the field so
                                // onDestroy can cancel it.
                                timer = new myCountTimer(60000, 1000, btn_send);
                                timer.start();
                                showMessage("验证码以发送到您手机上");
                            } else {
                                showMessage("失败");
                            }
                        }

                    });
                }
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String number = ed_tel.getText().toString().trim();
                String pwd = ed_pwd.getText().toString().trim();
                // Both checks run before the loading view appears, so invalid input never triggers
                // a request.
                if (ed_tel.getText().toString().trim().length() < 11) {
                    showMessage("请输入正确的手机号");
                } else if (ed_pwd.getText().toString().trim().length() == 0) {
                    showMessage("请输入正确的验证码");
                } else {
                    showViewLoad();
                    new api(mContext).updatePhone(number, pwd, userBean.token, new RxStringCallback() {
                        @Override
                        public void onError(Object tag, com.tamic.novate.Throwable e) {
                            dismissViewLoad();
                        }

                        @Override
                        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                            dismissViewLoad();
                        }

                        @Override
                        public void onNext(Object tag, String result) {
                            respon reply = new Gson().fromJson(result, new TypeToken<respon>() {
                            }.getType());
                            // On success the new number goes only into the in-memory userBean, and
                            // the dialog closes. The server's message is shown whether or not the
                            // update succeeded.
                            if (reply.code.equals("200")) {
                                userBean.phone = number;
                                mDialog.dismiss();
                            }
                            showMessage(reply.message);
                            dismissViewLoad();
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return to the foreground, so the label reflects the currently stored
        // user.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        // Keeps characters 0–2 and 7–10 and masks the rest; for example, 12345678901 becomes
        // 123****8901. The phone must have at least 11 characters, or substring throws.
        txt_phone_num.setText(userBean.phone.substring(0, 3) + "****" + userBean.phone.substring(7, 11));
    }




    @Override
    public void ensureUI() {
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);
        // Maps each view type to its layout: 1 is the header row and 2 is an account row.
        // convertTo switches on the same two values.
        final HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1, R.layout.item_city);
        map.put(2, R.layout.item_accountbind);
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        datalist = new ArrayList<>();
        datalist.add(new MutilBean("第三方账号绑定", 0, 1, false));
        // A provider counts as bound only when its avatar string is non-empty, so both null and ""
        // give an unbound row.
        if (userBean.qq_avatar != null) {
            datalist.add(new MutilBean("QQ", R.drawable.qqc, 2, userBean.qq_avatar.length() > 0));
        } else {
            datalist.add(new MutilBean("QQ", R.drawable.qqc, 2, false));
        }
        if (userBean.wx_avatar != null) {
            datalist.add(new MutilBean("微信", R.drawable.wec, 2, userBean.wx_avatar.length() > 0));
        } else {
            datalist.add(new MutilBean("微信", R.drawable.wec, 2, false));
        }
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy.setLayoutManager(linearLayoutManager);
        // The anonymous subclass fills each row by view type. Header rows get a transparent
        // background, and account rows show the icon and a button text that depends on bind.
        doubleadapter = new DoubleViewRecylerAdapter<MutilBean>(datalist, map) {
            @Override
            public void convertTo(com.chad.library.adapter.base.BaseViewHolder helper, MutilBean item) {
                switch (helper.getItemViewType()) {
                    case 1:
                        helper.setText(R.id.tv_name, item.name);
                        helper.setBackgroundColor(R.id.rl_main, Color.TRANSPARENT);
                        break;
                    case 2:
                        helper.setText(R.id.tv_title, item.name);
                        helper.setImageDrawable(R.id.img_pic, mContext.getDrawable(item.pic));
                        helper.setText(R.id.btn_bind, item.bind ? "已绑定" : "绑定");
                        break;
                }
            }
        };
        // 设置选项点击

        doubleadapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions match datalist. The header at 0 is ignored, and bound rows do nothing.
                // Otherwise the loading view appears and authorization starts with type "1" for QQ
                // or "2" for WeChat.
                switch (position) {
                    case 1:
                        if (!datalist.get(position).bind) {
                            showViewLoad();
                            login_third(QQ.NAME, "1");
                        }
                        break;
                    case 2:
                        if (!datalist.get(position).bind) {
                            showViewLoad();
                            login_third(Wechat.NAME, "2");
                        }
                        break;
                }
            }
        });
        rcy.setAdapter(doubleadapter);

    }

    /**
     * Handles the server logout response. The raw JSON is parsed here and its message is shown for
     * any code. Only code 200 repeats the local cleanup done by btn_confirm. JSON errors are only
     * printed, and the loading view is already dismissed by then.
     */
    private RxStringCallback logoutCallBack = new RxStringCallback() {
        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
        }

        @Override
        public void onNext(Object tag, String result) {
            dismissViewLoad();
            if (result != null) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    int code = object.getInt("code");
                    String message = object.getString("message");
                    showMessage(message);
                    if (code == 200) {
                        mApp.setBeanPrefernce("LOHAS.USERLOGIN", null);
                        DafultMessageEvent messageEvent = new DafultMessageEvent();
                        messageEvent.TAG = "LoginActivity";
                        EventBus.getDefault().post(messageEvent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Changes only the model flag; the caller must notify the adapter afterwards for the row to
     * redraw.
     */
    private void arrNotify(int pos, boolean bound) {
        datalist.get(pos).bind = bound;
    }

    /**
     * 第三方登录授权
     */
    private void login_third(String name, final String type) {
        Platform plat = ShareSDK.getPlatform(name);
        // Removes any cached authorization first, so the user is asked to authorize again each
        // time.
        plat.removeAccount(true);
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Sends the platform's user id, name and icon, together with the bind type and the
                // current token, to the server.
                new api(mContext).bindThird(platform.getDb().getUserId(), type, platform.getDb().getUserName(), platform.getDb().getUserIcon(), userBean.token, new RxResultCallback<UserBean>() {

                    @Override
                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                        dismissViewLoad();
                    }

                    @Override
                    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                        dismissViewLoad();
                    }

                    @Override
                    public void onNext(Object tag, int code, String message, UserBean boundUser) {

                        // On 200 the returned user replaces the stored one and a "LoginActivity"
                        // event is posted. The local userBean field is not replaced until the next
                        // onResume.
                        if (code == 200) {
                            mApp.setBeanPrefernce("LOHAS.USERLOGIN", boundUser);
                            DafultMessageEvent messageEvent = new DafultMessageEvent();
                            messageEvent.TAG = "LoginActivity";
                            EventBus.getDefault().post(messageEvent);
                            dismissViewLoad();
                            // The type string doubles as the row index. For example, WeChat's "2"
                            // parses to 2 and marks datalist row 2 as bound.
                            arrNotify(Integer.parseInt(type), true);
                            doubleadapter.notifyDataSetChanged();
                        } else {
                            dismissViewLoad();
                            showMessage(message);
                        }

                    }
                });
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showMessage("发生未知错误");
                dismissViewLoad();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showMessage("取消第三方登录");
                dismissViewLoad();
            }
        });
        // 获取用户资料
        plat.showUser(null);
    }


    /**
     * Countdown bound to one button. It disables the button and shows the whole seconds left, then
     * re-enables the button and restores its label at the end. Integer division drops the
     * remainder, so 59500 ms shows 59.
     */
    private static class myCountTimer extends CountDownTimer {
        private Button btn;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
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
            btn.setText("重发(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            btn.setEnabled(true);
            btn.setText("发送验证码");
        }
    }

    /**
     * Stays null until a code has been sent successfully. Each new send replaces the reference
     * with a new timer.
     */
    private myCountTimer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, which would otherwise keep changing the button after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
