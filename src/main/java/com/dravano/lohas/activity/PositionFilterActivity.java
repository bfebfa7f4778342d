/*
 * Shows location choices from a HotelFilterBean passed in the launching Intent under "detail".
 * Four radio buttons switch among categories, and tapping an entry reports it through EventBus
 * before the screen closes. One shared dataList backs a single CommonAdapter, and each category
 * listener refills that list in place and notifies the adapter, so the adapter is never rebuilt.
 * checkedTitle is shared by the listeners, the row renderer and the click handler, and it decides
 * which row title is drawn as checked. onCreate must run findView, bindListner and ensureUI in
 * that order, because the listeners read dataList, adapter and filterBean, which ensureUI creates.
 */
package com.dravano.lohas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.HotelFilterBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PositionFilterActivity extends baseActivity {

    private ArrayList<Comment> station, scenery;
    private ImageButton img_back;
    private RadioButton rb_station;
    private RadioButton rb_view;
    private RadioButton rb_trade;

    /**
     * Backing list handed to the adapter; it is cleared and refilled, never replaced, because the
     * adapter keeps this same list reference.
     */
    private ArrayList<Comment> dataList;
    private CommonAdapter adapter;
    private ListView lv_item;
    /**
     * Title of the tapped row; convert compares each row's title with it to choose the checked
     * state.
     */
    private String checkedTitle;
    private HotelFilterBean filterBean;
    private RadioButton rb_recomend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_filter);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        rb_station = (RadioButton) findViewById(R.id.rb_station);
        rb_view = (RadioButton) findViewById(R.id.rb_view);
        rb_trade = (RadioButton) findViewById(R.id.rb_trade);
        rb_recomend = (RadioButton) findViewById(R.id.rb_recomend);
        lv_item = (ListView) findViewById(R.id.lv_item);
        // Checked here, before bindListner attaches any listener, so no listener runs while
        // dataList and adapter are still null; initLV loads the matching position_hot entries
        // directly instead.
        rb_recomend.setChecked(true);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rb_recomend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A radio listener fires both for the button losing the check and for the one
                // gaining it; only the newly checked button rebuilds the list.
                if (isChecked) {
                    // Resets the remembered selection on a category change, so a title tapped
                    // under one category does not decide highlighting in the next.
                    checkedTitle = "";
                    dataList.clear();
                    if (filterBean.position_hot != null)
                        dataList.addAll(filterBean.position_hot);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        rb_station.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedTitle = "";
                    dataList.clear();
                    if (filterBean.position_station != null)
                        dataList.addAll(filterBean.position_station);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        rb_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedTitle = "";
                    dataList.clear();
                    if (filterBean.position_scenery != null)
                        dataList.addAll(filterBean.position_scenery);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        rb_trade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedTitle = "";
                    dataList.clear();
                    if (filterBean.position_trade != null)
                        dataList.addAll(filterBean.position_trade);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void ensureUI() {
        filterBean = (HotelFilterBean) getIntent().getSerializableExtra("detail");
        initLV();
    }

    private void initLV() {
        dataList = new ArrayList<>();
        // filterBean is null when the Intent carried no "detail" extra, and the list then starts
        // empty.
        if (filterBean != null && filterBean.position_hot != null) {
            dataList.addAll(filterBean.position_hot);
        }
        adapter = new CommonAdapter<Comment>(
                mContext, dataList, R.layout.item_position_filter) {
            @Override
            public void convert(ViewHolder holder, Comment item, int position) {
                holder.setText(R.id.tv_title, item.title);
                holder.setImageUrl(R.id.img_pic, item.picture);

                // Rows are recycled, so both branches set the check state explicitly; otherwise a
                // reused row could keep the checked look of an earlier title.
                if (checkedTitle != null && checkedTitle.equals(item.title)) {
                    holder.setViewCheck(R.id.tv_title, true);
                } else
                    holder.setViewCheck(R.id.tv_title, false);
            }
        };
        // Single choice mode makes the ListView record the tapped row, which the click handler
        // reads back through getCheckedItemPosition.
        lv_item.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_item.setAdapter(adapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single choice mode the tap updates the checked position before this listener
                // runs, so it names the same row as position.
                checkedTitle = dataList.get(lv_item.getCheckedItemPosition()).title;
                adapter.notifyDataSetChanged();
                // The event carries a sender tag, the chosen title and that entry's id. It goes to
                // subscribers of the default EventBus, and then the screen closes.
                DafultMessageEvent event = new DafultMessageEvent();
                event.TAG = "PositionFilterActivity";
                event.message = checkedTitle;
                event.belong = dataList.get(lv_item.getCheckedItemPosition()).id;
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }
}
