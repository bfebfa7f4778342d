/*
 * Shows a hotel's price options in a RecyclerView, narrowed by three toggles for breakfast, free
 * cancellation and pay type. allData holds the full list; initList rebuilds the shown list shop
 * from it each time a toggle changes, and the adapter is refreshed afterwards. Tapping an option
 * opens OrderPlaceActivity or HotelWebViewActivity, chosen by the option's third_id. The toggle
 * state lives in three 0/1 flags that bindListner flips and setViewState resets to 0.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.activity.order.OrderPlaceActivity;
import com.dravano.lohas.activity.webview.HotelWebViewActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.BaseFragment;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.CommentIntentBean;

import java.util.ArrayList;

/**
 * The lint suppression is needed because the fragment has a constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class PriceFragment extends BaseFragment {
    /**
     * Full, unfiltered options; this class never changes it, so every filter pass starts from the
     * complete list.
     */
    private ArrayList<Comment> allData;
    private double rate;
    private String checkIn;
    private String checkOut;
    private String title;
    private RecyclerView lv_list;
    private BaseRecyclerAdapter<Comment> commonAdapter;
    private LinearLayout ll_breakfast;
    private LinearLayout ll_free_cancle;
    private LinearLayout ll_pay_type;
    private CheckBox cb_breakfast;
    private CheckBox cb_free_cancle;
    private CheckBox cb_pay_type;
    private TextView tv_breakfast;
    private TextView tv_free_cancle;
    private TextView tv_pay_type;
    /**
     * Filter flags: 1 means the matching toggle is on, 0 off; initList receives them as
     * parameters.
     */
    private int isSelectBreakfast = 0;
    private int isSelectFreecancle = 0;
    private int isSelectPaytype = 0;
    /**
     * Filtered copy shown by the adapter; it is cleared and refilled in place and never
     * reassigned, so the list given to the adapter in initRCY is the one changed before each
     * notifyDataSetChanged.
     */
    private ArrayList<Comment> shop = new ArrayList<>();
    /**
     * Passed unchanged to HotelWebViewActivity.
     */
    private ArrayList<Comment> Allsupplier = new ArrayList<>();

    public PriceFragment(ArrayList<Comment> allData, ArrayList<Comment> supplier, double rate,
                         String checkIn, String checkOut, String title) {
        this.allData = allData;
        this.rate = rate;
        this.checkIn = checkIn;
        this.checkOut = checkOut;
        this.title = title;
        Allsupplier = supplier;
    }

    @Override
    protected void initView() {
        lv_list = (RecyclerView) findView(R.id.lv_list);
        ll_breakfast = (LinearLayout) findView(R.id.ll_breakfast);
        ll_free_cancle = (LinearLayout) findView(R.id.ll_free_cancle);
        ll_pay_type = (LinearLayout) findView(R.id.ll_pay_type);
        cb_breakfast = (CheckBox) findView(R.id.cb_breakfast);
        cb_free_cancle = (CheckBox) findView(R.id.cb_free_cancle);
        cb_pay_type = (CheckBox) findView(R.id.cb_pay_type);
        tv_breakfast = (TextView) findView(R.id.tv_breakfast);
        tv_free_cancle = (TextView) findView(R.id.tv_free_cancle);
        tv_pay_type = (TextView) findView(R.id.tv_pay_type);

        LinearLayoutManager mlayoutManager = new LinearLayoutManager(context);
        mlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv_list.setLayoutManager(mlayoutManager);
        // Disabled so the list scrolls with its parent; setNestedScrolling can change this later.
        lv_list.setNestedScrollingEnabled(false);

        // shop must be filled before initRCY builds the adapter over it.
        initList(isSelectBreakfast, isSelectFreecancle, isSelectPaytype);
        initRCY();

        bindListner();

    }

    @Override
    protected void initData() {

    }

    /**
     * Copies allData into shop, then removes each row whose status is 0 for any filter that is on,
     * so active filters combine and a row stays only if it passes all of them. Example: with
     * breakfast and free cancellation on, a row with breakfast_status 1 and cancel_status 0 is
     * removed. A null allData leaves shop empty.
     */
    private void initList(int isSelectBreakfast, int isSelectFreecancle, int isSelectPaytype) {
        shop.clear();
        if (allData != null) {
            shop.addAll(allData);
            // The loop walks allData, not shop, so removals never touch the list being iterated; a
            // row already removed by an earlier filter just makes remove return false.
            for (Comment row : allData) {
                if (isSelectBreakfast == 1) {
                    if (row.breakfast_status == 0)
                        shop.remove(row);
                }
                if (isSelectFreecancle == 1) {
                    if (row.cancel_status == 0)
                        shop.remove(row);
                }
                if (isSelectPaytype == 1) {
                    if (row.pay_status == 0)
                        shop.remove(row);
                }
            }
        }


    }

    private void initRCY() {
        commonAdapter = new BaseRecyclerAdapter<Comment>(context, shop, R.layout.item_detail_all_price) {
            @Override
            public void convert(BaseRecyclerHolder holder, final Comment item, int position, boolean isScrolling) {
                holder.setText(R.id.tv_info, item.breakfast + "  " + item.cancelTag + "  " + item.name);
                holder.setImageByUrl(R.id.img, item.picture);
                holder.setText(R.id.tv_price, "¥" + item.average);
                holder.setText(R.id.tv_content, item.paymentType);

                final CommentIntentBean bean = new CommentIntentBean();
                bean.keyWord = title;
                // substring(5) drops the first five characters, e.g. a yyyy-MM-dd value keeps
                // MM-dd; a string shorter than five characters throws
                // StringIndexOutOfBoundsException.
                bean.checkIn = checkIn.substring(5);
                bean.checkOut = checkOut.substring(5);
                bean.url = item.third_url;
                bean.belong = item.title;

                // Each bound row gets a new listener capturing its own item and bean.
                holder.setViewClickLisenter(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //39 是自家的供应商ID
                        if (item.third_id.equals("39")) {
                            // This path gets the full check-in and check-out strings and the item
                            // itself; the web view path gets the shortened dates inside bean plus
                            // the supplier list.
                            Intent intent = new Intent(context, OrderPlaceActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("checkIn", checkIn);
                            intent.putExtra("checkOut", checkOut);
                            intent.putExtra("isOneMore", false);
                            intent.putExtra("detailBean", item);

                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, HotelWebViewActivity.class);
                            intent.putExtra("detailBean", bean);
                            intent.putExtra("supplierList", Allsupplier);
                            startActivity(intent);


                        }
                        // The transition is applied after either startActivity call.
                        getActivity().overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);

                    }
                });
            }
        };
        lv_list.setAdapter(commonAdapter);
    }

    /**
     * Each of the three rows toggles its checkbox, colours its label blue when on and grey when
     * off, sets the matching flag, then rebuilds shop and refreshes the adapter. The listeners sit
     * on the row layouts, and each reads its checkbox's current state to decide which way to flip.
     */
    private void bindListner() {
        ll_breakfast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_breakfast.isChecked()) {
                    cb_breakfast.setChecked(false);
                    tv_breakfast.setTextColor(Color.parseColor("#666666"));
                    isSelectBreakfast = 0;
                } else {
                    cb_breakfast.setChecked(true);
                    tv_breakfast.setTextColor(Color.parseColor("#56AAF8"));
                    isSelectBreakfast = 1;
                }
                initList(isSelectBreakfast, isSelectFreecancle, isSelectPaytype);

                if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
            }
        });
        ll_free_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_free_cancle.isChecked()) {
                    cb_free_cancle.setChecked(false);
                    tv_free_cancle.setTextColor(Color.parseColor("#666666"));
                    isSelectFreecancle = 0;
                } else {
                    cb_free_cancle.setChecked(true);
                    tv_free_cancle.setTextColor(Color.parseColor("#56AAF8"));
                    isSelectFreecancle = 1;
                }
                initList(isSelectBreakfast, isSelectFreecancle, isSelectPaytype);
                if (commonAdapter != null) commonAdapter.notifyDataSetChanged();

            }
        });
        ll_pay_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_pay_type.isChecked()) {
                    cb_pay_type.setChecked(false);
                    tv_pay_type.setTextColor(Color.parseColor("#666666"));
                    isSelectPaytype = 0;
                } else {
                    cb_pay_type.setChecked(true);
                    tv_pay_type.setTextColor(Color.parseColor("#56AAF8"));
                    isSelectPaytype = 1;
                }
                initList(isSelectBreakfast, isSelectFreecancle, isSelectPaytype);
                if (commonAdapter != null) commonAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * With this constructor allData, the dates and title stay null, and initList then leaves shop
     * empty.
     */
    public PriceFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_price;
    }

    /**
     * The null check allows a call before initView has found the list.
     */
    public void setNestedScrolling(boolean canScroll) {
        if (lv_list != null) {
            lv_list.setNestedScrollingEnabled(canScroll);
        }
    }

    /**
     * Checkboxes follow isRefresh, but the flags always return to 0 and the labels to grey, and
     * shop is rebuilt unfiltered. The null checks allow a call before initView.
     */
    public void setViewState(boolean isRefresh) {
        try {


            if (cb_breakfast != null) {
                cb_breakfast.setChecked(isRefresh);
            }
            if (cb_free_cancle != null) {
                cb_free_cancle.setChecked(isRefresh);
            }
            if (cb_pay_type != null) {
                cb_pay_type.setChecked(isRefresh);
            }
            if (tv_breakfast != null) {
                tv_breakfast.setTextColor(Color.parseColor("#666666"));
            }
            if (tv_free_cancle != null) {
                tv_free_cancle.setTextColor(Color.parseColor("#666666"));
            }
            if (tv_pay_type != null) {
                tv_pay_type.setTextColor(Color.parseColor("#666666"));
            }
            isSelectBreakfast = 0;
            isSelectFreecancle = 0;
            isSelectPaytype = 0;
            initList(isSelectBreakfast, isSelectFreecancle, isSelectPaytype);
            if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

    }
}
