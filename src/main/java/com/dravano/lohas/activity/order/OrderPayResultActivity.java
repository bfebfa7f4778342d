/*
 * Shows a confirmation screen after payment. Its order-list link opens OrderListActivity with
 * isNeedGetList set from the isOneMore extra, which OrderListActivity reads in onNewIntent to
 * decide whether to reload page 1, and then this screen finishes.
 */
package com.dravano.lohas.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.base.baseActivity;

public class OrderPayResultActivity extends baseActivity {
    private Toolbar toolbar;
    private ImageButton img_back;
    private TextView tv_look_order_list;
    /**
     * Read from the launch intent in ensureUI, defaulting to false, and passed on as
     * isNeedGetList.
     */
    private boolean isOneMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_result);
        findView();
        ensureUI();
        bindListner();
    }

    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_look_order_list = (TextView) findViewById(R.id.tv_look_order_list);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_look_order_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderListActivity.class);
                intent.putExtra("isNeedGetList", isOneMore);
                startActivity(intent);
                // Finishing removes this screen, so going back from the order list does not return
                // here.
                finish();
            }
        });

    }

    @Override
    public void ensureUI() {
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);
        isOneMore = getIntent().getBooleanExtra("isOneMore", false);
    }
}
