/*
 * Loads the domestic city list and flattens it into one list of group titles and cities. The list
 * is shown in a RecyclerView with a hot-city grid header and an index column beside it. initData
 * fetches the data and calls showCities, which builds both adapters. A tap on a city, in the list
 * or in the grid, goes through pick, which posts a search event and closes the host activity.
 * ForeignCityFragment reuses showCities and pick with its own rows and an empty hot list.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.DoubleViewRecylerAdapter;
import com.dravano.lohas.base.BaseFragment;
import com.dravano.lohas.base.api;
import com.dravano.lohas.domain.City;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.MutilBean;
import com.dravano.lohas.domain.ShotCut;
import com.dravano.lohas.widget.HeadGridView;
import com.dravano.lohas.widget.SmoothScrollLayoutManger;
import com.tamic.novate.callback.RxResultCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索页（ContentSearchActivity）的国内城市页：热门城市和按字母分组的城市，右边是字母索引。
 * 选中一个城市就按城市搜索（search_type 1）发出 "ContentSearchActivity" 事件并关闭搜索页。
 * cn 为 false 的子类（ForeignCityFragment）列国际城市。
 */
@SuppressLint("ValidFragment")
public class ChCityFragment extends BaseFragment {
    /**
     * Set once by the constructor and read only in pick, where it chooses the event's belong
     * value.
     */
    protected boolean cn;
    private SwipeMenuRecyclerView rcy;
    private ListView lv_shot_cut;
    private SmoothScrollLayoutManger layoutManager;

    public ChCityFragment(boolean cn) {
        this.cn = cn;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_content;
    }

    @Override
    protected void initView() {
        rcy = (SwipeMenuRecyclerView) findView(R.id.rcy);
        lv_shot_cut = (ListView) findView(R.id.lv_shot_cut);
    }

    @Override
    protected void initData() {
        // Errors and cancellations are ignored, so showCities runs only on a code 200 answer that
        // has a body.
        new api(context).getChCity(new RxResultCallback<City>() {
            @Override
            public void onNext(Object tag, int code, String msg, City city) {
                if (code != 200 || city == null) {
                    return;
                }
                // Each group becomes a title row (type 1, id "0") followed by its cities (type 2,
                // with the city id). For example, groups A{Anqing} and B{Beijing, Baoding} give
                // the rows A, Anqing, B, Beijing, Baoding.
                ArrayList<MutilBean> rows = new ArrayList<>();
                for (City.citys group : city.city_list) {
                    rows.add(new MutilBean(group.name, "0", 1));
                    for (City.hotcity item : group.items) {
                        rows.add(new MutilBean(item.name, item.id, 2));
                    }
                }
                // Hot cities are type 2 rows as well, so pick handles them the same way as list
                // entries.
                ArrayList<MutilBean> hot = new ArrayList<>();
                for (City.hotcity item : city.hot) {
                    hot.add(new MutilBean(item.name, item.id, 2));
                }
                showCities(hot, rows);
            }

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {
            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            }
        });
    }

    /**
     * 显示城市：hot 为热门城市（可为空，空时没有表头），rows 为分组标题（type 1）和城市（type 2）。
     */
    protected void showCities(final List<MutilBean> hot, List<MutilBean> rows) {
        // Hides ll_bg and reveals rl_content once the data is ready to show.
        findView(R.id.ll_bg).setVisibility(View.GONE);
        findView(R.id.rl_content).setVisibility(View.VISIBLE);
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1, R.layout.item_city);
        map.put(2, R.layout.item_city_2);
        // The map sends each view type to its own item layout: 1 to the title layout, 2 to the
        // city layout.
        DoubleViewRecylerAdapter<MutilBean> adapter = new DoubleViewRecylerAdapter<MutilBean>(rows, map) {
            @Override
            public void convertTo(BaseViewHolder holder, final MutilBean item) {
                holder.setText(R.id.tv_name, item.name);
                // Only city rows get a click listener, so group titles, whose id is "0", never
                // reach pick.
                if (holder.getItemViewType() == 2) {
                    holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pick(item);
                        }
                    });
                }
            }
        };
        // With an empty hot list no header is added, so the header count stays zero and the index
        // positions equal the row indexes.
        if (!hot.isEmpty()) {
            View header = View.inflate(context, R.layout.grid_hot, null);
            HeadGridView gridview = (HeadGridView) header.findViewById(R.id.gridview);
            gridview.setAdapter(new CommonAdapter<MutilBean>(context, hot, R.layout.item_hotcity) {
                @Override
                public void convert(com.dravano.lohas.adapter.ViewHolder holder, MutilBean item, int position) {
                    holder.setText(R.id.text, item.name);
                }
            });
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions index straight into hot, because the grid adapter shows that
                    // same list in the same order.
                    pick(hot.get(position));
                }
            });
            adapter.addHeaderView(header);
        }
        // 索引项记下分组标题在列表里的位置（表头占在前面）
        final ArrayList<ShotCut> shotCuts = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getItemType() == 1) {
                // The header must be added before this loop, or every stored position would be one
                // short. Example: with the hot header present and rows A, Anqing, B, Beijing, the
                // index holds A at 1 and B at 3.
                shotCuts.add(new ShotCut(rows.get(i).name, i + adapter.getHeaderViewsCount()));
            }
        }
        // A new vertical layout manager is created on every showCities call and kept in the field.
        layoutManager = new SmoothScrollLayoutManger(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy.setLayoutManager(layoutManager);
        rcy.setAdapter(adapter);
        lv_shot_cut.setAdapter(new CommonAdapter<ShotCut>(context, shotCuts, R.layout.text) {
            @Override
            public void convert(com.dravano.lohas.adapter.ViewHolder holder, ShotCut shotCut, int position) {
                holder.setText(R.id.text, shotCut.title);
            }
        });
        lv_shot_cut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scrolls to the adapter position of the group title stored above, and that
                // position already counts the header.
                rcy.smoothScrollToPosition(shotCuts.get(position).position);
            }
        });
    }

    /**
     * 按城市搜索：城市 id 同时作为 attach_id 和 city_id。
     */
    private void pick(MutilBean city) {
        // Integer.parseInt throws NumberFormatException for an id that is not a whole number, and
        // in that case no event is posted.
        DafultMessageEvent event = new DafultMessageEvent();
        event.TAG = "ContentSearchActivity";
        event.message = city.name;
        event.belong = cn ? "cn" : "foreign";
        event.attach_id = Integer.parseInt(city.id);
        event.city_id = event.attach_id;
        event.search_type = 1;
        EventBus.getDefault().post(event);
        // Finishing the activity after the post closes the screen that hosts this fragment.
        activity.finish();
    }
}
