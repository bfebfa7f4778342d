/*
 * Footer view that SwipeMenuRecyclerView drives through the LoadMoreView callbacks. It switches
 * between a spinner with text, a final message, a tap-to-load prompt and an error prompt. It
 * starts hidden and becomes visible on the first callback. The listener passed to onWaitToLoadMore
 * is kept and called on every tap of the footer, so a tap after an error also retries through that
 * stored listener.
 */
package com.dravano.lohas.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravano.lohas.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * SwipeMenuRecyclerView 的加载更多底部栏：加载中显示转圈和文字；加载完显示“没有更多”或“暂无数据”，
 * 还有更多时隐藏；需要手动加载或出错时显示提示，点击后再次加载。
 * 与 recyclerview-swipe 自带的 DefaultLoadMoreView 行为相同，只是不依赖它用的 loading 库，并使用中文提示。
 */
public class DefineLoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {

    public ProgressBar pb_loading;
    public TextView tv_message;
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;

    public DefineLoadMoreView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 48dp converted to pixels keeps the footer tall enough to tap even when the message is
        // short.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
        // Inflates with this view as the parent, so the layout's views attach directly under this
        // LinearLayout.
        inflate(context, R.layout.layout_load_more, this);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_message = (TextView) findViewById(R.id.tv_load_more_message);
        setVisibility(GONE);
        setOnClickListener(this);
    }

    /**
     * 正在加载。
     */
    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        pb_loading.setVisibility(VISIBLE);
        tv_message.setVisibility(VISIBLE);
        tv_message.setText("正在加载…");
    }

    /**
     * 一次加载结束：没有更多时显示提示（列表为空时提示“暂无数据”），还有更多时不占位显示。
     */
    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(VISIBLE);
            pb_loading.setVisibility(GONE);
            tv_message.setVisibility(VISIBLE);
            tv_message.setText(dataEmpty ? "暂无数据" : "没有更多数据了");
        } else {
            // INVISIBLE rather than GONE, so the footer keeps its height while more pages remain.
            setVisibility(INVISIBLE);
        }
    }

    /**
     * 等待用户点击加载更多。
     */
    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        pb_loading.setVisibility(GONE);
        tv_message.setVisibility(VISIBLE);
        tv_message.setText("点击加载更多");
    }

    /**
     * 加载出错：显示错误信息（没有时显示默认提示），点击可重试。
     */
    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        pb_loading.setVisibility(GONE);
        tv_message.setVisibility(VISIBLE);
        tv_message.setText(TextUtils.isEmpty(errorMessage) ? "加载失败，点击重试" : errorMessage);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until onWaitToLoadMore has stored a listener; the stored listener is
        // never cleared.
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }
}
