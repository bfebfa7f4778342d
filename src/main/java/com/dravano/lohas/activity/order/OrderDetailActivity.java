/*
 * Shows one hotel order fetched by its id and lets the user cancel it, pay for it through Alipay,
 * or book the same room again. ensureUI reads the order id and the saved login token and starts a
 * detail request. detailCallBack stores the returned bean in orderDetailBean and calls initUI,
 * which uses order_status to choose the status text, buttons, countdown and refund line, then
 * fills the price and room views. The cancel, pay and rebook listeners all read orderDetailBean,
 * so they rely on an earlier successful fetch. A successful cancel, a successful payment and the
 * end of the payment countdown each fetch the detail again and send the order_status_change
 * broadcast carrying the trade number.
 */
package com.dravano.lohas.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.dravano.lohas.R;
import com.dravano.lohas.base.apiPay;
import com.dravano.lohas.base.apiPy;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.OrderDetailBean;
import com.dravano.lohas.domain.PayResult;
import com.dravano.lohas.domain.RoomInfor;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.NsScrollView;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * After onCreate, the screen is driven by callbacks. The detail, cancel and pay requests answer in
 * their callback fields, and the payment thread answers through mHandler.
 */
public class OrderDetailActivity extends baseActivity {
    /**
     * 布局控件
     */
    private NsScrollView nsv_main;
    /**
     * Two back buttons, one in each of the success and failure layouts; both just finish the
     * activity.
     */
    private ImageButton img_back, img_back_fail;
    private TextView tv_order_status, tv_order_money_detail;
    private LinearLayout ll_order_countdown;
    private TextView tv_order_countdown, tv_order_cancel_detail;
    private TextView tv_order_cancel, tv_order_one_more, tv_order_pay;
    private TextView tv_order_id, tv_order_price, tv_total_price;
    private TextView tv_order_check_in, tv_total_night, tv_order_check_out;
    private TextView tv_room_detail,tv_room_people_name,tv_phone,tv_room_price_detail;
    private TextView tv_add_bed_detail,tv_add_bed_price;
    /**
     * detailCallBack shows only one of these at a time: rl_success after a 200 response, and
     * rl_fail after any other code or a network error.
     */
    private RelativeLayout rl_success,rl_fail;
    private TextView tv_order_fail;
    /**
     * 计时器
     */
    private CountDownTimer timer;
    /**
     * 传递参数
     */
    private String orderId;
    /**
     * 数据源
     */
    private OrderDetailBean orderDetailBean;
    /**
     * Read once in ensureUI from the stored login bean; the token goes with every detail, cancel
     * and pay request.
     */
    private UserBean userBean;
    private String token;
    /**
     * addBedNum and roomPeopleName are rebuilt by ergodicRoomDetail on each fetch. Beds are summed
     * from each room's INFANTS value, and tenant names are joined with a trailing comma.
     */
    private int addBedNum=0;
    private String roomPeopleName="";
    /**
     * =====================================支付宝============================================*/
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This selects the live Alipay environment. It has to run before any PayTask is
        // created.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        setContentView(R.layout.activity_order_detail);
        // findView has to run before ensureUI and bindListner, because both use the view fields
        // and the fetch started in ensureUI later writes to them.
        findView();
        ensureUI();
        bindListner();
    }
    /**
     * 初始化视图控件
     */
    @Override
    public void findView() {
        nsv_main= (NsScrollView) findViewById(R.id.nsv_main);
        img_back= (ImageButton) findViewById(R.id.img_back);
        img_back_fail= (ImageButton) findViewById(R.id.img_back_fail);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_order_money_detail = (TextView) findViewById(R.id.tv_order_money_detail);
        ll_order_countdown = (LinearLayout) findViewById(R.id.ll_order_countdown);
        tv_order_countdown = (TextView) findViewById(R.id.tv_order_countdown);
        tv_order_cancel_detail = (TextView) findViewById(R.id.tv_order_cancel_detail);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_order_cancel = (TextView) findViewById(R.id.tv_order_cancel);
        tv_order_one_more = (TextView) findViewById(R.id.tv_order_one_more);
        tv_order_pay = (TextView) findViewById(R.id.tv_order_pay);
        tv_order_check_in = (TextView) findViewById(R.id.tv_order_check_in);
        tv_total_night = (TextView) findViewById(R.id.tv_total_night);
        tv_order_check_out = (TextView) findViewById(R.id.tv_order_check_out);
        tv_room_detail= (TextView) findViewById(R.id.tv_room_detail);
        tv_room_people_name= (TextView) findViewById(R.id.tv_room_people_name);
        tv_phone= (TextView) findViewById(R.id.tv_phone);
        tv_room_price_detail= (TextView) findViewById(R.id.tv_room_price_detail);
        tv_add_bed_detail= (TextView) findViewById(R.id.tv_add_bed_detail);
        tv_add_bed_price= (TextView) findViewById(R.id.tv_add_bed_price);
        rl_success= (RelativeLayout) findViewById(R.id.rl_success);
        rl_fail= (RelativeLayout) findViewById(R.id.rl_fail);
        tv_order_fail= (TextView) findViewById(R.id.tv_order_fail);
    }
    /**
     * 设置监听器
     */
    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        img_back_fail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        tv_order_fail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Retry from the failure layout. It sends the same request as ensureUI with the
                // stored token and orderId, and detailCallBack clears the loader.
                showViewLoad();
                new apiPy(mContext).orderDetail(token,orderId,detailCallBack);
            }
        });
        tv_order_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // can_cancel comes from the last fetched order. Only 1 sends the cancel request by
                // trade number; any other value shows a message that confirmed orders cannot be
                // changed.
                if(orderDetailBean.can_cancel==1){
                    new apiPay(mContext).cancelOrder(token,orderDetailBean.trade_no,cancelOrderCallBack);
                }else{
                    showMessage("订单确认后不可变更取消");
                }
            }
        });
        tv_order_pay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The loader shown here is dismissed in payOrderCallback, on either success or
                // error.
                showViewLoad();
                new apiPay(mContext).payOrder(token,orderDetailBean.trade_no,"",payOrderCallback);
            }
        });
        tv_order_one_more.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Candidate rebook dates: today, and the moment 24 hours later, both formatted as
                // yyyy-MM-dd strings.
                Date now = DateTimeUtil.gainCurrentDate();
                Date tomorrow = DateTimeUtil.addDateTime(now, 24.0);
                String nowStr = DateTimeUtil.anyDateToStr(now,"yyyy-MM-dd");
                String tomorrowStr = DateTimeUtil.anyDateToStr(tomorrow,"yyyy-MM-dd");
                Intent it = new Intent(mContext, OrderPlaceActivity.class);
                it.putExtra("title", orderDetailBean.HOTEL_NAME);
                // When DateTimeUtil reports a positive interval between today and the old check-in
                // date, the rebook uses today and tomorrow. Otherwise it keeps the old order's
                // check-in and check-out dates.
                if (DateTimeUtil.getTwoDayIntervalBy(nowStr,orderDetailBean.indate) > 0) {
                    it.putExtra("checkIn", nowStr);
                    it.putExtra("checkOut", tomorrowStr);
                } else {
                    it.putExtra("checkIn", orderDetailBean.indate);
                    it.putExtra("checkOut", orderDetailBean.outdate);
                }
                // OrderPlaceActivity receives the whole order bean and the isOneMore flag, and
                // initIntentBean adds the room pricing bean under detailBean.
                it.putExtra("isOneMore", true);
                it.putExtra("orderDetailBean", orderDetailBean);
                initIntentBean(it);
                startActivity(it);
            }
        });
    }
    /**
     * 初始化 UI
     */
    @Override
    public void ensureUI() {
        // The loader stays up until detailCallBack runs, whether the request succeeds or fails.
        showViewLoad();
        orderId=getIntent().getStringExtra("orderId");
        // This expects a saved login bean. Its token is read once here and reused by every later
        // request on this screen.
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        token = userBean.token;
        new apiPy(mContext).orderDetail(token,orderId,detailCallBack);
    }
    /**
     * 初始化数据
     */
    @SuppressWarnings("unchecked")
    private void initUI() {
        try{
            // The countdown of an earlier fetch stops here, so at most one timer runs.
            if (timer != null) {
                timer.cancel();
            }
            // Status codes: 0 awaiting payment, 1 paid, 2 and 3 closed with a refund line, 4
            // closed after the payment time ran out, 5 completed. Any other value leaves the
            // status, button and countdown views as they were.
            if (orderDetailBean.order_status == 0) {
                //待支付
                tv_order_status.setText("待支付");
                // The argument order is cancel, one more, pay. Here cancel and pay are shown, and
                // the countdown row replaces the money line.
                orderOperationVisible(View.VISIBLE, View.GONE, View.VISIBLE);
                orderCountDownVisible(View.VISIBLE, View.GONE);
                tv_order_cancel_detail.setText(R.string.order_order_wait_pay);
                // The remaining time is multiplied by a long 1000 to get milliseconds without int
                // overflow. For example, 900 gives 900000 ms, with a tick every second.
                timer = new CountDownTimer(orderDetailBean.pay_remains_time * 1000L,
                        1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks that arrive while the activity is finishing are ignored, so the
                        // views are not written while the screen closes.
                        if (!OrderDetailActivity.this.isFinishing()) {
                            DecimalFormat df = new DecimalFormat("00");
                            // Minutes are not capped at 59. For example, millisUntilFinished =
                            // 3700000 gives "61" and "40", and 125000 gives "02:05".
                            String minute = df.format(millisUntilFinished / 60000);
                            // Seconds are the remainder after whole minutes, using the formatted
                            // minute parsed back. For example, 59999 ms gives minute 00 and second
                            // 59.
                            String second = df
                                    .format(((millisUntilFinished - (Integer.parseInt(minute) * 60000)) / 1000));
                            tv_order_countdown.setText(minute + ":" + second);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the order is fetched again so its new server
                        // status redraws the screen, and the broadcast tells other receivers that
                        // this trade number changed.
                        new apiPy(mContext).orderDetail(token,orderId,detailCallBack);
                        Intent it = new Intent();
                        it.putExtra("orderId", orderDetailBean.trade_no);
                        it.setAction("com.lh_tavel.lohas.order_status_change");
                        sendBroadcast(it);
                    }
                };
                timer.start();
            } else if (orderDetailBean.order_status == 1) {
                //已支付
                tv_order_status.setText("已支付");
                orderCountDownVisible(View.GONE,View.GONE);
                // A paid order keeps only the cancel button when can_cancel is 1, with the
                // server's cancel_message as the explanation; otherwise no action button is shown.
                if (orderDetailBean.can_cancel == 1) {
                    tv_order_cancel_detail.setText(orderDetailBean.cancel_message);
                    orderOperationVisible(View.VISIBLE, View.GONE, View.GONE);
                } else {
                    tv_order_cancel_detail.setText(R.string.order_order_no_cancel);
                    orderOperationVisible(View.GONE, View.GONE, View.GONE);
                }
            } else if (orderDetailBean.order_status == 2
                    || orderDetailBean.order_status == 3) {
                //已关闭
                tv_order_status.setText("已关闭");
                orderOperationVisible(View.GONE, View.VISIBLE, View.GONE);
                orderCountDownVisible(View.GONE, View.VISIBLE);
                tv_order_cancel_detail.setText(R.string.order_order_closed);
                // Statuses 2 and 3 put the refund state in the money line, while status 4 puts a
                // fixed timeout text there.
                setRefund();
            } else if (orderDetailBean.order_status == 4) {
                //已关闭
                tv_order_status.setText("已关闭");
                orderOperationVisible(View.GONE, View.VISIBLE, View.GONE);
                orderCountDownVisible(View.GONE, View.VISIBLE);
                tv_order_money_detail.setText("超时未支付");
                tv_order_cancel_detail.setText(R.string.order_order_closed);
            } else if (orderDetailBean.order_status == 5) {
                //已完成
                tv_order_status.setText("已完成");
                orderOperationVisible(View.GONE, View.VISIBLE, View.GONE);
                orderCountDownVisible(View.GONE, View.GONE);
                tv_order_cancel_detail.setText(R.string.order_order_completed);
            }
            // The fields from here on are filled for every status, including values not handled
            // above.
            tv_order_id.setText(orderDetailBean.trade_no);
            tv_order_check_in.setText(DateTimeUtil.strTostr2(orderDetailBean.indate));
            tv_order_check_out.setText(DateTimeUtil.strTostr2(orderDetailBean.outdate));
            // The night count and the price breakdown both use the interval between outdate and
            // indate. For example, average 300, 2 rooms and 3 nights renders ￥300*2间*3晚.
            tv_total_night.setText(DateTimeUtil.getTwoDayIntervalBy(orderDetailBean.outdate,orderDetailBean.indate) + "晚");
            tv_room_detail.setText(orderDetailBean.ROOM_NAME+" - "+orderDetailBean.room_nums+"间");
            tv_phone.setText(orderDetailBean.tenant_phone);
            tv_total_price.setText("￥"+orderDetailBean.total_amount);
            tv_order_price.setText("￥"+orderDetailBean.total_amount);
            tv_room_price_detail.setText("￥"+orderDetailBean.average_price+"*"+orderDetailBean.room_nums+"间*"+DateTimeUtil.getTwoDayIntervalBy(orderDetailBean.outdate,orderDetailBean.indate)+"晚");
            //遍历数据取出需要的具体数值的值
            ergodicRoomDetail();
            // Drops the trailing comma that ergodicRoomDetail adds after each name, so "A,B,"
            // becomes "A,B". With no names, substring(0, -1) throws and the catch ends the method
            // before the extra-bed lines are set.
            tv_room_people_name.setText(roomPeopleName.substring(0,roomPeopleName.length()-1));
            if(addBedNum==0){
                tv_add_bed_detail.setText("未加床");
                tv_add_bed_price.setText("");
            }else{
                // TOTAL_CHILD_PRICE_LOCAL is parsed as an integer. Zero shows free extra beds;
                // otherwise the price is beds times that value, so 2 beds at 150 gives ￥300. A
                // value that does not parse throws into the catch below.
                if(Integer.parseInt(orderDetailBean.TOTAL_CHILD_PRICE_LOCAL)==0){
                    tv_add_bed_detail.setText("加床 "+addBedNum+"床 "+orderDetailBean.room_nums+"间");
                    tv_add_bed_price.setText("免费加床");
                }else{
                    tv_add_bed_detail.setText("加床 "+addBedNum+"床 "+orderDetailBean.room_nums+"间");
                    tv_add_bed_price.setText("￥"+addBedNum * Integer.parseInt(orderDetailBean.TOTAL_CHILD_PRICE_LOCAL));
                }
            }
        }catch (Exception e){

        }

    }
    /**
     * 设置订单的操作可见性
     */
    private void orderOperationVisible(int cancel, int oneMore, int pay) {
        // Each argument is a View visibility constant, applied directly to its button.
        tv_order_cancel.setVisibility(cancel);
        tv_order_one_more.setVisibility(oneMore);
        tv_order_pay.setVisibility(pay);
    }

    /**
     * 设置倒计时/已经取消/未退款的可见性
     */
    private void orderCountDownVisible(int countDown, int moneyDetail) {
        // initUI sets the countdown row and the money detail line together for each status.
        ll_order_countdown.setVisibility(countDown);
        tv_order_money_detail.setVisibility(moneyDetail);
    }
    /**
     * 遍历房间的数量及加床的详细信息
     */
    private void ergodicRoomDetail() {
        // The totals are reset only when a room list exists, so a response without room_details_l
        // keeps the values from the previous fetch. Each INFANTS string must parse as an integer,
        // or the exception reaches the catch in initUI.
        if (orderDetailBean != null && orderDetailBean.room_details_l != null) {
            addBedNum = 0;
            roomPeopleName = "";
            for (RoomInfor roomInfor : orderDetailBean.room_details_l) {
                roomPeopleName = roomPeopleName + roomInfor.tenant_name + ",";
                addBedNum = addBedNum
                        + (Integer.parseInt(roomInfor.INFANTS));
            }
        }
    }
    /**
     * 初始化传递参数
     */
    private void initIntentBean(Intent it) {
        // Builds the room bean that OrderPlaceActivity reads as detailBean, using the current
        // order's hotel, room, price and charge codes. cancel_status is fixed to 1 with the
        // limited-time-cancel tag, and breakfast is left empty.
        Comment rbean = new Comment();
        rbean.ROOM_PAX = orderDetailBean.ROOM_PAX;
        rbean.HOTEL_CODE = orderDetailBean.HOTEL_CODE;
        rbean.ROOM_CODE = orderDetailBean.ROOM_CODE;
        rbean.PRICE_CODE = orderDetailBean.PRICE_CODE;
        rbean.CCHARGES_CODE = orderDetailBean.CCHARGES_CODE;
        rbean.cancel_status = 1;
        rbean.cancelTag = "限时取消";
        rbean.name = orderDetailBean.ROOM_NAME;
        rbean.breakfast = "";
        rbean.average=orderDetailBean.average_price;
        it.putExtra("detailBean", rbean);
    }
    /**
     * 设置退款信息和状态
     */
    private void setRefund() {
        // refund_status values 0 to 4 map to not refunded, pending, in progress, succeeded and
        // failed; any other value writes an empty string.
        String refundStatus = "";
        switch (orderDetailBean.refund_status) {
            case 0:
                refundStatus = "未退款";
                break;
            case 1:
                refundStatus = "待退款";
                break;
            case 2:
                refundStatus = "退款中";
                break;
            case 3:
                refundStatus = "退款成功";
                break;
            case 4:
                refundStatus = "退款失败";
                break;
            default:
                break;
        }
        tv_order_money_detail.setText(refundStatus);
    }
    /**
     * Function:初始化订单详情
     */
    private RxResultCallback<OrderDetailBean> detailCallBack=new RxResultCallback<OrderDetailBean>() {
        @Override
        public void onNext(Object tag, int code,String message, OrderDetailBean bean) {
            // Every detail request from this screen lands here: the first load, a retry, the end
            // of the countdown, a successful payment and a successful cancel.
            dismissViewLoad();
            // Only code 200 replaces orderDetailBean. Other codes keep the previous bean, show the
            // server message and switch to the failure layout.
            if(code==200){
                orderDetailBean=bean;
                rl_success.setVisibility(View.VISIBLE);
                rl_fail.setVisibility(View.GONE);
                initUI();
            }else{
                showMessage(message);
                rl_success.setVisibility(View.GONE);
                rl_fail.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            // A network error shows the failure layout, where tv_order_fail lets the user retry.
            dismissViewLoad();
            rl_success.setVisibility(View.GONE);
            rl_fail.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };
    /**
     * Function:下单支付
     */
    private RxStringCallback payOrderCallback=new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            dismissViewLoad();
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The response is parsed by hand, and only code 200 starts payment. Any other
                    // code, or a JSON error, ends after the loader is dismissed.
                    int code = json.getInt("code");
                    if (code == 200) {
                        //请求成功
                        final String orderInfo = json.getString("order_string");
                        // payV2 blocks until the payment flow ends, so it runs on a new thread.
                        // The result map is then handed to mHandler, which runs on the main thread
                        // where the views can be touched.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(OrderDetailActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo,
                                        true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            // The loader is closed and a timeout message shown, and no payment is started.
            showMessage("请求超时");
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };
    /**
     * Function:处理支付宝支付结果
     */
    @SuppressLint("HandlerLeak")
    private android.os.Handler mHandler = new android.os.Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // mHandler is built with the no-argument constructor, so it is tied to the main thread
            // that created the activity. It handles only SDK_PAY_FLAG messages, which carry the
            // result map from the payment thread.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        new apiPy(mContext).orderDetail(token,orderId,detailCallBack);
                        // The screen refreshes from the server, and the broadcast carries the
                        // trade number so other screens can update the same order.
                        Intent it = new Intent();
                        it.putExtra("orderId", orderDetailBean.trade_no);
                        it.setAction("com.lh_tavel.lohas.order_status_change");
                        sendBroadcast(it);
                    } else {
                        //对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // Status 6001 is shown as a user cancel, and every other status
                            // besides 9000 as a payment failure.
                            showMessage("取消支付");
                        } else {
                            showMessage("支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Function:取消订单接口
     */
    private RxStringCallback cancelOrderCallBack=new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            // Cancel results always show the server message; only code 200 also fetches the order
            // again and broadcasts.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    String message = json.getString("message");
                    int code = json.getInt("code");
                    if(code==200){
                        new apiPy(mContext).orderDetail(token,orderId,detailCallBack);
                        Intent it = new Intent();
                        it.putExtra("orderId", orderDetailBean.trade_no);
                        it.setAction("com.lh_tavel.lohas.order_status_change");
                        sendBroadcast(it);
                    }
                    showMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            // No loader is shown for cancel, so an error only shows a message.
            showMessage("请求超时");
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {

        }
    };
    /**=================================================生命周期控制====================================================*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onFinish from sending a request and a broadcast after the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any payment result still queued, so handleMessage does not run after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
