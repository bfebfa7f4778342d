/*
 * Shows an order-query list whose first row is a fixed entry, followed by the orders returned by
 * api.myOrder. The RecyclerView gets its layout manager and adapter only after a response with
 * code 200. Row 0 shows a bundled drawable and opens OrderListActivity. The other rows show the
 * order picture and open NormalWebviewActivity with a CommentIntentBean carrying the order's
 * third_url. Umeng page tracking starts in onResume and ends in onPause under the same page name.
 */
package com.dravano.lohas.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.dravano.lohas.R;
import com.dravano.lohas.activity.order.OrderListActivity;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.api;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;
import com.tamic.novate.callback.RxListCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends baseActivity {
    private Toolbar toolbar;
    private ImageButton img_back;
    /**
     * Index 0 is always the placeholder added in ensureUI, so server orders start at index 1.
     */
    private List<Comment> list = new ArrayList<>();
    private RecyclerView rcy_order;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订单查询");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must use the same page name as onPageStart in onResume for the two to pair up.
        MobclickAgent.onPageEnd("订单查询");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_back = (ImageButton) findViewById(R.id.img_back);
        rcy_order = (RecyclerView)findViewById(R.id.rcy_order);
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
        // The empty Comment is added before the request so that it stays at position 0.
        Comment comment = new Comment();
        list.add(comment);
        new api(mContext).myOrder(new RxListCallback<List<Comment>>() {
            @Override
            public void onNext(Object tag, int code, String msg, List<Comment> data) {
                // On any other code, or on error or cancel, the adapter is never set and the list
                // stays empty. The error and cancel callbacks do nothing.
                if(code==200){
                    // For example, 3 returned orders give a list of 4 rows.
                    list.addAll(data);
                    initxrv();
                }
            }

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {

            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {

            }
        });
    }

    private void initxrv() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy_order.setLayoutManager(manager);
        // The adapter binds over the same list instance built in ensureUI.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<Comment>(mContext, list, R.layout.item_order) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Comment item, final int position, boolean isScrolling) {
                // The placeholder has no picture, so it uses a drawable. Other rows load
                // item.picture, with a default background as the placeholder.
                if(position==0){
                    holder.setImageResource(R.id.img_pic,R.drawable.order_lohas);
                }else {
                    holder.setImageByUrl(R.id.img_pic,item.picture,R.drawable.default_bg640x300);
                }
                // A new bean is built on each bind with empty keyword and dates. url is set only
                // when third_url is non-null, otherwise it keeps the bean's default.
                final CommentIntentBean bean = new CommentIntentBean();
                bean.keyWord = "";
                bean.checkIn = "";
                bean.checkOut = "";
                if(item.third_url!=null){
                    bean.url = item.third_url;
                }

                // The listener captures this bind's position and bean. Position 0 opens the order
                // list, and every other position opens the web view.
                holder.setViewClickLisenter(R.id.rl_main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(position==0){
                            Intent intent = new Intent(mContext, OrderListActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(mContext, NormalWebviewActivity.class);
                            intent.putExtra("detailBean",bean);
                            startActivity(intent);
                        }
                        // The same slide-in transition applies to both destinations.
                        overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);
                    }
                });
            }
        };
        rcy_order.setAdapter(adapter);
    }
}
