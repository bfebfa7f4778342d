/*
 * Loads a city list from apiPicket and lets the user pick a city from three views: a grid of hot
 * cities, a grouped RecyclerView of all cities, and a side ListView of group titles that jumps the
 * RecyclerView to a group. The network callback stores the hot and grouped lists, then setHotCity
 * builds the grid, initxrv flattens the groups into rows and records each group's row position in
 * shotCuts, and initShotCut binds those positions to the side list. A tap on any city posts a
 * DafultMessageEvent on the default EventBus with the city's name, code and cn/foreign tag, then
 * finishes the hosting activity. smoothMoveToPosition and the scroll listener share mShouldScroll
 * and mToPosition to finish jumps to rows not yet on screen.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dravano.lohas.R;
import com.dravano.lohas.adapter.CommonAdapter;
import com.dravano.lohas.adapter.DoubleViewRecylerAdapter;
import com.dravano.lohas.base.BaseFragment;
import com.dravano.lohas.base.apiPicket;
import com.dravano.lohas.domain.DafultMessageEvent;
import com.dravano.lohas.domain.MutilBean;
import com.dravano.lohas.domain.PicketCity;
import com.dravano.lohas.domain.ShotCut;
import com.dravano.lohas.widget.HeadGridView;
import com.dravano.lohas.widget.SmoothScrollLayoutManger;
import com.tamic.novate.callback.RxResultCallback;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The lint suppression is needed because the fragment is built through a constructor that takes an
 * argument.
 */
@SuppressLint("ValidFragment")
public class PicketCityFragment extends BaseFragment {

    private SmoothScrollLayoutManger layoutManager;
    private SwipeMenuRecyclerView rcy;
    private ListView lv_shot_cut;
    private ArrayList<PicketCity.citys> citylist;
    private ArrayList<PicketCity.hotcity> hot;
    private LayoutInflater mInflater;
    private HeadGridView gridview;
    private String selectedCity;
    private PictureAdapter pictureAdapter;
    /**
     * Index of the tapped hot city as a string, or empty for none; PictureAdapter compares each
     * position's string against it to set the selected state.
     */
    private String selectedItems = "";
    /**
     * Running row count used by initxrv to record each group's adapter position; it starts at 0
     * and is only ever increased.
     */
    private int rowPosition = 0;
    /**
     * Filled by initxrv with one entry per group, then shown by initShotCut, so initxrv must run
     * first.
     */
    private ArrayList<ShotCut> shotCuts = new ArrayList<>();
    private DoubleViewRecylerAdapter doubleadapter;
    private boolean cn;
    /**
     * Set together with mToPosition when a jump target lies below the last visible row; the scroll
     * listener consumes it once.
     */
    private boolean mShouldScroll;
    private int mToPosition;
    private LinearLayout ll_bg;
    private RelativeLayout rl_content;
    /**
     * The inflated hot-city grid layout, added as the RecyclerView's header in initxrv.
     */
    private View view;

    /**
     * When cn is true the request type is "0" and the event's belong is "cn"; otherwise "1" and
     * "foreign".
     */
    public PicketCityFragment(boolean cn) {
        this.cn = cn;
    }

    @Override
    protected void initView() {
        findviews();

    }

    @Override
    protected void initData() {
        // setHotCity runs only after both lists are stored, because the grid reads hot and initxrv
        // reads citylist.
        new apiPicket(context).getCityList(cn ? "0" : "1", new RxResultCallback<PicketCity>() {
            @Override
            public void onNext(Object tag, int code, String msg, PicketCity result) {
                hot = result.hot;
                citylist = result.citylist;
                setHotCity();
            }

            @Override
            public void onCancel(Object tag, com.tamic.novate.Throwable e) {

            }

            @Override
            public void onError(Object tag, com.tamic.novate.Throwable e) {

            }
        });
    }

    private void findviews() {
        lv_shot_cut = (ListView) findView(R.id.lv_shot_cut);
        rcy = (SwipeMenuRecyclerView) findView(R.id.rcy);
        ll_bg = (LinearLayout) findView(R.id.ll_bg);
        rl_content = (RelativeLayout) findView(R.id.rl_content);
        // Hides ll_bg and shows rl_content as soon as the views are found, before any data
        // arrives.
        ll_bg.setVisibility(View.GONE);
        rl_content.setVisibility(View.VISIBLE);

    }

    /**
     * 设置热点城市
     */
    private void setHotCity() {
        pictureAdapter = new PictureAdapter(hot, context);
        //获取LayoutInflater对象
        mInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent so it can be handed to addHeaderView in initxrv; view must
        // be set before initxrv runs.
        view = mInflater.inflate(R.layout.grid_hot, null);
        gridview = (HeadGridView) view.findViewById(R.id.gridview);
        gridview.setAdapter(pictureAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the selected index again clears selectedItems to empty; any other tap
                // stores the new index, e.g. tapping position 3 stores "3".
                selectedItems = selectedItems.equals(i + "") ? "" : i + "";
                selectedCity = hot.get(i).name;
                pictureAdapter.notifyDataSetChanged();
                DafultMessageEvent event = new DafultMessageEvent();
                event.TAG = "PlaneCitySearchActivity";
                event.message = selectedCity;
                event.belong = cn ? "cn" : "foreign";
                event.picket_city_code = hot.get(i).code;
                EventBus.getDefault().post(event);
                activity.finish();
            }
        });
        // initxrv must run before initShotCut, because it fills the shotCuts list that the side
        // list shows.
        initxrv();

        initShotCut();
    }

    /**
     * Flattens citylist into one row list of group titles (view type 1) and cities (view type 2),
     * builds the two-layout adapter with the hot-city grid as header, and installs the scroll
     * listener that finishes long jumps.
     */
    private void initxrv() {
        ArrayList<MutilBean> list = new ArrayList<>();
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1, R.layout.item_city);
        map.put(2, R.layout.item_city_2);
        layoutManager = new SmoothScrollLayoutManger(context);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcy.setLayoutManager(layoutManager);

        PicketCity.citys group;
        for (int i = 0; i < citylist.size(); i++) {
            // Counting before the group row is added offsets each recorded position by one,
            // matching the header view at adapter position 0. Example: group A with 2 cities
            // records 1 and leaves rowPosition at 3; group B then records 4, and B's title is list
            // index 3, adapter position 4.
            rowPosition++;
            group = citylist.get(i);
            // Group title rows use "0" as their second value and view type 1, which map gives
            // item_city.
            list.add(new MutilBean(group.name, "0", 1));
            shotCuts.add(new ShotCut(group.name, rowPosition));
            for (int j = 0; j < group.items.size(); j++) {
                PicketCity.hotcity city = group.items.get(j);

                list.add(new MutilBean(city.name, city.code, 2));
                // After each row is added rowPosition equals the number of rows in list so far.
                rowPosition++;
            }
        }

        doubleadapter = new DoubleViewRecylerAdapter<MutilBean>(list, map) {
            @Override
            public void convertTo(BaseViewHolder holder, final MutilBean item) {
                // Only type 2 rows react to taps; type 1 title rows just show the group name.
                switch (holder.getItemViewType()) {
                    case 1:
                        holder.setText(R.id.tv_name, item.name);
                        break;
                    case 2:
                        holder.setText(R.id.tv_name, item.name);
                        holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DafultMessageEvent event = new DafultMessageEvent();
                                event.TAG = "PlaneCitySearchActivity";
                                event.message = item.name;
                                event.belong = cn ? "cn" : "foreign";
                                // Same event as the hot-city grid, with item.id used as the city
                                // code.
                                event.picket_city_code = item.id;
                                EventBus.getDefault().post(event);
                                activity.finish();
                            }
                        });
                        break;
                    default:
                        break;

                }
            }
        };
        //为RecyclerView添加HeaderView
        doubleadapter.addHeaderView(view);
        rcy.setAdapter(doubleadapter);
        rcy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs once after a far jump: scrollToPosition has brought the target into view,
                // usually not at the top, so this offset scroll moves it up to the top.
                if (mShouldScroll) {
                    mShouldScroll = false;
                    // n is the target's index among the visible children; e.g. target 40 with
                    // first visible 33 gives n 7, and that child's top offset is scrolled away if
                    // the child exists.
                    int n = mToPosition - layoutManager.findFirstVisibleItemPosition();
                    if (0 <= n && n < rcy.getChildCount()) {
                        int top = rcy.getChildAt(n).getTop();
                        rcy.scrollBy(0, top);// 移动位置
                    }
                }
            }
        });


    }

    /**
     * Side index: tapping a title jumps the RecyclerView to the position initxrv recorded for that
     * group.
     */
    private void initShotCut() {
        CommonAdapter shotCutAdapter = new CommonAdapter<ShotCut>(context, shotCuts, R.layout.text) {
            @Override
            public void convert(com.dravano.lohas.adapter.ViewHolder holder, ShotCut shotCut, int position) {

                holder.setText(R.id.text, shotCut.title);
            }
        };
        lv_shot_cut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                smoothMoveToPosition(rcy, shotCuts.get(i).position);
            }
        });

        lv_shot_cut.setAdapter(shotCutAdapter);
    }

    /**
     * Brings position to the top of the list in one of three ways, chosen by where it lies
     * relative to the visible children.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));

        // A target above the visible range ends at the top after scrollToPosition alone; one below
        // it only comes into view near the bottom, so the remaining offset is left to the scroll
        // listener.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Example: first visible 10, target 13 gives child index 3; scrolling by that child's
            // top puts row 13 at the top.
            int top = mRecyclerView.getChildAt(movePosition).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.scrollToPosition(position);
            // 记录需要跳转的位置
            mToPosition = position;
            // 需要滚动
            mShouldScroll = true;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_content;
    }

    /**
     * Grid adapter for the hot cities; the highlight follows the enclosing fragment's
     * selectedItems.
     */
    public class PictureAdapter extends BaseAdapter {

        private ArrayList<PicketCity.hotcity> bean = new ArrayList<>();
        private Context mcontext;

        public PictureAdapter(ArrayList<PicketCity.hotcity> bean, Context context) {
            this.mcontext = context;
            this.bean = bean;
        }


        @Override
        public int getCount() {
            // A null list counts as empty, so getCount returns 0 instead of throwing.
            if (bean != null) {
                return bean.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return bean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when none is recycled; the holder kept as its tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_hotcity, null);
                holder.btn = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.btn.setText(bean.get(position).name);

            // Compares the position as a string with selectedItems, so an empty selectedItems
            // leaves every cell unselected.
            if (selectedItems.equals(position + "")) {
                holder.btn.setSelected(true);
            } else {
                holder.btn.setSelected(false);
            }
            return convertView;
        }


        class ViewHolder {
            public TextView btn;
        }
    }

}
