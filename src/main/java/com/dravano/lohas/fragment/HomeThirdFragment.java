/*
 * Loads an app configuration from the api and, when its index_list flag is "1", fills a
 * three-column grid with its app_index entries. Each entry shows an image and a subtitle, and
 * tapping it opens NormalWebviewActivity. findView ties the pull-to-refresh gesture to the same
 * request that initData sends, so both share one callback. Every outcome of that callback stops
 * the refresh spinner. The callback uses rcy and refresh_layout, which findView assigns.
 */
package com.dravano.lohas.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.dravano.lohas.R;
import com.dravano.lohas.activity.webview.NormalWebviewActivity;
import com.dravano.lohas.adapter.BaseRecyclerAdapter;
import com.dravano.lohas.adapter.BaseRecyclerHolder;
import com.dravano.lohas.base.UnLazyBasefragment;
import com.dravano.lohas.base.api;
import com.dravano.lohas.domain.AppConfig;
import com.dravano.lohas.domain.CommentIntentBean;
import com.dravano.lohas.interfaces.ContentChange;
import com.tamic.novate.callback.RxResultCallback;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * 首页第三组件跳转Fragment
 */
@SuppressLint("ValidFragment")
public class HomeThirdFragment extends UnLazyBasefragment {

    private String Tag = "HomeThirdFragment";

    private ContentChange iChange;

    private SwipeMenuRecyclerView rcy;

    private SwipeRefreshLayout refresh_layout;
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    /**
     * Shared by initData and pull-to-refresh. Each successful response replaces both the layout
     * manager and the adapter, so a refresh rebuilds the grid instead of appending to it.
     */
    private RxResultCallback<AppConfig> appConfigCallBack = new RxResultCallback<AppConfig>() {
        @Override
        public void onNext(Object tag, int code, String message, final AppConfig response) {
            refresh_layout.setRefreshing(false);
            // A null response or any other flag value leaves the grid as it was; only the spinner
            // is stopped.
            if (response != null && response.index_list.equals("1")) {
                rcy.setLayoutManager(new GridLayoutManager(mContext, 3));

                BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<AppConfig.AppConfigBean>(mContext, response.app_index, R.layout.item_index_third) {

                    @Override
                    public void convert(BaseRecyclerHolder holder, final AppConfig.AppConfigBean item, final int position, boolean isScrolling) {
                        // Positions start at zero, so (position + 1) % 3 == 0 selects the third
                        // column. For position 5, 6 % 3 is 0 and the cell gets only a bottom
                        // border, while positions 3 and 4 also get a right border that separates
                        // them from the next cell.
                        if ((position + 1) % 3 == 0) {
                            holder.setViewBG(R.id.rl_main, R.drawable.border_third_item_bottom);
                        } else {
                            holder.setViewBG(R.id.rl_main, R.drawable.border_third_item_bottom_right);
                        }

                        holder.setImageByUrl(R.id.img_third, item.url);
                        holder.setText(R.id.txt_title, item.subtitle);

                        holder.setViewClickLisenter(R.id.rl_main, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentIntentBean detailBean = new CommentIntentBean();
                                // The entry's title field, not its url, is handed to the web page
                                // as its address; url is used only as the image source above.
                                detailBean.url = item.title;
                                //APP下钻跳转链接
                                Intent intent = new Intent(mContext, NormalWebviewActivity.class);
                                intent.putExtra("detailBean", detailBean);
                                startActivity(intent);
                                // Plays the bottom-in/top-out animation pair in place of the
                                // default transition to the new activity.
                                getActivity().overridePendingTransition(R.anim.act_bottom_in, R.anim.act_top_out);
                            }
                        });
                    }
                };
                rcy.setAdapter(adapter);
            }
        }

        @Override
        public void onError(Object tag, com.tamic.novate.Throwable e) {
            // Errors and cancellations only stop the spinner; the grid keeps whatever it showed
            // before.
            refresh_layout.setRefreshing(false);
        }

        @Override
        public void onCancel(Object tag, com.tamic.novate.Throwable e) {
            refresh_layout.setRefreshing(false);
        }
    };

    public HomeThirdFragment() {
    }

    public HomeThirdFragment(ContentChange iChange) {
        this.iChange = iChange;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_third;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        new api(mContext).appConfig(appConfigCallBack);
    }

    @Override
    protected void findView() {
        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new api(mContext).appConfig(appConfigCallBack);
            }
        };
        rcy = (SwipeMenuRecyclerView) findViewByID(R.id.rcy);
        refresh_layout = (SwipeRefreshLayout) findViewByID(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("第三方首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("第三方首页");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
