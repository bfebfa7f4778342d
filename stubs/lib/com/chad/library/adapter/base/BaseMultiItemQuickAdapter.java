/*
 * Replacement for BRVAH 1.x's BaseMultiItemQuickAdapter (BaseRecyclerViewAdapterHelper 1.x is not
 * served by any registry reached here): a BaseQuickAdapter whose items tell their view type
 * (MultiItemEntity.getItemType()), each type inflating the layout registered with addItemType.
 * A type with no registered layout is an error when its row is created.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity> extends BaseQuickAdapter {
    private final SparseIntArray layouts = new SparseIntArray();

    @SuppressWarnings("unchecked")
    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int dataPosition) {
        return ((MultiItemEntity) mData.get(dataPosition)).getItemType();
    }

    @Override
    protected int layoutFor(int viewType) {
        int layout = layouts.get(viewType, -1);
        if (layout == -1) {
            throw new IllegalStateException("no layout added for item type " + viewType);
        }
        return layout;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(BaseViewHolder helper, Object item) {
        convert(helper, (T) item);
    }

    protected abstract void convert(BaseViewHolder helper, T item);
}
