/*
 * Shows the signed-in user's orders as a paged list that loads more rows when scrolled, and lets
 * each row be opened, paid, cancelled or deleted. Every list fetch goes through GetOrderList,
 * which sends the shared page number. listCallBack then reads the shared actionType to decide
 * whether to replace the rows (INIT) or append to them (LOADMORE), and sets it back to FINISH.
 * Cancel, delete and pay requests each have their own callback. A successful cancel, a pay result
 * from the worker thread and an order-status broadcast all reach uiHandler, which reloads page 1
 * on the main thread. The adapter and the load-more footer are built lazily by initXrv when an
 * INIT reply first needs them.
 */
package com.dravano.lohas.activity.order;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.apiPay;
import com.dravano.lohas.base.apiPy;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.OrderListBean;
import com.dravano.lohas.domain.PayResult;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.DefineLoadMoreView;
import com.tamic.novate.Throwable;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class OrderListActivity extends baseActivity {
    private ImageButton img_back;
    private SwipeMenuRecyclerView rv_swipe;
    private UserBean userBean;
    private String token;
    /**
     * The values that actionType takes. Callers set actionType before each fetch so that
     * listCallBack knows whether to replace or append rows.
     */
    public final int FINISH = 0;
    public final int INIT = 1;
    public final int LOADMORE = 2;
    public int actionType;
    /**
     * The 1-based page to request. onLoadMore increments it before a request, and a failed or
     * cancelled request decrements it, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Makes initXrv add the footer and load-more listener only once, even though a later INIT
     * reply can run initXrv again.
     */
    private boolean first = true;
    private RelativeLayout rl_list_empty;
    private RelativeLayout rl_list_fail;
    private TextView tv_list_fail;
    private BaseRecyclerAdapter<OrderListBean.SimpleOrderBean> listAdapter;
    private ArrayList<OrderListBean.SimpleOrderBean> order_list = new ArrayList<>();
    /**
     * The adapter index of the row whose delete was confirmed. delOrderCallBack removes this index
     * when the server reports success.
     */
    private int deletePosition = 0;
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;
    private boolean isNeedGetList = false;
    /**
     * Handles two message codes on the main thread: 1 reloads the first page, and SDK_PAY_FLAG
     * carries the payment result posted by the worker thread in payOrderCallback.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by cancelOrderCallBack on success and by MyReceiver. It resets paging so
                // the list is rebuilt from the top.
                case 1:
                    page = 1;
                    actionType = INIT;
                    GetOrderList();
                    break;
                // msg.obj is the map returned by payV2. Success reloads page 1 so the paid order
                // shows its new status, 6001 shows the cancel text, and any other status shows the
                // failure text.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        page = 1;
                        actionType = INIT;
                        GetOrderList();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            showMessage("取消支付");
                        } else {
                            showMessage("支付失败");
                        }
                    }
                    break;
                }
            }
        };

    };
    /**
     * Shared by every list fetch. dismissViewLoad runs first in each handler so the spinner from
     * ensureUI or a pay click is cleared whatever the outcome.
     */
    private RxResultCallback<OrderListBean> listCallBack = new RxResultCallback<OrderListBean>() {
        @Override
        public void onNext(Object tag, int code, String message, OrderListBean bean) {
            dismissViewLoad();
            switch (actionType) {
                case INIT:
                    if (code == 200) {
                        // An empty reply only switches to the empty view and leaves order_list and
                        // the adapter as they were.
                        if (bean.order_list == null || bean.order_list.size() == 0) {
                            rv_swipe.setVisibility(View.GONE);
                            rl_list_empty.setVisibility(View.VISIBLE);
                            rl_list_fail.setVisibility(View.GONE);
                        } else {
                            rv_swipe.setVisibility(View.VISIBLE);
                            rl_list_empty.setVisibility(View.GONE);
                            rl_list_fail.setVisibility(View.GONE);
                            order_list.clear();
                            order_list.addAll(bean.order_list);
                            // A null adapter means no rows have been bound yet. initXrv creates an
                            // adapter over order_list, which already holds the new rows.
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            } else {
                                initXrv();
                            }
                        }
                        // More pages remain while fewer rows are held than count_order. For
                        // example, 10 rows of 25 calls loadMoreFinish(false, true), which keeps
                        // load-more active.
                        if (order_list.size() < bean.count_order) {
                            rv_swipe.loadMoreFinish(false, true);
                        } else {
                            rv_swipe.loadMoreFinish(false, false);
                        }
                    } else if (code == 101 || code == 401) {
                        rv_swipe.setVisibility(View.GONE);
                        rl_list_empty.setVisibility(View.GONE);
                        rl_list_fail.setVisibility(View.VISIBLE);
                        if (listAdapter == null) {
                            initXrv();
                            rv_swipe.loadMoreFinish(true, true);
                        } else {
                            order_list.clear();
                            listAdapter.notifyDataSetChanged();
                            rv_swipe.loadMoreFinish(true, false);
                        }
                    }
                    break;
                case LOADMORE:
                    // An error code or a reply without a list undoes the page++ made in
                    // onLoadMore, as onError does, and keeps the rows already shown.
                    if (code != 200 || bean == null || bean.order_list == null) {
                        page--;
                        rv_swipe.loadMoreFinish(false, true);
                        break;
                    }
                    order_list.addAll(bean.order_list);
                    listAdapter.notifyDataSetChanged();
                    // The list counts as complete only when the held rows equal count_order. For
                    // example, 20 held rows plus 10 new ones equals 30 of 30, which stops
                    // load-more.
                    if (order_list.size() == bean.count_order) {
                        rv_swipe.loadMoreFinish(false, false);
                    } else {
                        rv_swipe.loadMoreFinish(false, true);
                    }
                    break;
                default:
                    break;
            }
            // Cleared after every reply so that a stale mode is not reused by the next callback.
            actionType = FINISH;
        }

        @Override
        public void onError(Object tag, Throwable e) {
            dismissViewLoad();
            page--;
            if (actionType == INIT) {
                order_list.clear();
            }
            // loadMoreFinish is only called once initXrv has set up the list and its footer.
            if (listAdapter != null) {
                rv_swipe.loadMoreFinish(false, true);
            }
            rv_swipe.setVisibility(View.GONE);
            rl_list_empty.setVisibility(View.GONE);
            rl_list_fail.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel(Object tag, Throwable e) {
            dismissViewLoad();
            page--;
        }
    };
    /**
     * Parses code and message from the JSON reply. Code 200 posts message 1 to reload page 1, and
     * the server's message is shown for any code. A missing key or bad JSON is only printed, and
     * nothing is shown.
     */
    private RxStringCallback cancelOrderCallBack = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                    showMessage(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Object tag, Throwable e) {
            showMessage("请求超时");
        }

        @Override
        public void onCancel(Object tag, Throwable e) {

        }
    };
    private RxStringCallback delOrderCallBack = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Relies on deletePosition, captured when the dialog was confirmed, still
                        // indexing the same order.
                        order_list.remove(deletePosition);
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    showMessage(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Object tag, Throwable e) {
            showMessage("请求超时");
        }

        @Override
        public void onCancel(Object tag, Throwable e) {

        }
    };
    /**
     * On code 200, takes order_string and calls payV2 on a new thread, because that call blocks
     * while the payment screen is open. The result map goes back to uiHandler as SDK_PAY_FLAG. A
     * non-200 code only hides the spinner.
     */
    private RxStringCallback payOrderCallback = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            dismissViewLoad();
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        final String orderInfo = jsonObject.getString("order_string");   // 订单信息
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(OrderListActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                uiHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Object tag, Throwable e) {
            dismissViewLoad();
            showMessage("请求超时");
        }

        @Override
        public void onCancel(Object tag, Throwable e) {

        }
    };

    /**
     * Kept distinct from reload code 1 in uiHandler's switch. Being a static constant, it can be
     * used as a case label there even though it is declared below.
     */
    private static final int SDK_PAY_FLAG = 2;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the payment SDK environment before any payment can start from this screen.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        setContentView(R.layout.activity_order_list);
        // Registered here and unregistered in onDestroy. Each broadcast with this action reloads
        // the list through uiHandler.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lh_tavel.lohas.order_status_change");
        registerReceiver(receiver, filter);
        findView();
        ensureUI();
        bindListner();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isNeedGetList = getIntent().getBooleanExtra("isNeedGetList", false);
        if (isNeedGetList) {
            page = 1;
            actionType = INIT;
            GetOrderList();
        }
    }

    @Override
    public void findView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        rv_swipe = (SwipeMenuRecyclerView) findViewById(R.id.rcy);
        rl_list_empty = (RelativeLayout) findViewById(R.id.rl_list_empty);
        rl_list_fail = (RelativeLayout) findViewById(R.id.rl_list_fail);
        tv_list_fail = (TextView) findViewById(R.id.tv_list_fail);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.this.finish();
            }
        });
        // The failure text doubles as a retry button that refetches the first page.
        tv_list_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                actionType = INIT;
                GetOrderList();
            }
        });
    }

    @Override
    public void ensureUI() {
        showViewLoad();
        actionType = INIT;
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        token = userBean.token;
        GetOrderList();
    }

    /**
     * Sends the current page and token. Callers must set page and actionType first, because
     * listCallBack depends on both.
     */
    private void GetOrderList() {
        new apiPy(mContext).getOrderList(token, page, listCallBack);
    }

    /**
     * Builds a vertical layout manager and an adapter that binds order_list. Each row's buttons
     * are shown according to its status, and their clicks go to the cancel, delete and pay
     * requests.
     */
    private void initXrv() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_swipe.setLayoutManager(manager);
        listAdapter = new BaseRecyclerAdapter<OrderListBean.SimpleOrderBean>(mContext, order_list, R.layout.item_order_list) {
            @Override
            public void convert(BaseRecyclerHolder holder, final OrderListBean.SimpleOrderBean item, final int position, boolean isScrolling) {
                holder.setText(R.id.tv_order_id, "订单号：" + item.trade_no);
                holder.setText(R.id.tv_hotel_name, item.HOTEL_NAME);
                holder.setText(R.id.tv_price, "￥" + item.total_amount);
                holder.setText(R.id.tv_total_price, "合计：￥" + item.total_amount);
                holder.setText(R.id.tv_room_name, item.ROOM_NAME);
                holder.setText(R.id.tv_date, "入住日期：" + DateTimeUtil.timeStamp2Date(item.indate, "yyyy-MM-dd") +
                        "至" + DateTimeUtil.timeStamp2Date(item.outdate, "yyyy-MM-dd"));
                //0:待支付 1:已支付 2/3/4:已关闭 5:已完成
                if (item.order_status.equals("0")) {
                    holder.setText(R.id.tv_order_status, "待支付");
                    holder.setViewsVisable(R.id.tv_order_pay, true);
                    holder.setViewsVisable(R.id.tv_order_cancel, true);
                    holder.setViewsVisable(R.id.tv_order_delete, false);
                } else if (item.order_status.equals("1")) {
                    holder.setText(R.id.tv_order_status, "已支付");
                    // A paid order shows the cancel button only when can_cancel is nonzero. A
                    // status outside 0 to 5 leaves the status text and buttons as they were last
                    // bound.
                    if (item.can_cancel == 0) {
                        holder.setViewsVisable(R.id.tv_order_cancel, false);
                    } else {
                        holder.setViewsVisable(R.id.tv_order_cancel, true);
                    }
                    holder.setViewsVisable(R.id.tv_order_pay, false);
                    holder.setViewsVisable(R.id.tv_order_delete, false);
                } else if (item.order_status.equals("2") || item.order_status.equals("3") || item.order_status.equals("4")) {
                    holder.setText(R.id.tv_order_status, "已关闭");
                    holder.setViewsVisable(R.id.tv_order_pay, false);
                    holder.setViewsVisable(R.id.tv_order_cancel, false);
                    holder.setViewsVisable(R.id.tv_order_delete, true);
                } else if (item.order_status.equals("5")) {
                    holder.setText(R.id.tv_order_status, "已完成");
                    holder.setViewsVisable(R.id.tv_order_pay, false);
                    holder.setViewsVisable(R.id.tv_order_cancel, false);
                    holder.setViewsVisable(R.id.tv_order_delete, true);
                }
                holder.setViewClickLisenter(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderId", item.trade_no);
                        startActivity(intent);
                    }
                });
                holder.setViewClickLisenter(R.id.tv_order_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is visible for every pending order, so cancellation is still
                        // gated here. Only can_cancel == 1 opens a confirmation showing the
                        // server's cancel_message.
                        if (item.can_cancel == 1) {
                            showMyDialog("提示", item.cancel_message, "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new apiPay(OrderListActivity.this.mContext).cancelOrder(OrderListActivity.this.token, item.trade_no, OrderListActivity.this.cancelOrderCallBack);
                                    OrderListActivity.this.dialog.dismiss();
                                }
                            });
                        } else {
                            showMessage("订单确认后不可变更取消");
                        }
                    }
                });
                holder.setViewClickLisenter(R.id.tv_order_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMyDialog("提示", "确认删除订单", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stored before the request so delOrderCallBack removes the row
                                // that was confirmed.
                                deletePosition = position;
                                new apiPy(OrderListActivity.this.mContext).deleteOrder(OrderListActivity.this.token, item.trade_no, OrderListActivity.this.delOrderCallBack);
                                OrderListActivity.this.dialog.dismiss();
                            }
                        });
                    }
                });
                holder.setViewClickLisenter(R.id.tv_order_pay, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showViewLoad();
                        // The spinner shown here is dismissed by payOrderCallback on reply or
                        // error. The pay call passes an empty string as its third argument.
                        new apiPay(OrderListActivity.this.mContext).payOrder(OrderListActivity.this.token, item.trade_no, "", OrderListActivity.this.payOrderCallback);
                    }
                });
            }
        };
        // Requests the next page in append mode. listCallBack or onError then ends the load-more
        // state.
        mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                actionType = LOADMORE;
                GetOrderList();
            }
        };
        // The footer view also serves as the load-more indicator. Adding it only once keeps a
        // second initXrv call from adding a duplicate footer.
        if (first) {
            DefineLoadMoreView loadMoreView = new DefineLoadMoreView(this);
            rv_swipe.addFooterView(loadMoreView);
            rv_swipe.setLoadMoreView(loadMoreView);
            rv_swipe.setLoadMoreListener(mLoadMoreListener);
            first = false;
        }
        rv_swipe.setAutoLoadMore(true);
        rv_swipe.setAdapter(listAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued reload and pay-result messages so they do not refetch or show toasts after
        // the screen is gone.
        uiHandler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * Turns each order-status broadcast into a message 1 on uiHandler, so the reload runs on the
     * main thread.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    }

}
