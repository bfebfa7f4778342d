/*
 * Shows a titled text page. The title comes from the "name" extra, and the body is fetched from
 * the server by the "type" extra and shown when it arrives. Back finishes the screen.
 */
package com.dravano.lohas.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxResultCallback;

public class DestActivity extends baseActivity {

    private
    Toolbar toolbar;
    private ImageButton img_back;
    private TextView tv_content;
    private TextView tv_title;
    private String type;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dest);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        img_back= (ImageButton) findViewById(R.id.img_back);
        tv_content= (TextView) findViewById(R.id.tv_content);
        tv_title= (TextView) findViewById(R.id.tv_title);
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
        type=getIntent().getStringExtra("type");
        name=getIntent().getStringExtra("name");
        // The title is shown at once, before the content request returns.
        tv_title.setText(name);
        // The toolbar becomes the action bar before the request starts.
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);

        // Asks the server for the content matching the given type and returns it as a Comment.
        new api(mContext).getBaseInfo(type, new RxResultCallback<Comment>() {
            @Override
            public void onNext(Object tag, int code, String message, Comment comment) {
                // The response code is not checked, so whatever content the server returns is
                // shown.
                tv_content.setText(comment.content);
            }

            // Cancel and error are ignored, so on failure the content view keeps its layout
            // default.
            @Override
            public void onCancel(Object tag, Throwable e) {

            }

            @Override
            public void onError(Object tag, Throwable e) {

            }
        });

    }
}
