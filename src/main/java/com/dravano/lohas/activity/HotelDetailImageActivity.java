/*
 * Shows a vertical list of hotel images, with URLs taken from the launching intent's "picList"
 * string-list extra, and a back button that closes the screen.
 */
package com.dravano.lohas.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.baseActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class HotelDetailImageActivity extends baseActivity {

    private ImageButton img_back;
    private SwipeMenuRecyclerView rcy;
    private BaseRecyclerAdapter<String> adapter;

    /**
     * ensureUI replaces this empty list with the intent extra, which may be null.
     */
    private ArrayList<String> picList =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_detail_image);

        findView();
        ensureUI();
        bindListner();
    }

    @Override
    public void findView() {
        img_back= (ImageButton) findViewById(R.id.img_back);
        rcy= (SwipeMenuRecyclerView) findViewById(R.id.rcy);

    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }

    @Override
    public void ensureUI() {
        picList=getIntent().getStringArrayListExtra("picList");

        // With a missing or empty list no adapter is attached, and the list stays blank.
        if(picList!=null&&picList.size()>0){

            initXrv();
        }

    }

    private void initXrv() {

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy.setLayoutManager(manager);
        // Each row inflates item_detail_img and loads its URL into the img view; the isScrolling
        // argument is not read.
        adapter=new BaseRecyclerAdapter<String>(mContext,picList,R.layout.item_detail_img) {
            @Override
            public void convert(BaseRecyclerHolder baseRecyclerHolder, String url, int position, boolean isScrolling) {

                baseRecyclerHolder.setImageByUrl(R.id.img,url);


            }
        };

        rcy.setAdapter(adapter);
    }
}
