/*
 * Shows the detail screen for one flight offer handed over through the Intent: a title line, the
 * outbound leg, an optional return leg and a list of provider prices. onCreate binds the views,
 * wires the back button, then ensureUI reads the extras "detailBean", "isGoAndBack" and
 * "plane_level" into fields that the leg renderers and the price list adapter read afterwards.
 * Each leg is drawn from its info block when it has no transit entries; otherwise it is drawn from
 * its first transit entry, and every further transit entry is inflated as an extra row appended to
 * that leg's container. Tapping a price row opens WebViewActivity with a CommentIntentBean built
 * from the outbound leg and the tapped offer.
 */
package com.dravano.lohas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.activity.webview.WebViewActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.domain.PicketListBean;
import com.dravano.lohas.utils.DateTimeUtil;
import com.dravano.lohas.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaneDetailActivity extends baseActivity {


    /**
     * Backing list for the price adapter. ensureUI fills it once from bean.price_tid before
     * initXrv passes it to the adapter, so the rows shown are exactly the offers carried by the
     * detail bean.
     */
    private ArrayList<PicketListBean.PriceBean> third_provider_list = new ArrayList<>();

    private ImageButton img_back;
    private TextView tv_title;
    private RecyclerView rcy_supplier;
    private TextView tv_go_start_date;
    private TextView tv_go_arrive_date;
    private CircleImageView img_go_airlines_logo;
    private TextView tv_go_airlines_name;
    private TextView tv_go_start_air;
    private TextView tv_go_arrive_air;
    private TextView tv_go_start_time;
    private TextView tv_go_arrive_time;
    private LinearLayout ll_go;
    private LinearLayout ll_back;
    private TextView tv_back_start_date;
    private TextView tv_back_arrive_date;
    private CircleImageView img_back_airlines_logo;
    private TextView tv_back_airlines_name;
    private TextView tv_back_start_air;
    private TextView tv_back_arrive_air;
    private TextView tv_back_start_time;
    private TextView tv_back_arrive_time;

    private BaseRecyclerAdapter<PicketListBean.PriceBean> adapterSupplier;
    /**
     * The detail bean read from the Intent in ensureUI. The adapter's convert reads it again for
     * every row it binds, so it must be set before initXrv runs.
     */
    private PicketListBean.SimplePicketBean bean;
    private boolean isGoAndBack;
    /**
     * Cabin class label from the "plane_level" extra, printed unchanged on every price row.
     */
    private String picketevel_cn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_detail);
        // findView must run first, because bindListner and ensureUI both use the view fields it
        // assigns.
        findView();
        bindListner();
        ensureUI();
    }

    /**
     * 初始化视图
     */

    @Override
    public void findView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rcy_supplier = (RecyclerView) findViewById(R.id.rcy_supplier);
        ll_go = (LinearLayout) findViewById(R.id.ll_go);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        tv_go_start_date = (TextView) findViewById(R.id.tv_go_start_date);
        tv_go_arrive_date = (TextView) findViewById(R.id.tv_go_arrive_date);
        img_go_airlines_logo = (CircleImageView) findViewById(R.id.img_go_airlines_logo);
        tv_go_airlines_name = (TextView) findViewById(R.id.tv_go_airlines_name);
        tv_go_start_air = (TextView) findViewById(R.id.tv_go_start_air);
        tv_go_arrive_air = (TextView) findViewById(R.id.tv_go_arrive_air);
        tv_go_start_time = (TextView) findViewById(R.id.tv_go_start_time);
        tv_go_arrive_time = (TextView) findViewById(R.id.tv_go_arrive_time);

        tv_back_start_date = (TextView) findViewById(R.id.tv_back_start_date);
        tv_back_arrive_date = (TextView) findViewById(R.id.tv_back_arrive_date);
        img_back_airlines_logo = (CircleImageView) findViewById(R.id.img_back_airlines_logo);
        tv_back_airlines_name = (TextView) findViewById(R.id.tv_back_airlines_name);
        tv_back_start_air = (TextView) findViewById(R.id.tv_back_start_air);
        tv_back_arrive_air = (TextView) findViewById(R.id.tv_back_arrive_air);
        tv_back_start_time = (TextView) findViewById(R.id.tv_back_start_time);
        tv_back_arrive_time = (TextView) findViewById(R.id.tv_back_arrive_time);
    }

    /**
     * 绑定事件
     */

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
        try {
            // If "detailBean" is missing, bean is null and the next step throws. The catch below
            // then shows the message, and the title and list stay unset.
            bean = (PicketListBean.SimplePicketBean) getIntent().getSerializableExtra("detailBean");
            isGoAndBack = getIntent().getBooleanExtra("isGoAndBack", false);
            picketevel_cn = getIntent().getStringExtra("plane_level");

            third_provider_list.addAll(bean.price_tid);
            // Assumes startdate begins with a yyyy-MM-dd date. Characters 5 to 9 are the MM-dd
            // part, and the replace turns it into MM.dd for the title.
            String startdate = bean.trip.info.startdate.substring(5, 10);
            startdate = startdate.replace("-", ".");
            // One-way title format: "MM.dd", two spaces, then "start city - arrive city".
            String title = startdate + "  " + bean.trip.info.startcity + " - " + bean.trip.info.arrivecity;
            // For a round trip with a return leg the title shows both dates: the outbound and the return departure.
            if (isGoAndBack && bean.back != null) {
                String backDate = bean.back.info.startdate.substring(5, 10);
                backDate = backDate.replace("-", ".");
                title = startdate + " - " + backDate + "  " + bean.trip.info.startcity + " - " + bean.trip.info.arrivecity;
            }
            tv_title.setText(title);
            initPLaneDetailView(bean.trip);
            // The return container appears only when the round-trip flag is set and a return leg
            // exists; otherwise it is set to GONE so its static rows stay hidden.
            if (isGoAndBack && bean.back != null) {
                initPLaneBackDetailView(bean.back);
                ll_back.setVisibility(View.VISIBLE);
            }else {
                ll_back.setVisibility(View.GONE);
            }
            // Runs last, so any earlier exception leaves the list without an adapter.
            initXrv();
        } catch (Exception e) {
            // A malformed extra ends setup at the failing step, for example a date string shorter
            // than ten characters throwing StringIndexOutOfBoundsException. Steps already applied
            // remain on screen.
            showMessage("出现异常，请稍候再试");
        }
    }

    /**
     * 初始化列表
     */

    private void initXrv() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy_supplier.setLayoutManager(manager);
        // convert runs each time a row is bound. It fills the level label, a yen-prefixed price
        // and the offer logo, then attaches a click target for that offer.
        adapterSupplier = new BaseRecyclerAdapter<PicketListBean.PriceBean>(mContext, third_provider_list, R.layout.item_plane_detail_price) {
            @Override
            public void convert(BaseRecyclerHolder holder, final PicketListBean.PriceBean offer, final int position, boolean isScrolling) {
                holder.setText(R.id.tv_plane_level, picketevel_cn);
                holder.setText(R.id.tv_third_price, "￥" + offer.price);
                holder.setImageByUrl1(R.id.img_logo, offer.logo);
                // Rebuilt on every bind from the outbound leg's info block, even when that leg has
                // transit entries. Only url and belong differ between offers.
                final CommentIntentBean commentIntentBean = new CommentIntentBean();
                // Reads the first element of info.flightNumber, so that list must not be empty
                // when a row is bound.
                commentIntentBean.keyWord = bean.trip.info.airlineName + bean.trip.info.flightNumber.get(0);
                commentIntentBean.checkIn = bean.trip.info.startcity;
                commentIntentBean.checkOut = bean.trip.info.arrivecity;
                commentIntentBean.url = offer.listURL;
                commentIntentBean.belong = offer.provider;

                // The listener is created anew on each bind, so it captures the CommentIntentBean
                // built for the offer at this position.
                holder.setViewClickLisenter(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("detailBean", commentIntentBean);
                        startActivity(intent);
                        // Called straight after startActivity so the custom enter and exit
                        // animations apply to this transition.
                        overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);
                    }
                });
            }
        };
        rcy_supplier.setAdapter(adapterSupplier);
    }

    /**
     * 初始化机票去程列表项
     */
    private void initPLaneDetailView(PicketListBean.TripBean trip) {
        // Any exception in this method is swallowed. Views set before the failure keep their new
        // values, and the rest keep their layout defaults.
        try {
            if (trip.transit == null || trip.transit.size() == 0) {//no经停
                // Date display: the first 10 characters are parsed as yyyy-MM-dd and reformatted
                // as yyyy年MM月dd日. Then substring(5, 10) keeps "MM月dd": indices 0 to 3 are the
                // year, 4 is 年, 5 and 6 are the month, 7 is 月, and 8 and 9 are the day, so the
                // trailing 日 at index 10 is dropped.
                tv_go_start_date.setText(DateTimeUtil.anyStrToStr(trip.info.startdate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));
                tv_go_arrive_date.setText(DateTimeUtil.anyStrToStr(trip.info.arrivedate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));

                Picasso.with(mContext).load(trip.info.logo)
                        .fit().centerCrop().into(img_go_airlines_logo);
                // info.flightNumber is a list read at index 0, while transit entries append their
                // flightNumber field as it is.
                tv_go_airlines_name.setText(trip.info.airlineName + trip.info.flightNumber.get(0));
                tv_go_start_air.setText(trip.info.departureAirportInfo);
                tv_go_arrive_air.setText(trip.info.arrivalAirportInfo);
                // Characters 11 to 15 are the HH:mm part, which assumes the date string continues
                // as "yyyy-MM-dd HH:mm" with a single separator at index 10.
                tv_go_start_time.setText(trip.info.startdate.substring(11, 16));
                tv_go_arrive_time.setText(trip.info.arrivedate.substring(11, 16));
            } else {
                // With transit entries, the fixed header rows show transit entry 0 instead of the
                // info block.
                tv_go_start_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(0).startdate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));
                tv_go_arrive_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(0).arrivedate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));

                Picasso.with(mContext).load(trip.transit.get(0).logo)
                        .fit().centerCrop().into(img_go_airlines_logo);
                tv_go_airlines_name.setText(trip.transit.get(0).airlineName + trip.transit.get(0).flightNumber);
                tv_go_start_air.setText(trip.transit.get(0).departureAirportInfo);
                tv_go_arrive_air.setText(trip.transit.get(0).arrivalAirportInfo);
                tv_go_start_time.setText(trip.transit.get(0).startdate.substring(11, 16));
                tv_go_arrive_time.setText(trip.transit.get(0).arrivedate.substring(11, 16));

                // Starts at 1 because entry 0 already fills the fixed rows. A trip with three
                // transit entries therefore adds two inflated rows.
                for (int i = 1; i < trip.transit.size(); i++) {
                    View inflate = View.inflate(mContext, R.layout.item_plane_detail_transt, null);
                    TextView tv_transfer_city_time = (TextView) inflate.findViewById(R.id.tv_transfer_city_time);
                    TextView tv_start_date = (TextView) inflate.findViewById(R.id.tv_start_date);
                    CircleImageView img_airlines_logo = (CircleImageView) inflate.findViewById(R.id.img_airlines_logo);
                    TextView tv_air_name = (TextView) inflate.findViewById(R.id.tv_air_name);
                    TextView tv_arrive_date = (TextView) inflate.findViewById(R.id.tv_arrive_date);
                    TextView tv_start_air = (TextView) inflate.findViewById(R.id.tv_start_air);
                    TextView tv_start_time = (TextView) inflate.findViewById(R.id.tv_start_time);
                    TextView tv_arrive_time = (TextView) inflate.findViewById(R.id.tv_arrive_time);
                    TextView tv_arrive_air = (TextView) inflate.findViewById(R.id.tv_arrive_air);

                    // Label for a stop: 经停 followed by this segment's start city and its
                    // transit_time, joined without separators.
                    tv_transfer_city_time.setText("经停" + trip.transit.get(i).startcity + trip.transit.get(i).transit_time);
                    tv_start_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(i).startdate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));
                    tv_arrive_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(i).arrivedate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));

                    Picasso.with(mContext).load(trip.transit.get(i).logo)
                            .fit().centerCrop().into(img_airlines_logo);
                    tv_air_name.setText(trip.transit.get(i).airlineName + trip.transit.get(i).flightNumber);
                    tv_start_air.setText(trip.transit.get(i).departureAirportInfo);
                    tv_arrive_air.setText(trip.transit.get(i).arrivalAirportInfo);
                    tv_start_time.setText(trip.transit.get(i).startdate.substring(11, 16));
                    tv_arrive_time.setText(trip.transit.get(i).arrivedate.substring(11, 16));
                    // Appended after the container's existing children; the method never removes
                    // earlier additions.
                    ll_go.addView(inflate);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 初始化机票返程列表项
     */
    private void initPLaneBackDetailView(PicketListBean.TripBean trip) {
        // Same rendering as initPLaneDetailView, but it writes into the tv_back_* views and
        // appends further segments to ll_back. Exceptions are swallowed the same way.
        try {
            if (trip.transit == null || trip.transit.size() == 0) {//no经停
                tv_back_start_date.setText(DateTimeUtil.anyStrToStr(trip.info.startdate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));
                tv_back_arrive_date.setText(DateTimeUtil.anyStrToStr(trip.info.arrivedate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));

                Picasso.with(mContext).load(trip.info.logo)
                        .fit().centerCrop().into(img_back_airlines_logo);
                tv_back_airlines_name.setText(trip.info.airlineName + trip.info.flightNumber.get(0));
                tv_back_start_air.setText(trip.info.departureAirportInfo);
                tv_back_arrive_air.setText(trip.info.arrivalAirportInfo);
                tv_back_start_time.setText(trip.info.startdate.substring(11, 16));
                tv_back_arrive_time.setText(trip.info.arrivedate.substring(11, 16));
            } else {
                // As on the outbound side, a leg with stops fills the fixed return rows from
                // transit entry 0.
                tv_back_start_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(0).startdate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));
                tv_back_arrive_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(0).arrivedate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));

                Picasso.with(mContext).load(trip.transit.get(0).logo)
                        .fit().centerCrop().into(img_back_airlines_logo);
                tv_back_airlines_name.setText(trip.transit.get(0).airlineName + trip.transit.get(0).flightNumber);
                tv_back_start_air.setText(trip.transit.get(0).departureAirportInfo);
                tv_back_arrive_air.setText(trip.transit.get(0).arrivalAirportInfo);
                tv_back_start_time.setText(trip.transit.get(0).startdate.substring(11, 16));
                tv_back_arrive_time.setText(trip.transit.get(0).arrivedate.substring(11, 16));

                // Transit entries from index 1 onward become extra rows under the return
                // container.
                for (int i = 1; i < trip.transit.size(); i++) {
                    View inflate = View.inflate(mContext, R.layout.item_plane_detail_transt, null);
                    TextView tv_transfer_city_time = (TextView) inflate.findViewById(R.id.tv_transfer_city_time);
                    TextView tv_start_date = (TextView) inflate.findViewById(R.id.tv_start_date);
                    CircleImageView img_airlines_logo = (CircleImageView) inflate.findViewById(R.id.img_airlines_logo);
                    TextView tv_air_name = (TextView) inflate.findViewById(R.id.tv_air_name);
                    TextView tv_arrive_date = (TextView) inflate.findViewById(R.id.tv_arrive_date);
                    TextView tv_start_air = (TextView) inflate.findViewById(R.id.tv_start_air);
                    TextView tv_start_time = (TextView) inflate.findViewById(R.id.tv_start_time);
                    TextView tv_arrive_time = (TextView) inflate.findViewById(R.id.tv_arrive_time);
                    TextView tv_arrive_air = (TextView) inflate.findViewById(R.id.tv_arrive_air);

                    tv_transfer_city_time.setText("经停" + trip.transit.get(i).startcity + trip.transit.get(i).transit_time);
                    tv_start_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(i).startdate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));
                    tv_arrive_date.setText(DateTimeUtil.anyStrToStr(trip.transit.get(i).arrivedate.substring(0, 10), "yyyy-MM-dd", "yyyy年MM月dd日").substring(5, 10));

                    Picasso.with(mContext).load(trip.transit.get(i).logo)
                            .fit().centerCrop().into(img_airlines_logo);
                    tv_air_name.setText(trip.transit.get(i).airlineName + trip.transit.get(i).flightNumber);
                    tv_start_air.setText(trip.transit.get(i).departureAirportInfo);
                    tv_arrive_air.setText(trip.transit.get(i).arrivalAirportInfo);
                    tv_start_time.setText(trip.transit.get(i).startdate.substring(11, 16));
                    tv_arrive_time.setText(trip.transit.get(i).arrivedate.substring(11, 16));
                    // Each extra return segment is added below the fixed return rows inside
                    // ll_back.
                    ll_back.addView(inflate);
                }
            }
        } catch (Exception e) {
        }
    }
}
