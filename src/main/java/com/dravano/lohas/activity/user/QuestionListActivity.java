/*
 * Fetches a list of question comments from the server and shows them in an expandable list.
 * onCreate binds the views and the back button, then ensureUI starts the request. The shared
 * questCallBack receives the reply: on code 200 it stores the list and builds the adapter;
 * otherwise it shows the server message. Cancel and error replies do nothing.
 */
package com.dravano.lohas.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.MyExpandableAdapter;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.tamic.novate.callback.RxListCallback;

import java.util.List;

/**
 * 问题列表
 */
public class QuestionListActivity extends baseActivity {


    private ExpandableListView elv_quest;
    private Toolbar toolbar;
    private ImageButton img_back;

    /**
     * Stays null until a reply with code 200 arrives, and initXrv reads it only after that
     * assignment.
     */
    private List<Comment> questList;



    /**
     * findView must run before bindListner and ensureUI, because both use the view fields it
     * fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questlist);
        findView();
        bindListner();
        ensureUI();
    }


    @Override
    public void findView() {
        elv_quest = findViewById(R.id.elv_quest);
        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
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
        setSupportActionBar(toolbar);
        toolbar.setEnabled(true);

        // Returns at once; the result arrives later in questCallBack, and no list is shown until
        // then.
        new api(mContext)
                .getQuestion(questCallBack);
    }

    /**
     * Created when the activity object is constructed, so it already exists when ensureUI passes
     * it to the request.
     */
    private RxListCallback<List<Comment>> questCallBack = new RxListCallback<List<Comment>>() {
        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {

        }

        @Override
        public void onNext(Object tag, int code, String msg, List<Comment> data) {
            // Any code other than 200 leaves questList and the list view as they were and only
            // shows the message.
            if (code == 200){
                questList = data;
                initXrv();
            }else {
                showMessage(msg);
            }
        }
    };

    private void initXrv(){
        MyExpandableAdapter adapter = new MyExpandableAdapter(mContext, questList);
        elv_quest.setAdapter(adapter);
        elv_quest.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Tapping a child folds its group closed again; returning false reports the click
                // as not consumed.
                elv_quest.collapseGroup(groupPosition);
                return false;
            }
        });

    }
}
