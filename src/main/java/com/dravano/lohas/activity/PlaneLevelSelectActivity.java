/*
 * Lets the user pick one cabin class (economy, business or first) and reports the choice through
 * EventBus. ensureUI pre-checks the box matching the "picketevel_cn" extra. The three
 * checked-change listeners keep at most one box checked. Confirm posts a DafultMessageEvent tagged
 * "PlaneLevelSelectActivity", carrying the Chinese label and a one-letter code, then closes the
 * screen.
 */
package com.dravano.lohas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.DafultMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class PlaneLevelSelectActivity extends baseActivity {

    private ImageButton img_back;
    private CheckBox cb_business_class;
    private CheckBox cb_economy_class;
    private CheckBox cb_first_class;
    private Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_plan_level);
        // findView must come first, because the listeners and ensureUI use the CheckBox fields it
        // assigns.
        findView();
        bindListner();
        ensureUI();
    }

    /**
     * 初始化视图
     */
    @Override
    public void findView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        cb_business_class = (CheckBox) findViewById(R.id.cb_business_class);
        cb_economy_class = (CheckBox) findViewById(R.id.cb_economy_class);
        cb_first_class = (CheckBox) findViewById(R.id.cb_first_class);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 绑定事件
     */
    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checking a box clears the other two, and those setChecked(false) calls reach their
        // listeners with isChecked false, which do nothing, so the calls do not cascade.
        // Unchecking does nothing either, so zero boxes checked is possible.
        cb_economy_class.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_business_class.setChecked(false);
                    cb_first_class.setChecked(false);
                }
            }
        });
        cb_business_class.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_economy_class.setChecked(false);
                    cb_first_class.setChecked(false);
                }
            }
        });
        cb_first_class.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_economy_class.setChecked(false);
                    cb_business_class.setChecked(false);
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DafultMessageEvent dafultMessageEvent = new DafultMessageEvent();
                dafultMessageEvent.TAG = "PlaneLevelSelectActivity";
                // With nothing checked, the screen stays open and no event is posted.
                if (!cb_economy_class.isChecked() && !cb_business_class.isChecked() && !cb_first_class.isChecked()) {
                    showMessage("请选择舱等类别");
                    return;
                }else if (cb_economy_class.isChecked()){
                    dafultMessageEvent.picket_level_cn = "经济舱";
                    dafultMessageEvent.picket_level_foreign = "Y";
                }else if (cb_business_class.isChecked()){
                    dafultMessageEvent.picket_level_cn = "商务舱";
                    dafultMessageEvent.picket_level_foreign = "C";
                }else {
                    dafultMessageEvent.picket_level_cn = "头等舱";
                    dafultMessageEvent.picket_level_foreign = "F";
                }
                // Posted before finish, and receivers tell this event apart by its TAG value.
                EventBus.getDefault().post(dafultMessageEvent);
                finish();
            }
        });

    }


    @Override
    public void ensureUI() {
        String picketevel_cn = getIntent().getStringExtra("picketevel_cn");
        // The extra must be present, since equals is called on it directly. Any value other than
        // the economy or business labels pre-checks first class.
        if (picketevel_cn.equals("经济舱")) {
            cb_economy_class.setChecked(true);
        } else if (picketevel_cn.equals("商务舱")) {
            cb_business_class.setChecked(true);
        } else {
            cb_first_class.setChecked(true);
        }
    }
}
