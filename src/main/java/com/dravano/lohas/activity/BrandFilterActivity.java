/*
 * Two-pane brand picker. It reads a HotelFilterBean from the "detail" intent extra, lists its
 * brand groups on the left, and shows the chosen group's items with checkboxes on the right. Taps
 * on the right toggle entries in two parallel comma-terminated strings, one of ids and one of
 * titles. Switching to another group or pressing clear empties both strings. Confirm posts them in
 * a DafultMessageEvent tagged "BrandFilterActivity" on the default EventBus and closes; back
 * closes without posting.
 */
package com.dravano.lohas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.BrandBean;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.HotelFilterBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BrandFilterActivity extends baseActivity {

    private ImageButton img_back;//返回
    private ListView lv_brand;//品牌列表
    private ListView lv_item;//品牌列表项
    private TextView tv_clear;
    private TextView tv_confirm;
    private CommonAdapter rightAdapter;//右侧列表
    private CommonAdapter leftAdapter;
    /**
     * Index into brandList of the highlighted group; it starts at 0 to match initRightLV, which
     * fills the right pane from group 0.
     */
    private int leftSelectItemPosition = 0;//左侧tab选中某一项
    /**
     * Each id is followed by a comma, e.g. "3,7,"; an empty string means nothing is picked.
     */
    private String rightSelectItemIds = "";//右侧某一项选中
    /**
     * Titles kept in the same order and format as the ids, e.g. "A,B,".
     */
    private String rightSelectItemName = "";//右侧某一项选中
    private HotelFilterBean filterBean;
    public ArrayList<BrandBean> brandList;
    /**
     * Backing list of rightAdapter, refilled in place on group change so the adapter keeps seeing
     * the same list object.
     */
    private ArrayList<Comment> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_filter);
        // findView must run before bindListner, since the listeners are attached to the views it
        // looks up.
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        img_back = (ImageButton)findViewById(R.id.img_back);
        lv_brand = (ListView)findViewById(R.id.lv_brand);
        lv_item = (ListView)findViewById(R.id.lv_item);
        tv_clear = (TextView)findViewById(R.id.tv_clear);
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightSelectItemIds = "";
                rightSelectItemName = "";
                // rightAdapter stays null when the filter has no brands, because initLeftLV
                // returns before building either adapter.
                if(rightAdapter != null){
                    rightAdapter.notifyDataSetChanged();
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DafultMessageEvent event = new DafultMessageEvent();
                event.TAG = "BrandFilterActivity";
                event.brand_ids = rightSelectItemIds;
                event.message = rightSelectItemName;
                // Posted even with nothing picked, in which case brand_ids and message are empty
                // strings.
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }

    @Override
    public void ensureUI() {
        filterBean = (HotelFilterBean) this.getIntent().getSerializableExtra("detail");
        initLeftLV();
    }

    private void initLeftLV() {
        brandList = new ArrayList<>();
        // With no brand groups both panes stay empty and no item listeners are set; confirm then
        // posts empty selections.
        if(filterBean == null || filterBean.brand == null || filterBean.brand.isEmpty()){
            return;
        }
        brandList.addAll(filterBean.brand);

        leftAdapter = new CommonAdapter<BrandBean>(mContext,brandList, R.layout.item_left_brand_filter) {
            @Override
            public void convert(ViewHolder holder, BrandBean brandBean, int pos) {
                holder.setText(R.id.tv_title,brandBean.title);
                // The selected group gets orange text on white; the others get dark text on a
                // light grey background.
                if (leftSelectItemPosition == pos) {
                    holder.setTvColor(R.id.tv_title,"#ff852d");
                    holder.setViewBGColor(R.id.tv_title,"#ffffff");
                } else {
                    holder.setTvColor(R.id.tv_title,"#333333");
                    holder.setViewBGColor(R.id.tv_title,"#edf1f7");
                }
            }
        };
        lv_brand.setAdapter(leftAdapter);
        lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks are cleared only when a different group is tapped, so tapping the current
                // group again keeps them.
                if(leftSelectItemPosition != position){
                    rightSelectItemIds = "";
                    rightSelectItemName = "";
                }
                leftSelectItemPosition = position;
                leftAdapter.notifyDataSetChanged();
                // Cleared and refilled rather than replaced, because rightAdapter holds this exact
                // list.
                dataList.clear();
                dataList.addAll(filterBean.brand.get(position).list);
                rightAdapter.notifyDataSetChanged();
            }
        });
        // Built after the empty check above, so filterBean.brand has at least one group and get(0)
        // in initRightLV is in range.
        initRightLV();
    }

    private void initRightLV() {
        dataList = new ArrayList<>();
        dataList.addAll(filterBean.brand.get(0).list);
        rightAdapter = new CommonAdapter<Comment>(mContext,dataList, R.layout.item_right_brand_filter) {
            @Override
            public void convert(ViewHolder holder, Comment data, int pos) {
                holder.setText(R.id.tv_title,data.title);
                // A row counts as checked when its id, between commas, appears in the selection
                // string, because ids are stored comma-terminated; "15," does not hold id 5.
                if(("," + rightSelectItemIds).contains("," + data.id + ",")){
                    holder.setCheckBoxCheck(R.id.cb_brand,true);
                }else{
                    holder.setCheckBoxCheck(R.id.cb_brand,false);
                }
            }
        };
        lv_item.setAdapter(rightAdapter);
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(("," + rightSelectItemIds).contains("," + dataList.get(position).id + ",")){
                    // Removal works on a copy with a leading comma so the first entry matches too:
                    // "3,7," becomes ",3,7,", replacing ",3," with "," gives ",7,", and
                    // substring(1) leaves "7,".
                    rightSelectItemIds = ("," + rightSelectItemIds).replace("," + dataList.get(position).id + ",", ",").substring(1);
                    rightSelectItemName = ("," + rightSelectItemName).replace("," + dataList.get(position).title + ",", ",").substring(1);
                }else{
                    // Adding appends the id and a trailing comma, e.g. "7," becomes "7,3,",
                    // keeping the comma-terminated form the checks rely on.
                    rightSelectItemIds = rightSelectItemIds+dataList.get(position).id+",";
                    rightSelectItemName = rightSelectItemName+dataList.get(position).title+",";
                }
                rightAdapter.notifyDataSetChanged();
            }
        });
    }
}
