/*
 * Base RecyclerView adapter in which each row comes from one layout and a subclass fills it in
 * convert. The adapter adds a scroll listener to every RecyclerView it is attached to and removes
 * it on detach. That listener keeps isScrolling up to date, and each bind passes the current value
 * to convert.
 */
package com.dravano.lohas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用 RecyclerView 适配器：每项用同一个布局 itemLayoutId，子类在 convert 里绑定数据。
 * convert 的 isScrolling 表示绑定这一项时所在的 RecyclerView 是否正在滑动。
 * 数据列表不拷贝，调用方改动列表后 notifyDataSetChanged 即可刷新。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    public Context context;
    public List<T> list;
    public int itemLayoutId;
    public boolean isScrolling;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any state other than idle, so both dragging and settling, counts as scrolling.
            isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        }
    };

    public BaseRecyclerAdapter(Context context, List<T> list, int itemLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        // Reset so that a later attach does not start out reporting a scroll.
        isScrolling = false;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses itemLayoutId; viewType is ignored, so there is only one kind of row.
        View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return new BaseRecyclerHolder(context, view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The flag is read once at bind time; rows bound while the list was moving are not rebound
        // when it stops.
        convert(holder, list.get(position), position, isScrolling);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);
}
