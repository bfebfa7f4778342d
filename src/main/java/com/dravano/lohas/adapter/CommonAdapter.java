/*
 * Base ListView and GridView adapter. getView gets a ViewHolder from ViewHolder.get, reusing the
 * one stored on convertView when there is one. It then lets the subclass fill that holder in
 * convert and returns the holder's root view. Every row uses mLayoutId, so there is only one view
 * type.
 */
package com.dravano.lohas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用 ListView/GridView 适配器：每行用同一个布局 layoutId，子类只需在 convert 里绑定数据。
 * 数据列表不拷贝，调用方改动列表后 notifyDataSetChanged 即可刷新。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    public Context mContext;
    public List<T> mDatas;
    public int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    /**
     * 换一份数据并刷新。
     */
    public void setmDatas(List<T> datas) {
        // The new list is kept as given; null makes getCount return 0.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        // A reused row still shows the last item's values, so convert must set every view it ever
        // changes.
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
