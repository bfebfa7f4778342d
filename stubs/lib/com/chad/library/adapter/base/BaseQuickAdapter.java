/*
 * Replacement for BRVAH 1.x's BaseQuickAdapter (BaseRecyclerViewAdapterHelper 1.x is not served by
 * any registry reached here): a RecyclerView adapter over a list of items. Header views added with
 * addHeaderView come first, one row each; every data item is one row bound by convert(). A tap on
 * a data row tells the OnRecyclerViewItemClickListener the row's view and the item's index in the
 * data list (headers not counted). Subclasses choose a row's layout by view type (getItemView).
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /** View types from here up are header rows (header i has type HEADER_VIEW + i). */
    protected static final int HEADER_VIEW = 0x10000111;

    protected List<T> mData;
    protected int mLayoutResId;
    private final List<View> headers = new ArrayList<>();
    private OnRecyclerViewItemClickListener onItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_VIEW + position;
        }
        return getDefItemViewType(position - headers.size());
    }

    /** The view type of the data item at index dataPosition. */
    protected int getDefItemViewType(int dataPosition) {
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int header = viewType - HEADER_VIEW;
        if (header >= 0 && header < headers.size()) {
            // Each header sits in its own frame so a recycled header row can be given back its view.
            LinearLayout frame = new LinearLayout(parent.getContext());
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(frame);
        }
        final BaseViewHolder holder = new BaseViewHolder(getItemView(layoutFor(viewType), parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position - headers.size());
                }
            }
        });
        return holder;
    }

    /** The layout for data rows of the given view type; one layout for all unless overridden. */
    protected int layoutFor(int viewType) {
        return mLayoutResId;
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            ViewGroup frame = (ViewGroup) holder.itemView;
            View header = headers.get(position);
            if (header.getParent() != frame) {
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                frame.removeAllViews();
                frame.addView(header);
            }
            return;
        }
        convert(holder, mData.get(position - headers.size()));
    }

    protected abstract void convert(BaseViewHolder helper, T item);
}
