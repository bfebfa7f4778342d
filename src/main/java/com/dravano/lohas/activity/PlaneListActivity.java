/*
 * Shows the flights found for a search passed in through the "detail" intent extra, with check
 * boxes that narrow the list to nonstop or one-transfer results. onCreate binds the views and
 * listeners, then ensureUI builds the title, sends one of three search requests and creates the
 * adapter. pickelistCallBack keeps the full response in picketListBean and refills flight_list,
 * the list the adapter draws from, through initList using the current check box states.
 * International round-trip searches are asked again on a timer by getBroadPlaneData. Each row
 * shows the outbound leg and, for round trips, the return leg, and a tap opens
 * PlaneDetailActivity.
 */
package com.dravano.lohas.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.adapter.SwitchRecylerAdapter;
import com.dravano.lohas.base.apiPicket;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.PicketIntentBean;
import com.dravano.lohas.domain.PicketListBean;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.utils.ImageUtils;
import com.dravano.lohas.utils.PhotoUtil;
import com.tamic.novate.callback.RxResultCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class PlaneListActivity extends baseActivity {


    private TextView tv_title;
    private CheckBox cb_no_stop, cb_one_transit;
    private SwipeMenuRecyclerView rv_swipe;
    private Button btn_main;
    private ImageButton img_back;
    /**
     * Copied from the PicketIntentBean extra in ensureUI and reused by every later request,
     * including the delayed ones in getBroadPlaneData.
     */
    private String startcity_name, startcity_code, arrivecity_name, arrivecity_code, startdate, backdate, picketevel_cn, picketevel_foreign;
    private boolean isGoAndBack, isInternational;
    private LinearLayout ll_foot;
    private SwitchRecylerAdapter switchAdapter;
    /**
     * Last response that came back with status 200 and a non-null entity. The filters always
     * rebuild from its flightlist, so unchecking a box restores the full result without a new
     * request.
     */
    private PicketListBean picketListBean;
    /**
     * Backing list handed to the adapter in initXrv. It is cleared and refilled in place rather
     * than replaced, because the adapter keeps this same instance.
     */
    private ArrayList<PicketListBean.SimplePicketBean> flight_list = new ArrayList<>();
    private PicketIntentBean detailBean;
    /**
     * Passed to BroadGoBack and BroadOneTrip. It starts at "0" and is set to "1" once the first
     * 200 answer to an international round trip arrives, so the follow-up request carries "1" and
     * schedules no further one.
     */
    private String flag = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_list);
        // Views must be bound before bindListner and ensureUI touch them.
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        cb_no_stop = (CheckBox) findViewById(R.id.cb_no_stop);
        cb_one_transit = (CheckBox) findViewById(R.id.cb_one_transit);
        rv_swipe = (SwipeMenuRecyclerView) findViewById(R.id.rv_swipe);
        btn_main = (Button) findViewById(R.id.btn_main);
        ll_foot = (LinearLayout) findViewById(R.id.ll_foot);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same teardown as onBackPressed, so the stored screenshot path does not outlive
                // this screen.
                mApp.path_plane=null;
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });
        cb_no_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other box fires its own listener, which refills the full
                    // list. The clear on the next line discards that refill before this filter is
                    // applied.
                    cb_one_transit.setChecked(false);
                    flight_list.clear();
                    // Only nonstop results are kept; see initList for how each trip type is
                    // tested.
                    initList(true, false);
                } else {
                    flight_list.clear();
                    // A null bean, before any response, leaves the list empty.
                    if(picketListBean!=null&&picketListBean.flightlist!=null){
                        flight_list.addAll(picketListBean.flightlist);
                    }
                }
                // switchAdapter already exists here, because ensureUI calls initXrv during
                // onCreate.
                switchAdapter.notifyDataSetChanged();
            }
        });
        cb_one_transit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Mirrors the nonstop listener: the other box is unchecked first so its full
                    // refill is wiped by the clear below.
                    cb_no_stop.setChecked(false);
                    flight_list.clear();
                    initList(false, true);
                } else {
                    flight_list.clear();
                    if(picketListBean!=null&&picketListBean.flightlist!=null){
                        flight_list.addAll(picketListBean.flightlist);
                    }
                }
                switchAdapter.notifyDataSetChanged();
            }
        });
        btn_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, HomeActivity.class);
                // The screenshot path is stored on mApp for HomeActivity. Leaving this screen by
                // back clears it again.
                Bitmap mBitmap = PhotoUtil.takeScreenShot(PlaneListActivity.this);
                // The screenshot is compressed and its path saved before HomeActivity starts, so
                // it is already set when that screen reads it.
                mApp.path_plane = ImageUtils.compressImage(mBitmap, "lhshot_plane", 1000);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

    }


    @Override
    public void ensureUI() {
        // The loader stays up until the callback dismisses it on 200, 404, error or cancel.
        showViewLoad();
        // If the extra is missing or a date is shorter than ten characters, the exception is
        // caught and printed. The title stays unset, but the request below is still sent with
        // whatever fields were assigned before the failure.
        try{
            detailBean= (PicketIntentBean) getIntent().getSerializableExtra("detail");
            startcity_name =detailBean.startcity_name;
            arrivecity_name =detailBean.arrivecity_name;
            startcity_code = detailBean.startcity_code;
            arrivecity_code = detailBean.arrivecity_code;
            startdate =  detailBean.startdate;
            backdate = detailBean.backdate;
            picketevel_cn =  detailBean.picketevel_cn;
            picketevel_foreign = detailBean.picketevel_foreign;
            isGoAndBack = detailBean.isGoAndBack;
            isInternational =  detailBean.isInternational;

            String titleString;
            if (isGoAndBack) {
                // Characters 5 to 9 of a "yyyy-MM-dd" date give "MM-dd", shown as "MM.dd".
                String goDate=startdate.substring(5,10).replace("-",".");
                String backDate=backdate.substring(5,10).replace("-",".");
                titleString=goDate+" - "+backDate+"  "+startcity_name + " - " + arrivecity_name;
            } else {
                String goDate=startdate.substring(5,10).replace("-",".");
                titleString=goDate+"  "+startcity_name + " - " + arrivecity_name;
            }
            tv_title.setText(titleString);
        }catch (Exception e){
            e.printStackTrace();
        }


        // International round trips use BroadGoBack with both dates and the flag, and
        // international one-way trips use BroadOneTrip. Every domestic search, round trip
        // included, goes through OneTrip with only the start date and the domestic cabin level.
        if (isGoAndBack && isInternational) {
            new apiPicket(mContext).BroadGoBack(startcity_code, arrivecity_code, startdate, backdate, picketevel_foreign, flag, pickelistCallBack);
        } else if (!isGoAndBack && isInternational) {
            new apiPicket(mContext).BroadOneTrip(startcity_code, arrivecity_code, startdate, picketevel_foreign, flag, pickelistCallBack);
        } else {
            new apiPicket(mContext).OneTrip(startcity_code, arrivecity_code, startdate, picketevel_cn, pickelistCallBack);
        }

        // The adapter is created right after the request is sent, so the list exists while the
        // answer is pending. onNext only builds it if it is still null.
        initXrv();


    }


    private RxResultCallback<PicketListBean> pickelistCallBack = new RxResultCallback<PicketListBean>() {

        @Override

        public void onNext(Object tag, int statusCode, String message, PicketListBean entity) {
            // On success the full result replaces picketListBean, and flight_list is rebuilt with
            // whatever filter is checked, so a refresh keeps the user's choice.
            if (entity != null && statusCode == 200) {
                dismissViewLoad();
                picketListBean = entity;
                flight_list.clear();
                initList(cb_no_stop.isChecked(), cb_one_transit.isChecked());
                if (switchAdapter == null) {
                    initXrv();
                } else {
                    switchAdapter.notifyDataSetChanged();
                }
                ll_foot.setVisibility(View.VISIBLE);
                // For an international round trip with flag "0", this schedules the single
                // follow-up request. Otherwise it does nothing.
                getBroadPlaneData(statusCode);

            } else if (statusCode == 300) {
                // Status 300 keeps the loader shown and, for international round trips, triggers
                // another request after six seconds. This repeats for as long as 300 keeps coming
                // back.
                getBroadPlaneData(statusCode);
            } else if (statusCode == 404) {
                dismissViewLoad();
                showMessage("暂无航班信息");
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            showMessage("请求超时，请稍后重试");

        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            dismissViewLoad();
            showMessage("请求超时，请稍后重试");
        }
    };

    // 国际往返：返回300时6秒后重新请求；首次返回200后5秒再请求一次（flag置为1）
    private void getBroadPlaneData(int statusCode) {

        // Both branches sleep on a plain background thread and then resend BroadGoBack with the
        // same fields and the current flag, reusing pickelistCallBack.
        if (isInternational && isGoAndBack && statusCode == 300) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(6000);
                        // A list the user has left asks no more.
                        if (isFinishing()) {
                            return;
                        }
                        System.out.println("---------->6秒以后再次请求，减轻服务器负担");
                        new apiPicket(mContext).BroadGoBack(startcity_code, arrivecity_code, startdate, backdate, picketevel_foreign, flag,pickelistCallBack);


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (isInternational && isGoAndBack && statusCode == 200 && flag.equals("0")) {
            // The flag changes before the thread starts, so the delayed request already carries
            // "1". Its own 200 answer then fails the flag check and stops the chain.
            flag = "1";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        // A list the user has left asks no more.
                        if (isFinishing()) {
                            return;
                        }
                        System.out.println("---------->5秒以后再次请求，减轻服务器负担");
                        new apiPicket(mContext).BroadGoBack(startcity_code, arrivecity_code, startdate, backdate, picketevel_foreign, flag,pickelistCallBack);


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void initXrv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_swipe.setLayoutManager(linearLayoutManager);

        // Two item layouts and the round-trip switch are handed to the adapter. convert fills both
        // legs when isGoAndBack is set.
        switchAdapter = new SwitchRecylerAdapter<PicketListBean.SimplePicketBean>(mContext, rv_swipe, flight_list, R.layout.item_planelist_1, R.layout.item_planelist_2, true, isGoAndBack) {
            @Override
            public void convert(BaseRecyclerHolder holder, PicketListBean.SimplePicketBean item, int position, int type) {
                try {
                    // Characters 10 to 15 of a "yyyy-MM-dd HH:mm" timestamp are the time part
                    // after the date.
                    holder.setText(R.id.tv_startdate, item.trip.info.startdate.substring(10, 16));
                    holder.setText(R.id.tv_arrivedate, item.trip.info.arrivedate.substring(10, 16));
                    holder.setText(R.id.tv_start_air, item.trip.info.departureAirportInfo);
                    holder.setText(R.id.tv_arrive_air, item.trip.info.arrivalAirportInfo);
                    holder.setImageByUrl(R.id.img_logo, item.trip.info.logo);
                    // The transfer count is the number of flight numbers minus one. For example,
                    // three numbers show "2次转机", and a single number shows the nonstop label.
                    if (item.trip.info.flightNumber != null && item.trip.info.flightNumber.size() > 0) {
                        holder.setText(R.id.tv_airline_name, item.trip.info.airlineName + " " + item.trip.info.flightNumber.get(0));
                        if (item.trip.info.flightNumber.size() - 1 != 0) {
                            holder.setText(R.id.tv_transfer_num, (item.trip.info.flightNumber.size() - 1) + "次转机");
                        } else {
                            holder.setText(R.id.tv_transfer_num, "直飞");
                        }

                    }
                    if (item.price_tid != null && item.price_tid.size() > 0) {
                        // Only the first entry of price_tid is shown, with its provider.
                        holder.setText(R.id.tv_third_price, "￥" + item.price_tid.get(0).price);
                        holder.setText(R.id.tv_third_name, item.price_tid.get(0).provider);
                    }
                    // The day difference between the arrival and departure dates. Zero hides the
                    // badge, and any other value is shown as "+N" next to the arrival time.
                    long date_margin = DateTimeUtil.getTwoDayIntervalBy(item.trip.info.arrivedate.substring(0, 10), item.trip.info.startdate.substring(0, 10));
                    if (date_margin == 0) {
                        holder.setViewsVisable1(R.id.tv_arrivedate_tor, false);
                    } else {
                        holder.setViewsVisable1(R.id.tv_arrivedate_tor, true);
                        holder.setText(R.id.tv_arrivedate_tor, ("+" + date_margin));
                    }

                    // picketListBean is always set by the time rows are bound, because flight_list
                    // stays empty until a response fills it.
                    double forward = picketListBean.dcitytimezone;
                    double backward = picketListBean.acitytimezone;
                    // The outbound leg uses departure zone minus arrival zone. The return leg
                    // uses the opposite sign, since it flies the other way.
                    double time_margin = forward - backward;
                    holder.setText(R.id.tv_transfer_time, getCorrectTime(item.trip,time_margin));

                    if (isGoAndBack) {
                        if (item.back != null) {
                            holder.setText(R.id.tv_back_startdate, item.back.info.startdate.substring(10, 16));
                            holder.setText(R.id.tv_back_arrivedate, item.back.info.arrivedate.substring(10, 16));
                            holder.setText(R.id.tv_back_start_air, item.back.info.departureAirportInfo);
                            holder.setText(R.id.tv_back_arrive_air, item.back.info.arrivalAirportInfo);
                            holder.setImageByUrl(R.id.img_back_logo, item.back.info.logo);
                            if (item.back.info.flightNumber != null && item.back.info.flightNumber.size() > 0) {
                                holder.setText(R.id.tv_back_airline_name, item.back.info.airlineName + " " + item.back.info.flightNumber.get(0));
                                if ((item.back.info.flightNumber.size() - 1) != 0) {
                                    holder.setText(R.id.tv_back_transfer_num, (item.back.info.flightNumber.size() - 1) + "次转机");
                                } else {
                                    holder.setText(R.id.tv_back_transfer_num, "直飞");
                                }
                            }
                            // The sign is reversed for the return leg, as described above.
                            double back_margin=backward - forward;
                            holder.setText(R.id.tv_back_transfer_time, getCorrectTime(item.back,back_margin));

                            // Same next-day badge logic as the outbound leg, applied to the return
                            // dates.
                            long date_margin_back = DateTimeUtil.getTwoDayIntervalBy(item.back.info.arrivedate.substring(0, 10), item.back.info.startdate.substring(0, 10));
                            if (date_margin_back == 0) {
                                holder.setViewsVisable1(R.id.tv_back_arrivedate_tor, false);
                            } else {
                                holder.setViewsVisable1(R.id.tv_back_arrivedate_tor, true);
                                holder.setText(R.id.tv_back_arrivedate_tor, ("+" + date_margin_back));
                            }
                        }
                    }
                    // Each tap passes the whole row item, the round-trip switch and the domestic
                    // cabin level to PlaneDetailActivity, whatever the search type.
                    holder.setViewClickLisenter(R.id.main, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mIntent = new Intent(mContext, PlaneDetailActivity.class);
                            mIntent.putExtra("detailBean", item);
                            mIntent.putExtra("isGoAndBack", isGoAndBack);
                            mIntent.putExtra("plane_level", picketevel_cn);
                            startActivity(mIntent);

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            // 将形如"XhYm"的飞行时长加上时区差（小时），转换为"XhYm"
            private String getCorrectTime( PicketListBean.TripBean item, double time_margin) {
                String covertime;
                // block_time is parsed as hours before "h" and minutes between "h" and the last
                // character. The time zone difference in hours is added as minutes, and the total
                // is split back into hours and minutes. For example, "2h30m" with a margin of 1.0
                // gives 150 + 60 = 210 minutes, returned as "3h30m". A fractional margin is
                // truncated after multiplying, so 5.5 adds 330 minutes.
                String block_time_h = item.info.block_time.substring(0, item.info.block_time.indexOf("h"));
                String block_time_min = item.info.block_time.substring(item.info.block_time.indexOf("h") + 1, item.info.block_time.length() - 1);
             int trans_time=(Integer.parseInt(block_time_h)* 60 + Integer.parseInt(block_time_min)+(int)(time_margin*60));
                int trans_time_h = trans_time/ 60;
                int trans_time_min = trans_time % 60;
                covertime = trans_time_h + "h" + trans_time_min + "m";
                return covertime;
            }

            @Override
            public void setAnimation(final View viewToAnimate, final int position) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv_swipe.getLayoutManager();
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();

                if (lastItem > firstItem) {


                }
            }
        };
        rv_swipe.setAdapter(switchAdapter);


    }

    @Override
    public void onBackPressed() {
        // Clears the screenshot path and fades out, matching the back button in the title bar.
        super.onBackPressed();
        mApp.path_plane=null;
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Appends to flight_list without clearing it, so every caller clears the list first. When
     * picketListBean or its flightlist is null, the exception is swallowed and the list stays as
     * it was.
     */
    private void initList(boolean isnonstop, boolean isOneTransit) {
        try {
            if (isnonstop) {//仅看直飞
                if (picketListBean != null && !isGoAndBack) {//直飞航班
                    for (PicketListBean.SimplePicketBean item : picketListBean.flightlist) {
                        // A one-way nonstop flight has exactly one flight number.
                        if (item.trip.info.flightNumber != null && item.trip.info.flightNumber.size() == 1) {
                            flight_list.add(item);
                        }
                    }
                } else if(picketListBean != null && isGoAndBack){//往返直飞
                    for (PicketListBean.SimplePicketBean item : picketListBean.flightlist) {
                        // A round-trip nonstop result is recognised by exactly two entries in its
                        // flight list.
                        if (item.flight != null && (item.flight.size() == 2)) {
                            flight_list.add(item);
                        }
                    }
                }
            } else if (isOneTransit) {//仅看经停
                if (picketListBean != null && !isGoAndBack) {//经停航班
                    for (PicketListBean.SimplePicketBean item : picketListBean.flightlist) {
                        // A one-way transfer result has exactly two flight numbers, which means
                        // one stop.
                        if (item.trip.info.flightNumber != null && item.trip.info.flightNumber.size() == 2) {
                            flight_list.add(item);
                        }
                    }
                } else if (picketListBean != null && isGoAndBack) {//往返联程
                    for (PicketListBean.SimplePicketBean item : picketListBean.flightlist) {
                        // This keeps round trips with at most two flight numbers on each leg, so
                        // nonstop legs pass as well. An item without a return leg is skipped.
                        if (item.trip.info.flightNumber != null && item.trip.info.flightNumber.size() <= 2 && item.back != null && item.back.info.flightNumber != null && item.back.info.flightNumber.size() <= 2) {
                            flight_list.add(item);
                        }
                    }
                }
            } else {
                // With no filter checked, the whole result is shown unchanged.
                flight_list.addAll(picketListBean.flightlist);
            }

        } catch (Exception e) {

        }


    }


}
