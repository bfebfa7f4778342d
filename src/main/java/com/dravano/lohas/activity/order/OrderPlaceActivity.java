/*
 * Runs the hotel order form: it loads live room details, lets the user change dates, room count,
 * extra beds per room and guest names, recomputes the price, then creates the order and starts an
 * Alipay payment. The main shared state is orderPlaceBean.room_details_l, which holds one
 * RoomInfor per room with its bed count (INFANTS, as a string) and guest name; mRoomBedList
 * mirrors it as display rows for two list adapters. ensureUI reads the intent extras, builds
 * orderPlaceBean and requests room details, and roomDetailCallBack fills roomDetail, which the
 * price and bed options depend on. Dates chosen in the calendar arrive as an EventBus event and
 * trigger a new request. Confirming posts orderPlaceBean as JSON, runs the returned order string
 * through PayTask on a worker thread, and mHandler handles the result on the main thread.
 */
package com.dravano.lohas.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravano.lohas.R;
import com.dravano.lohas.activity.CalendarActivity;
import com.dravano.lohas.activity.user.LoginActivity;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.apiPay;
import com.dravano.lohas.base.apiPy;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.OrderDetailBean;
import com.dravano.lohas.domain.OrderPlaceBean;
import com.dravano.lohas.domain.OrderRoomSelectBean;
import com.dravano.lohas.domain.PayResult;
import com.dravano.lohas.domain.RoomDetailBean;
import com.dravano.lohas.domain.RoomInfor;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.utils.PhoneUtil;
import com.dravano.lohas.widget.AddBedTypePopupWindow;
import com.dravano.lohas.widget.NsScrollView;
import com.dravano.lohas.widget.PayPopupWindow;
import com.dravano.lohas.widget.PriceDetailWindow;
import com.dravano.lohas.widget.RoomNumPopupWindow;
import com.dravano.lohas.widget.ScrollListView;
import com.tamic.novate.callback.RxStringCallback;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 下单界面
 */
public class OrderPlaceActivity extends baseActivity {

    private NsScrollView nsv_main;       //scrollview

    private RelativeLayout main;             //父布局
    private RelativeLayout rl_success;       //获取成功界面
    private RelativeLayout rl_fail;          //失败界面
    private ImageButton img_back;            //返回
    private TextView tv_hotel_title;        //标题

    private ImageButton img_back_fail;      //失败界面返回
    private TextView tv_order_fail;         //重新预定
    private TextView tv_hotel_title_fail;   //失败界面标题

    private TextView tv_room_type;          //房间类型描述
    private TextView tv_room_cancel;        //取消规则
    private TextView tv_room_cancel_detail; //取消规则描述

    private LinearLayout ll_select_date;     //选择日期
    private TextView tv_check_in_date;       //入住日期
    private TextView tv_total_night;         //天数
    private TextView tv_check_out_date;      //离店日期
    private LinearLayout ll_select_room_num; //选择间数
    private TextView tv_room_num;            //间数

    private LinearLayout ll_select_add_bed;  //选择加床
    private TextView tv_max_in_room;        //每间房最大入住人数
    private ScrollListView lv_select_add_bed;//选择加床(多间)
    private EditText ed_check_people_name;   //入住人名字
    private TextView tv_order_room_num;      //加床数量
    private TextView tv_order_room_num_detail;     //加单独大床
    private ScrollListView lv_check_people_name;    //入住人可变数量
    private LinearLayout ll_pay_type;        //支付
    private TextView tv_pay_name;            //支付方式名字

    private LinearLayout ll_coupon;         //选择优惠券
    private EditText ed_phone;              //填写手机号
    private EditText ed_remarks;            //填写备注
    private TextView tv_total_price;        //总价格
    private LinearLayout ll_price_detail;   //价格明细
    private Button bt_confirm;               //确认订单

    private boolean isOneMore;              //是否是再次预定
    /**
     * Room offer passed in the intent; its codes drive every room detail request and its fields
     * fill the header until the first reply arrives.
     */
    private Comment detailBean;
    private String title;
    private String checkIn;
    private String checkOut;
    /**
     * Null, or without a token, means not logged in; confirming then opens login, and
     * onActivityResult reloads it.
     */
    private UserBean userBean;
    /**
     * Stays null until a room detail reply with code 200 is parsed; price calculation and order
     * creation read it.
     */
    private RoomDetailBean roomDetail;

    private PayPopupWindow mPayPop;
    private RoomNumPopupWindow mRoomNumPop;
    private AddBedTypePopupWindow mAddBedTypePop;
    private PriceDetailWindow mPricePop;
    /**
     * Fixed list of five room count options, built by initRoomNumList.
     */
    private ArrayList<OrderRoomSelectBean> mRoomNumList = new ArrayList<>();
    /**
     * Option index equals the number of extra beds: index 0 is "不加床" and index n is "n张". This
     * index is what gets stored in INFANTS.
     */
    private ArrayList<OrderRoomSelectBean> mBedTypeList = new ArrayList<>();
    /**
     * One display row per room, shared by both list adapters; it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<OrderRoomSelectBean> mRoomBedList = new ArrayList<>();
    private CommonAdapter mCheckPeopleNameAdapter;
    private CommonAdapter mRoomBedAdapter;      //房间选择加床

    private int RoomNum = 1;                 //选择间数
    private int RoomsAddBedNum = 0;         //加床总数
    private int AddBedRoomsNum = 0;         //加床间数
    private int addBedPosition = 0;         //多间加床对应间数角标

    /**
     * Rounded to two decimals by CalculationTotalPrice and passed to the price detail window.
     */
    private double totalPrice = 0;         //总金额
    private OrderPlaceBean orderPlaceBean;  //下单实体
    /**
     * Value of Message.what for the pay result that mHandler receives.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects the live Alipay environment before any PayTask is created.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        setContentView(R.layout.activity_order_place);
        // Must be paired with the unregister in onDestroy; handleMessageEvent receives the
        // calendar dates through this registration.
        EventBus.getDefault().register(this);

        // The order matters: views must be found before ensureUI writes to them. Listeners are
        // bound after ensureUI, so ensureUI's setText on the name field does not fire the name
        // watcher.
        findView();
        ensureUI();
        bindListner();

    }

    @Override
    public void findView() {
        main = (RelativeLayout) findViewById(R.id.main);
        rl_success = (RelativeLayout) findViewById(R.id.rl_success);
        rl_fail = (RelativeLayout) findViewById(R.id.rl_fail);
        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back_fail = (ImageButton) findViewById(R.id.img_back_fail);
        tv_hotel_title = (TextView) findViewById(R.id.tv_hotel_title);
        tv_order_fail = (TextView) findViewById(R.id.tv_order_fail);
        tv_hotel_title_fail = (TextView) findViewById(R.id.tv_hotel_title_fail);
        tv_room_type = (TextView) findViewById(R.id.tv_room_type);
        tv_room_cancel = (TextView) findViewById(R.id.tv_room_cancel);
        tv_room_cancel_detail = (TextView) findViewById(R.id.tv_room_cancel_detail);
        tv_check_in_date = (TextView) findViewById(R.id.tv_check_in_date);
        tv_total_night = (TextView) findViewById(R.id.tv_total_night);
        tv_check_out_date = (TextView) findViewById(R.id.tv_check_out_date);
        tv_max_in_room = (TextView) findViewById(R.id.tv_max_in_room);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        ll_select_date = (LinearLayout) findViewById(R.id.ll_select_date);
        ll_select_room_num = (LinearLayout) findViewById(R.id.ll_select_room_num);
        ll_pay_type = (LinearLayout) findViewById(R.id.ll_pay_type);
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        tv_pay_name = (TextView) findViewById(R.id.tv_pay_name);
        tv_room_num = (TextView) findViewById(R.id.tv_room_num);
        ll_select_add_bed = (LinearLayout) findViewById(R.id.ll_select_add_bed);
        lv_select_add_bed = (ScrollListView) findViewById(R.id.lv_select_add_bed);
        ed_check_people_name = (EditText) findViewById(R.id.ed_check_people_name);
        lv_check_people_name = (ScrollListView) findViewById(R.id.lv_check_people_name);
        tv_order_room_num = (TextView) findViewById(R.id.tv_order_room_num);
        tv_order_room_num_detail = (TextView) findViewById(R.id.tv_order_room_num_detail);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_remarks = (EditText) findViewById(R.id.ed_remarks);
        ll_price_detail = (LinearLayout) findViewById(R.id.ll_price_detail);
        nsv_main = (NsScrollView) findViewById(R.id.nsv_main);

    }

    @Override
    public void bindListner() {

        /*返回*/
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*失败界面返回*/
        img_back_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*点击后重新加载数据*/
        tv_order_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loading view is dismissed by roomDetailCallBack in both onNext and onError.
                showViewLoad();
                new apiPy(mContext).getRoomDetail(checkIn, checkOut, detailBean.HOTEL_CODE, detailBean.ROOM_PAX, detailBean.ROOM_CODE, detailBean.PRICE_CODE,
                        detailBean.CCHARGES_CODE, roomDetailCallBack);
            }
        });

        /*选择日期*/
        ll_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen dates do not come back as an activity result; CalendarActivity posts
                // them as a DafultMessageEvent handled in handleMessageEvent.
                Intent intent = new Intent(mContext, CalendarActivity.class);
                intent.putExtra("mutil", true);
                intent.putExtra("checkIn", checkIn);
                intent.putExtra("checkOut", checkOut);
                mContext.startActivity(intent);
            }
        });

        /*监听客人名字*/
        ed_check_people_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Single-room name field: it stores the name on room 0 and rebuilds mRoomBedList
                // as just the "房间1" row, so the row's bed label and name match room 0. Any
                // exception is ignored and the name stays unchanged.
                try {
                    String peopleName = s.toString().trim();
                    orderPlaceBean.room_details_l.get(0).tenant_name = peopleName;
                    if (mRoomBedList != null) {
                        mRoomBedList.clear();
                        OrderRoomSelectBean one = null;
                        // A bed count of "0" shows "不加床"; any other count n shows "n张".
                        if (orderPlaceBean.room_details_l.get(0).INFANTS.equals("0")) {
                            one = new OrderRoomSelectBean("房间1", "不加床", orderPlaceBean.room_details_l.get(0).tenant_name);
                        } else {
                            one = new OrderRoomSelectBean("房间1", orderPlaceBean.room_details_l.get(0).INFANTS + "张", orderPlaceBean.room_details_l.get(0).tenant_name);
                        }
                        mRoomBedList.add(one);
                    }
                } catch (Exception e) {

                }

            }
        });

        /*支付*/
        ll_pay_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayPop.show(main, getWindow());
            }
        });

        /*选择优惠券*/
        ll_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage("暂无优惠券可用");
            }
        });

        /*选择间数*/
        ll_select_room_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the current RoomNum in the popup before showing it, so the highlighted
                // option matches the shown count.
                if (mRoomNumPop != null) {
                    mRoomNumPop.setRoomNumSelected(RoomNum);
                    mRoomNumPop.show(main, getWindow());
                }

            }
        });

        /*选择加床*/
        ll_select_add_bed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddBedTypePop != null) {
                    // Passes the current inline bed label so the popup can mark the matching
                    // option; the label text matches option names such as "不加床".
                    mAddBedTypePop.setList(mBedTypeList);
                    mAddBedTypePop.setBedTypeSelected(tv_order_room_num.getText().toString());
                    mAddBedTypePop.show(main, getWindow());
                }

            }
        });

        /*选择价格明细*/
        ll_price_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nights are the day difference between checkOut and checkIn, cast to int;
                // RoomNum, the number of rooms with beds and the total bed count are passed
                // alongside the last computed total.
                mPricePop.setData(roomDetail,RoomNum,AddBedRoomsNum,RoomsAddBedNum, (int) DateTimeUtil.getTwoDayIntervalBy(checkOut, checkIn),totalPrice);
                mPricePop.show(main, getWindow());
            }

        });

        /*确认订单*/
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*判断手机号*/
                String phone = ed_phone.getText().toString().trim();
                /*备注*/
                String remarks = ed_remarks.getText().toString().trim();
                // The checks run in order (login, phone format, room list matches the room count,
                // guest names), and only the last branch submits. The login screen uses request
                // code 1, which onActivityResult matches.
                if (userBean == null || userBean.token == null) {
                    Intent intent = new Intent(OrderPlaceActivity.this.mContext, LoginActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.act_bottom_in, R.anim.act_tm2);
                } else if (!PhoneUtil.isPhone(phone)) {
                    showMessage("请输入正确的手机号");
                } else if (orderPlaceBean == null || orderPlaceBean != null && orderPlaceBean.room_nums != orderPlaceBean.room_details_l.size()) {
                    // 房间信息与间数不一致时不下单
                } else if (!checkPeopleName()) {
                    showViewLoad();
                    // The whole bean is sent as the rooms field, both room_nums and each room's
                    // INFANTS and tenant_name.
                    String rooms = new Gson().toJson(orderPlaceBean);
                    // The hotel, room and pax codes come from roomDetail, the latest reply, rather
                    // than from detailBean.
                    new apiPay(mContext).createOrder(checkIn, checkOut, roomDetail.HOTEL_CODE, roomDetail.ROOM_CODE, roomDetail.ROOM_PAX,
                            userBean.token, remarks, phone, rooms, createOrderCallback);

                }

            }
        });

    }

    @Override
    public void ensureUI() {
        // Dismissed by roomDetailCallBack once the request made at the end of this method answers.
        showViewLoad();
        userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");
        title = getIntent().getStringExtra("title");
        checkIn = getIntent().getStringExtra("checkIn");
        checkOut = getIntent().getStringExtra("checkOut");
        detailBean = (Comment) getIntent().getSerializableExtra("detailBean");
        isOneMore = getIntent().getBooleanExtra("isOneMore", false);

        // The popups are created before orderPlaceBean is set because resetRoomNumSelected in the
        // rebook branch needs mRoomNumPop.
        initPayTypePop();
        mPricePop = new PriceDetailWindow(mContext);
        initRoomNumPop();
        try {
            if (isOneMore) {
                // Rebook path: the previous order's rooms are copied into a new list, so edits
                // here change the RoomInfor objects but not the order bean's list.
                OrderDetailBean orderDetailBean = (OrderDetailBean) getIntent().getSerializableExtra("orderDetailBean");
                /*重新预定有直接传orderDetailBean的房间证信息集合，判断选择间数页面，再获取实时加床信息*/
                RoomNum = orderDetailBean.room_nums;
                ArrayList<RoomInfor> room_details_l = new ArrayList<>();
                room_details_l.addAll(orderDetailBean.room_details_l);
                orderPlaceBean = new OrderPlaceBean(RoomNum, room_details_l);

                tv_room_num.setText(RoomNum + "间");
                resetRoomNumSelected(RoomNum);
                // Unlike initAddBedList, this keeps each room's existing beds and names and only
                // builds display rows. It needs room_details_l to hold at least RoomNum entries.
                initOneMoreAddBedList(RoomNum - 1);
                // Sets the bed counters from the copied rooms before any price is computed.
                CalculationAddBed();

                // Replaced by detailBean.average further down, and again by the computed total
                // when the room detail reply arrives.
                tv_total_price.setText("￥" + orderDetailBean.total_amount);
                // One room shows the inline bed selector and single name field; more than one room
                // shows the per-room lists instead.
                if (RoomNum - 1 == 0) {
                    ll_select_add_bed.setVisibility(View.VISIBLE);
                    lv_select_add_bed.setVisibility(View.GONE);
                    ed_check_people_name.setVisibility(View.VISIBLE);
                    lv_check_people_name.setVisibility(View.GONE);
                    if (orderPlaceBean.room_details_l.get(0).INFANTS.equals("0")) {
                        tv_order_room_num.setText("不加床");
                        tv_order_room_num_detail.setVisibility(View.INVISIBLE);
                    } else {
                        tv_order_room_num_detail.setVisibility(View.VISIBLE);
                        tv_order_room_num.setText(orderPlaceBean.room_details_l.get(0).INFANTS + "床");
                    }
                    ed_check_people_name.setText(orderPlaceBean.room_details_l.get(0).tenant_name);
                } else {
                    ll_select_add_bed.setVisibility(View.GONE);
                    lv_select_add_bed.setVisibility(View.VISIBLE);
                    ed_check_people_name.setVisibility(View.GONE);
                    lv_check_people_name.setVisibility(View.VISIBLE);
                }
                ed_phone.setText(orderDetailBean.tenant_phone);


            } else {
                /*首次预定*/
                ArrayList<RoomInfor> room_details_l = new ArrayList<>();
                // First booking starts with RoomNum 1 and an empty list; initAddBedList(0) then
                // fills in one room with no beds and a blank name.
                orderPlaceBean = new OrderPlaceBean(RoomNum, room_details_l);
                initAddBedList(0);
            }
            // Both adapters are built only after orderPlaceBean exists, because the name adapter
            // reads room_details_l by position.
            initRoomBedAdapter();
            // The bed options stay empty until initBedTypeList runs in the room detail callback.
            initAddBedTypePop();
            initCheckPeopleNameAdapter();

            tv_hotel_title.setText(title);
            tv_hotel_title_fail.setText(title);
            tv_check_in_date.setText(DateTimeUtil.strTostr2(checkIn));
            tv_check_out_date.setText(DateTimeUtil.strTostr2(checkOut));
            // Nights are shown as the day difference between check-out and check-in, for example a
            // three-day gap shows "3晚".
            tv_total_night.setText(DateTimeUtil.getTwoDayIntervalBy(checkOut, checkIn) + "晚");
            // A cancel_status of 0 picks the first color and any other value the second;
            // roomDetailCallBack applies the same rule to the fresh reply.
            if (detailBean.cancel_status == 0) {
                tv_room_cancel.setTextColor(Color.parseColor("#FF7D1F"));
            } else {
                tv_room_cancel.setTextColor(Color.parseColor("#1E8CFF"));
            }
            tv_room_cancel.setText(detailBean.cancelTag);
            // With no breakfast text only the room name is shown; otherwise it is "name |
            // breakfast".
            if (detailBean.breakfast == null || detailBean.breakfast.equals("")) {
                tv_room_type.setText(detailBean.name);

            } else {
                tv_room_type.setText(detailBean.name + " | " + detailBean.breakfast);

            }

            tv_max_in_room.setText("（每间最多住" + detailBean.ROOM_PAX + "人)");
            tv_total_price.setText("￥" + detailBean.average);

            new apiPy(mContext).getRoomDetail(checkIn, checkOut, detailBean.HOTEL_CODE, detailBean.ROOM_PAX, detailBean.ROOM_CODE, detailBean.PRICE_CODE,
                    detailBean.CCHARGES_CODE, roomDetailCallBack);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Popup positions are zero-based, so position 2 means 3 rooms.
     */
    private void initRoomNumPop() {
        initRoomNumList();
        mRoomNumPop = new RoomNumPopupWindow(this, mRoomNumList);
        mRoomNumPop.setOnItemClickListener(new RoomNumPopupWindow.OnItemClickListener() {
            @Override
            public void setRoomOnItemClick(View view, int position) {
                tv_room_num.setText((position + 1) + "间");
                RoomNum = position + 1;
                // room_nums must be updated before initAddBedList, whose loop creates one room per
                // room_nums.
                orderPlaceBean.room_nums = RoomNum;
                resetRoomNumSelected(RoomNum);
                // Changing the count resets every room to no beds and a blank name and rebuilds
                // the display rows.
                initAddBedList(position);
                CalculationAddBed();
                // The price is recomputed from roomDetail, so this assumes the room detail reply
                // has already arrived.
                CalculationTotalPrice(RoomNum, RoomsAddBedNum);
                if (position == 0) {
                    ll_select_add_bed.setVisibility(View.VISIBLE);
                    lv_select_add_bed.setVisibility(View.GONE);
                    ed_check_people_name.setVisibility(View.VISIBLE);
                    lv_check_people_name.setVisibility(View.GONE);
                    if (orderPlaceBean.room_details_l.get(0).INFANTS.equals("0")) {
                        tv_order_room_num.setText("不加床");
                        tv_order_room_num_detail.setVisibility(View.INVISIBLE);
                    } else {
                        tv_order_room_num.setText(orderPlaceBean.room_details_l.get(0).INFANTS + "床");
                        tv_order_room_num_detail.setVisibility(View.VISIBLE);
                    }
                    // This setText fires the single-name watcher, which rebuilds mRoomBedList as
                    // the one row for room 0.
                    ed_check_people_name.setText(orderPlaceBean.room_details_l.get(0).tenant_name);
                } else {
                    ll_select_add_bed.setVisibility(View.GONE);
                    lv_select_add_bed.setVisibility(View.VISIBLE);
                    ed_check_people_name.setVisibility(View.GONE);
                    lv_check_people_name.setVisibility(View.VISIBLE);
                }
                mRoomNumPop.dismiss();
            }
        });
    }

    /**
     * Offers exactly 1 to 5 rooms, none marked selected.
     */
    private void initRoomNumList() {
        mRoomNumList.clear();

        for (int index = 0; index < 5; index++) {
            OrderRoomSelectBean bean = new OrderRoomSelectBean((index + 1) + "间", false);
            mRoomNumList.add(bean);
        }
    }

    /**
     * The maximum bed count arrives as a string. For "2" the options are "不加床", "1张" and "2张". A
     * non-numeric value throws here, and the callback's catch then shows the fail view.
     */
    private void initBedTypeList(String NO_OF_EXTRA_BEDS) {
        mBedTypeList.clear();

        OrderRoomSelectBean bean = new OrderRoomSelectBean("不加床", true);
        mBedTypeList.add(bean);
        for (int index = 0; index < Integer.parseInt(NO_OF_EXTRA_BEDS); index++) {
            OrderRoomSelectBean bean1 = new OrderRoomSelectBean((index + 1) + "张", false);
            mBedTypeList.add(bean1);
        }
        // The popup is refreshed only if it already exists; otherwise it receives the list when it
        // is next shown.
        if (mAddBedTypePop != null) {
            mAddBedTypePop.setList(mBedTypeList);
        }
    }

    /**
     * positionType is the index of the last room, which is the room count minus one. Every room is
     * recreated with INFANTS "0" and an empty name before the rows are rebuilt.
     */
    private void initAddBedList(int positionType) {
        if (orderPlaceBean == null || orderPlaceBean.room_details_l == null) {
            return;
        }
        orderPlaceBean.room_details_l.clear();
        for (int index = 0; index < orderPlaceBean.room_nums; index++) {
            RoomInfor infor = new RoomInfor();
            infor.tenant_name = "";
            infor.INFANTS = "0";
            orderPlaceBean.room_details_l.add(infor);
        }
        initOneMoreAddBedList(positionType);
    }

    /**
     * Builds rows labeled "房间1" to "房间n" for indexes 0 through positionType from the current room
     * data; an index past the end of room_details_l throws.
     */
    private void initOneMoreAddBedList(int positionType) {

        if (mRoomBedList != null) {
            mRoomBedList.clear();

            for (int index = 0; index < positionType + 1; index++) {
                OrderRoomSelectBean bean = null;

                if (orderPlaceBean.room_details_l.get(index).INFANTS.equals("0")) {
                    bean = new OrderRoomSelectBean("房间" + (index + 1), "不加床", orderPlaceBean.room_details_l.get(index).tenant_name);
                } else {
                    bean = new OrderRoomSelectBean("房间" + (index + 1), orderPlaceBean.room_details_l.get(index).INFANTS + "张", orderPlaceBean.room_details_l.get(index).tenant_name);
                }

                mRoomBedList.add(bean);
            }
        }

        // Both adapters are rebuilt and set on their lists again so the lists redraw with the new
        // rows.
        mRoomBedAdapter = null;
        initRoomBedAdapter();
        mCheckPeopleNameAdapter = null;
        initCheckPeopleNameAdapter();
    }

    private void initRoomBedAdapter() {
        // The bed detail text is hidden only when the row reads "不加床".
        mRoomBedAdapter = new CommonAdapter<OrderRoomSelectBean>(mContext, mRoomBedList, R.layout.item_order_bed) {
            @Override
            public void convert(ViewHolder helper, OrderRoomSelectBean item, int position) {
                helper.setText(R.id.tv_name, item.name);
                helper.setText(R.id.tv_order_room_num, item.bedNum);
                if (item.bedNum.equals("不加床")) {
                    helper.setViewVisable1(R.id.tv_order_room_num_detail, false);
                } else {
                    helper.setViewVisable1(R.id.tv_order_room_num_detail, true);
                }
            }
        };
        lv_select_add_bed.setAdapter(mRoomBedAdapter);
        // The tapped row index is kept in addBedPosition, and the bed type listener later writes
        // the choice to that room.
        lv_select_add_bed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAddBedTypePop != null) {
                    addBedPosition = position;
                    mAddBedTypePop.setList(mBedTypeList);
                    mAddBedTypePop.setBedTypeSelected(mRoomBedList.get(position).bedNum);
                    mAddBedTypePop.show(main, getWindow());
                }
            }
        });
    }

    /**
     * The listener chooses its target by which UI is visible: the inline selector means room 0
     * only, and otherwise the room at addBedPosition.
     */
    private void initAddBedTypePop() {
        mAddBedTypePop = new AddBedTypePopupWindow(this);
        mAddBedTypePop.setOnItemClickListener(new AddBedTypePopupWindow.OnItemClickListener() {
            @Override
            public void setBedTypeOnItemClick(View view, int position) {
                if (ll_select_add_bed.getVisibility() == View.VISIBLE) {
                    tv_order_room_num.setText(mBedTypeList.get(position).name);
                    if (mBedTypeList.get(position).name.equals("不加床")) {
                        tv_order_room_num_detail.setVisibility(View.INVISIBLE);
                    } else {
                        tv_order_room_num_detail.setVisibility(View.VISIBLE);
                    }
                    // Keeps row 0 of mRoomBedList in step with the inline label.
                    mRoomBedList.get(0).bedNum = mBedTypeList.get(position).name;

                    // The option index is stored as the bed count, for example position 2 ("2张")
                    // stores "2" and position 0 stores "0".
                    orderPlaceBean.room_details_l.get(0).INFANTS = position + "";
                } else {
                    mRoomBedList.get(addBedPosition).bedNum = mBedTypeList.get(position).name;
                    // The room list adapter is rebuilt so the changed row label is redrawn.
                    mRoomBedAdapter = null;
                    initRoomBedAdapter();

                    orderPlaceBean.room_details_l.get(addBedPosition).INFANTS = position + "";
                }
                // Bed counters must be recomputed before the price, which uses RoomsAddBedNum.
                CalculationAddBed();
                CalculationTotalPrice(RoomNum, RoomsAddBedNum);
                mAddBedTypePop.dismiss();
            }
        });
    }

    /**
     * Each row's name field is tagged with its room's RoomInfor, and its watcher writes the typed
     * name into that object.
     */
    private void initCheckPeopleNameAdapter() {
        mCheckPeopleNameAdapter = new CommonAdapter<OrderRoomSelectBean>(mContext, mRoomBedList, R.layout.item_order_people) {
            @Override
            public void convert(ViewHolder helper, OrderRoomSelectBean item, int position) {
                // Row position indexes room_details_l directly, so the two lists must have the
                // same length.
                RoomInfor infor = orderPlaceBean.room_details_l.get(position);
                helper.setText(R.id.tv_name, item.name);
                helper.setTag(R.id.ed_check_people_name, infor);

                // Only a non-empty stored name is put into the field; blank rows are left as they
                // are.
                if (item != null && (item.peopleName != null && !item.peopleName.equals(""))) {
                    helper.setEdText(R.id.ed_check_people_name, item.peopleName);
                }
                helper.clearViewFocus(R.id.ed_check_people_name);
                helper.setEditextChange(R.id.ed_check_people_name, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {

                            String peopleName = s.toString().trim();
                            // The room is read from the view's tag at edit time rather than
                            // captured, so a reused row updates whichever room it currently shows.
                            RoomInfor mInfor = (RoomInfor) helper.getTag(R.id.ed_check_people_name);
                            mInfor.tenant_name = peopleName;
                        } catch (Exception e) {

                        }

                    }
                });
            }
        };


        lv_check_people_name.setAdapter(mCheckPeopleNameAdapter);
    }

    private void resetRoomNumSelected(int room_num) {
        if (mRoomNumPop != null) {
            mRoomNumPop.setRoomNumSelected(room_num);
        }
    }

    /**
     * Stops at the first room whose name is empty or fails isChineseWord, shows a message and
     * returns true. Returns false when every room passes, including when the list is empty.
     */
    private boolean checkPeopleName() {
        for (RoomInfor infor : orderPlaceBean.room_details_l) {
            if (infor.tenant_name == null || infor.tenant_name.equals("")) {
                showMessage("入住人姓名不能为空");
                return true;
            } else if (!PhoneUtil.isChineseWord(infor.tenant_name)) {
                showMessage("入住人姓名仅支持中文和大小写字母");
                return true;
            }
        }
        return false;
    }

    /**
     * For rooms with INFANTS "2", "0" and "1", RoomsAddBedNum becomes 3 and AddBedRoomsNum becomes
     * 2.
     */
    private void CalculationAddBed() {
        RoomsAddBedNum = 0;
        AddBedRoomsNum = 0;
        for (RoomInfor infor : orderPlaceBean.room_details_l) {
            // An empty string counts as no beds; any other value must parse as an integer.
            if (!infor.INFANTS.equals("") && Integer.parseInt(infor.INFANTS) != 0) {
                RoomsAddBedNum += Integer.parseInt(infor.INFANTS);
                AddBedRoomsNum++;
            }
        }
    }

    /**
     * The room price is multiplied by rooms and nights, and beds are added once each. With
     * average_price "300", 2 rooms, 3 nights and 1 bed at CHILD_PRICE_LOCAL "50", the total is
     * 1800 + 50 = 1850.0, shown as "￥1850.0".
     */
    private void CalculationTotalPrice(int room_num, int addBedNum) {

        int days = (int) DateTimeUtil.getTwoDayIntervalBy(checkOut, checkIn);
        totalPrice = Double.parseDouble(roomDetail.average_price) * room_num * days + addBedNum * (Double.parseDouble(roomDetail.CHILD_PRICE_LOCAL));
        // Formatting with Locale.US keeps a '.' decimal separator, which parseDouble needs; for
        // example 1234.5678 becomes "1234.57" and then 1234.57.
        totalPrice = Double.parseDouble(String.format(Locale.US, "%.2f", totalPrice));

        tv_total_price.setText("￥" + totalPrice);
    }

    /*
     * 支付方式选择
     */
    private void initPayTypePop() {
        // A choice only updates the popup's selected icon and the shown label.
        mPayPop = new PayPopupWindow(this);
        mPayPop.setOnItemClickListener(new PayPopupWindow.OnItemClickListener() {
            @Override
            public void setOnItemClick(View view) {

                switch (view.getId()) {
                    case R.id.ll_pay_ali:
                        mPayPop.setselectImg(0);
                        mPayPop.dismiss();
                        tv_pay_name.setText(R.string.order_pay_ali);
                        break;

                    case R.id.ll_pay_wechat:
                        mPayPop.setselectImg(1);
                        mPayPop.dismiss();
                        tv_pay_name.setText(R.string.order_pay_wechat);
                        break;
                }
            }
        });
    }

    /**
     * Code 200 shows the form, stores roomDetail and recomputes beds, price and bed options. Code
     * 204 shows the fail view with the server message on the retry text. Any other code shows the
     * fail view.
     */
    private RxStringCallback roomDetailCallBack = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            dismissViewLoad();
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int message_code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    String json = jsonObject.getString("data");

                    if (message_code == 200) {

                        rl_success.setVisibility(View.VISIBLE);
                        rl_fail.setVisibility(View.GONE);

                        // Parses the "data" string into RoomDetailBean; a malformed payload lands
                        // in the catch below.
                        roomDetail = new Gson().fromJson(json, new TypeToken<RoomDetailBean>() {
                        }.getType());

                        tv_room_cancel_detail.setText(roomDetail.cancel_infor.cancel_message);
                        if (roomDetail.cancel_infor.cancel_status == 0) {
                            tv_room_cancel.setTextColor(Color.parseColor("#FF7D1F"));
                        } else {
                            tv_room_cancel.setTextColor(Color.parseColor("#1E8CFF"));
                        }
                        tv_room_cancel.setText(roomDetail.cancel_infor.cancelTag);
                        // The header is replaced with the server's room name and breakfast,
                        // overriding the values taken from detailBean.
                        tv_room_type.setText(roomDetail.ROOM_NAME + " | " + roomDetail.breakfast);

                        // Runs after every reload, including date changes, so the total reflects
                        // the new prices and nights. Existing room bed choices are kept.
                        CalculationAddBed();
                        CalculationTotalPrice(RoomNum, RoomsAddBedNum);
                        initBedTypeList(roomDetail.NO_OF_EXTRA_BEDS);
                    } else if (message_code == 204) {
                        tv_order_fail.setText(message);

                        rl_success.setVisibility(View.GONE);
                        rl_fail.setVisibility(View.VISIBLE);

                    } else {

                        rl_success.setVisibility(View.GONE);
                        rl_fail.setVisibility(View.VISIBLE);
                    }


                } catch (Exception e) {
                    // A reply that cannot be read shows the fail view, as a network error does.
                    rl_success.setVisibility(View.GONE);
                    rl_fail.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onError(Object o, com.tamic.novate.Throwable e) {
            // A failed request shows the fail view, whose retry text repeats the request.
            dismissViewLoad();
            rl_success.setVisibility(View.GONE);
            rl_fail.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel(Object o, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * On code 200 the server's order_string is handed to PayTask.payV2. payV2 blocks until payment
     * ends, so it runs on a new thread, and the true argument asks the SDK to show its own loading
     * UI.
     */
    private RxStringCallback createOrderCallback = new RxStringCallback() {
        @Override
        public void onNext(Object tag, String response) {
            dismissViewLoad();
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int message_code = jsonObject.getInt("code");
                    if (message_code == 200) {
                        String orderInfo = jsonObject.getString("order_string");

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(OrderPlaceActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                // The result map travels in msg.obj to mHandler, which runs on the
                                // main thread and can start activities.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {

                        // Any non-200 code shows the server message and leaves the form open for
                        // another try.
                        showMessage(jsonObject.getString("message"));
                    }


                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged; the loading view has already
                    // been dismissed.
                    e.printStackTrace();

                }
            }
        }

        @Override
        public void onError(Object o, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            showMessage("请求超时");
        }

        @Override
        public void onCancel(Object o, com.tamic.novate.Throwable e) {

        }
    };

    /**
     * Created on the main thread during construction, so handleMessage runs on the main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // Success opens the result page, cancel and failure both open the order list,
                    // and every outcome finishes this screen.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(mContext, OrderPayResultActivity.class);
                        // The rebook flag is passed on to the result page.
                        intent.putExtra("isOneMore", isOneMore);
                        startActivity(intent);

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 该笔订单中途取消
                        showMessage("取消支付");
                        Intent intent = new Intent(mContext, OrderListActivity.class);
                        // The order list gets the rebook flag under the key isNeedGetList.
                        intent.putExtra("isNeedGetList", isOneMore);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        // 该笔订单支付失败
                        showMessage("支付失败");
                        Intent intent = new Intent(mContext, OrderListActivity.class);
                        intent.putExtra("isNeedGetList", isOneMore);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 接收日历页选择的入住、离店日期
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(DafultMessageEvent event) {
        // Only events tagged "CalendarActivity" are handled. The new dates update the labels and
        // trigger a room detail request, whose callback recomputes the price.
        switch (event.TAG) {
            case "CalendarActivity":
                try {

                    checkIn = event.checkin;
                    checkOut = event.checkout;
                    tv_check_in_date.setText(DateTimeUtil.strTostr2(checkIn));
                    tv_check_out_date.setText(DateTimeUtil.strTostr2(checkOut));
                    tv_total_night.setText(DateTimeUtil.getTwoDayIntervalBy(checkOut, checkIn) + "晚");

                    new apiPy(mContext).getRoomDetail(checkIn, checkOut, detailBean.HOTEL_CODE, detailBean.ROOM_PAX, detailBean.ROOM_CODE, detailBean.PRICE_CODE,
                            detailBean.CCHARGES_CODE, roomDetailCallBack);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pay results still queued are dropped, so mHandler does not start activities after this
        // screen is gone.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 on request code 1, the login started by the confirm button, reloads
        // the stored user; the user must tap confirm again to submit.
        switch (resultCode) {
            case  2:// 登录成功。
                if (requestCode == 1){
                    userBean = mApp.getBeanPrefernce("LOHAS.USERLOGIN");

                }
                break;
        }
    }
}
