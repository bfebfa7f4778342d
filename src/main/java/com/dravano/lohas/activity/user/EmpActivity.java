/*
 * Shows a screen with a toolbar and back button; onCreate inflates the layout, looks up the views,
 * attaches the back handler, then shows a message saying the feature is still being built.
 */
package com.dravano.lohas.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.base.baseActivity;

public class EmpActivity extends baseActivity {

    private Toolbar toolbar;
    private ImageButton img_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp);
        // Must run before bindListner, because the click listener is attached to img_back, which
        // stays null until this lookup.
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void ensureUI() {
        showMessage("该功能正加班加点实现");
    }
}
