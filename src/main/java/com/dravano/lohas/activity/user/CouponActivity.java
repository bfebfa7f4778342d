/*
 * Lists the user's coupons. It fetches them as a JSON string, parses the "data" field into Coupon
 * objects and, when there are any, fills a vertical list. Each row opens a detail screen with its
 * coupon or copies the coupon code to the clipboard. The tip text starts a phone call, but only if
 * call permission is already granted.
 */
package com.dravano.lohas.activity.user;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Coupon;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxStringCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponActivity extends baseActivity {

    private Toolbar toolbar;
    private ImageButton img_back;
    private SwipeMenuRecyclerView rcy;
    /**
     * Replaced wholesale by the parsed response, and the adapter is built on the instance that
     * exists when initXrv runs.
     */
    private ArrayList<Coupon> list=new ArrayList<>();
    private BaseRecyclerAdapter<Coupon> adapter;
    private TextView txt_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        img_back= (ImageButton) findViewById(R.id.img_back);
        rcy= (SwipeMenuRecyclerView) findViewById(R.id.rcy);
        txt_tip= (TextView) findViewById(R.id.txt_tip);

    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through callPhone, which does nothing when call permission is missing.
                callPhone("4001234567");
            }
        });
    }

    @Override
    public void ensureUI() {
        showViewLoad();
        // The loading view shown here is dismissed in every callback branch.
        new api(mContext).getCoupon(couponCallBack);
    }

    private RxStringCallback couponCallBack=new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            // Dismissed before parsing, so a parse failure does not leave the loading view on
            // screen.
            dismissViewLoad();
            if(response!=null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The coupon array sits under "data"; if that key is missing, getString throws
                    // and the catch below only prints the trace.
                    String data=json.getString("data");

                    Gson gson = new Gson();
                    list=gson.fromJson(data,new TypeToken<ArrayList<Coupon>>(){}.getType());
                    // Gson can return null for a null "data" value, so both null and empty lead to
                    // the no-coupons message and no adapter is set.
                    if(null!=list&&list.size()>0){
                        initXrv();
                    }else{
                        showMessage("暂无优惠券");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCancel(Object tag, Throwable e) {
            dismissViewLoad();
        }

        @Override
        public void onError(Object tag, Throwable e) {
            dismissViewLoad();
        }
    };

    /**
     * Called only when the list is non-empty, so the recycler has no layout manager or adapter on
     * the empty path.
     */
    private void initXrv(){

        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy.setLayoutManager(layoutManager);

        adapter=new BaseRecyclerAdapter<Coupon>(mContext,list,R.layout.item_my_coupon) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Coupon item, int position, boolean isScrolling) {

                holder.setImageByUrl(R.id.cimg,item.image);
                holder.setText(R.id.txt_end_time,"到期时间: "+item.end_time );
                holder.setText(R.id.txt_third_name,item.third_name );
                holder.setText(R.id.txt_title,item.title );
                holder.setText(R.id.txt_code,"优惠码 "+item.code );
                holder.setViewClickLisenter(R.id.rl_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(mContext,CouponDetailActivity.class);

                        // The coupon travels as an extra; CouponDetailActivity reads it back with
                        // getSerializableExtra under the same key.
                        intent.putExtra("coupon",item);
                        startActivity(intent);
                    }
                });
                holder.setViewClickLisenter(R.id.btn_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage("已复制");
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies this row's code, captured through the final item parameter.
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", item.code));
                    }
                });
            }
        };
        rcy.setAdapter(adapter);
    }


    public void callPhone(String mobile) {

        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + mobile);
        intent.setData(data);
        // Returns silently without asking for permission, so the tap has no visible effect until
        // CALL_PHONE is granted elsewhere.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);

    }
}
