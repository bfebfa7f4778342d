/*
 * Asks the user to accept the privacy policy and the registration agreement before the app
 * continues, and returns the outcome to the activity that started it for a result. Accepting
 * requires the checkbox. It stores "0" under "LOHAS.NEED_ALERT", which SplashActivity reads to
 * skip this screen on later launches, reports the grant through mApp, and finishes with result
 * code 2. Declining opens a confirmation dialog whose buttons either accept in the same way or
 * finish with result code 3.
 */
package com.dravano.lohas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.activity.user.DestActivity;
import com.dravano.lohas.base.baseActivity;

/**
 * 隐私政策
 */
public class PrivacyActivity extends baseActivity {

    private TextView tv_privacy_agree;
    private TextView tv_privacy_no_agree;
    private TextView tv_agreement;
    private TextView tv_user_agreement;
    private CheckBox cb_user_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        tv_privacy_agree = (TextView) findViewById(R.id.tv_privacy_agree);
        tv_privacy_no_agree = (TextView) findViewById(R.id.tv_privacy_no_agree);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
        cb_user_agreement = (CheckBox) findViewById(R.id.cb_user_agreement);
    }

    @Override
    public void bindListner() {
        tv_privacy_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unticked, nothing is stored and the screen stays open with a
                // prompt.
                if (cb_user_agreement.isChecked()) {
                    mApp.setPreference("LOHAS.NEED_ALERT", "0");
                    mApp.submitPrivacyGrantResult(true);
                    setResult(2);
                    finish();
                } else
                    showMessage("请勾选同意隐私政策与注册协议");
            }
        });

        tv_privacy_no_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second chance: the first button repeats the acceptance steps, and the second
                // returns result code 3, which SplashActivity answers by finishing itself.
                showMyDialog2("提示", "您需要同意隐私政策，才可以继续使用酒店比价", "同意", "退出应用", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ticks the box so the screen matches the acceptance being recorded.
                        cb_user_agreement.setChecked(true);
                        mApp.setPreference("LOHAS.NEED_ALERT", "0");
                        mApp.submitPrivacyGrantResult(true);
                        setResult(2);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(3);
                        finish();
                    }
                });
            }
        });

        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open DestActivity with a display name and a type code; they differ
                // only in those extras, "1" for the policy and "3" for the agreement.
                Intent intent = new Intent(mContext, DestActivity.class);
                intent.putExtra("name", "隐私政策");
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        tv_user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DestActivity.class);
                intent.putExtra("name", "注册协议");
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });
    }

    @Override
    public void ensureUI() {

    }
}
