/*
 * Lets the user choose a train or bus city from a RecyclerView or from search suggestions. The
 * RecyclerView has a hot-city grid as its header, followed by letter headings and the cities under
 * each. Both lists share one spot on screen: the text watcher shows lv_tips while the trimmed
 * input has text and shows rcy again when it is empty. ensureUI loads the city data once through
 * apiPlay.getTrafficCity, and searchTrafficCity runs on every edit. Every tap, whether on a
 * suggestion, a city row or a hot-city cell, ends in pick, which posts on the default EventBus and
 * closes the screen.
 */
package com.dravano.lohas.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.DoubleViewRecylerAdapter;
import com.dravano.lohas.adapter.ViewHolder;
import com.dravano.lohas.base.apiPlay;
import com.dravano.lohas.base.baseActivity;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.MutilBean;
import com.dravano.lohas.domain.TrafficCity;
import com.dravano.lohas.domain.TrafficSearchTips;
import com.dravano.lohas.widget.HeadGridView;
import com.tamic.novate.callback.RxListCallback;
import com.tamic.novate.callback.RxResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 火车、汽车的城市选择（首页交通页的出发地、目的地）：热门城市、按字母分组的城市，或输入城市名搜索。
 * 选中后发出 "TrafficCitySelectActivity" 事件（message 为城市名，attach_id 为乐活城市 id）并关闭。
 */
public class TrafficCitySelectActivity extends baseActivity {
    private ImageButton img_back;
    private EditText ed_search;
    private RecyclerView rcy;
    private ListView lv_tips;
    /**
     * tipsAdapter shows this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<TrafficSearchTips> tipsList = new ArrayList<>();
    private CommonAdapter<TrafficSearchTips> tipsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_city_select);
        findView();
        bindListner();
        ensureUI();
    }

    @Override
    public void findView() {
        img_back = (ImageButton) findViewById(R.id.img_back);
        ed_search = (EditText) findViewById(R.id.ed_search);
        rcy = (RecyclerView) findViewById(R.id.rcy);
        lv_tips = (ListView) findViewById(R.id.lv_tips);
    }

    @Override
    public void bindListner() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 有输入时显示搜索结果，清空后回到城市列表
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The input is trimmed, so typing only spaces counts as empty and brings the city
                // list back.
                final String key = s.toString().trim();
                if (key.length() == 0) {
                    lv_tips.setVisibility(View.GONE);
                    rcy.setVisibility(View.VISIBLE);
                    return;
                }
                // A new request goes out on each change with no delay, so several searches can be
                // running at once.
                new apiPlay(mContext).searchTrafficCity(key, new RxListCallback<List<TrafficSearchTips>>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, List<TrafficSearchTips> list) {
                        // 只显示当前输入的结果
                        if (!key.equals(ed_search.getText().toString().trim())) {
                            return;
                        }
                        // The old results are cleared even when the code is not 200 or the list is
                        // null, so a failed search shows an empty list rather than stale results.
                        tipsList.clear();
                        if (code == 200 && list != null) {
                            tipsList.addAll(list);
                        }
                        tipsAdapter.notifyDataSetChanged();
                        lv_tips.setVisibility(View.VISIBLE);
                        rcy.setVisibility(View.GONE);
                    }

                    // A failed or cancelled search changes nothing, so whichever list was showing
                    // stays.
                    @Override
                    public void onError(Object tag, com.tamic.novate.Throwable e) {
                    }

                    @Override
                    public void onCancel(Object tag, com.tamic.novate.Throwable e) {
                    }
                });
            }
        });
    }

    @Override
    public void ensureUI() {
        tipsAdapter = new CommonAdapter<TrafficSearchTips>(mContext, tipsList, R.layout.item_city_2) {
            @Override
            public void convert(ViewHolder holder, TrafficSearchTips item, int position) {
                holder.setText(R.id.tv_name, item.city_name);
            }
        };
        lv_tips.setAdapter(tipsAdapter);
        lv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped suggestion's name and lohas_city_id go straight to pick.
                pick(tipsList.get(position).city_name, tipsList.get(position).lohas_city_id);
            }
        });
        // The city data is fetched only once; if this call fails or returns a code other than 200,
        // the RecyclerView stays empty and only search is left.
        new apiPlay(mContext).getTrafficCity(new RxResultCallback<TrafficCity>() {
            @Override
            public void onNext(Object tag, int code, String msg, TrafficCity city) {
                if (code == 200 && city != null) {
                    showCities(city);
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

    /**
     * 热门城市作表头，其下是字母标题（type 1）和城市（type 2）。
     */
    private void showCities(final TrafficCity city) {
        // Flattens the groups into a single list: each group adds a type-1 heading row with id "0"
        // and then one type-2 row per city. For example, group A with 2 cities and group B with 1
        // city give 5 rows: A, city, city, B, city.
        ArrayList<MutilBean> rows = new ArrayList<>();
        for (TrafficCity.citys group : city.city_list) {
            rows.add(new MutilBean(group.name, "0", 1));
            for (TrafficCity.hotcity item : group.items) {
                rows.add(new MutilBean(item.Name, item.ID, item.lohas_city_id, 2));
            }
        }
        // The keys are the same view types given to each MutilBean above, 1 for headings and 2 for
        // cities.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1, R.layout.item_city);
        map.put(2, R.layout.item_city_2);
        DoubleViewRecylerAdapter<MutilBean> adapter = new DoubleViewRecylerAdapter<MutilBean>(rows, map) {
            @Override
            public void convertTo(BaseViewHolder holder, final MutilBean item) {
                holder.setText(R.id.tv_name, item.name);
                // Only type-2 city rows get a click listener; heading rows show their name and do
                // nothing when tapped.
                if (holder.getItemViewType() == 2) {
                    holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pick(item.name, item.city_Id);
                        }
                    });
                }
            }
        };
        // The hot cities sit in a grid that is added as the adapter's header, so the grid scrolls
        // with the list above the first letter heading.
        View header = View.inflate(mContext, R.layout.grid_hot, null);
        HeadGridView gridview = (HeadGridView) header.findViewById(R.id.gridview);
        gridview.setAdapter(new CommonAdapter<TrafficCity.hotcity>(mContext, city.hot, R.layout.item_hotcity) {
            @Override
            public void convert(ViewHolder holder, TrafficCity.hotcity item, int position) {
                holder.setText(R.id.text, item.Name);
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes into city.hot, the same list the grid adapter shows, so position matches
                // the tapped cell.
                pick(city.hot.get(position).Name, city.hot.get(position).lohas_city_id);
            }
        });
        adapter.addHeaderView(header);
        rcy.setLayoutManager(new LinearLayoutManager(mContext));
        rcy.setAdapter(adapter);
    }

    private void pick(String name, int lohasCityId) {
        DafultMessageEvent event = new DafultMessageEvent();
        event.TAG = "TrafficCitySelectActivity";
        event.message = name;
        event.attach_id = lohasCityId;
        // The event is posted before finish, so a subscriber on the calling screen gets the choice
        // while this screen closes.
        EventBus.getDefault().post(event);
        finish();
    }
}
