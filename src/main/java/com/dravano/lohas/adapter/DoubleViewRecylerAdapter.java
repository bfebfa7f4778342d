/*
 * A multi-type quick adapter that registers each map entry as a view type paired with its layout
 * resource. It then passes each item to convertTo already cast to T.
 */
package com.dravano.lohas.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;
import java.util.Map;

public abstract class DoubleViewRecylerAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter {
    public DoubleViewRecylerAdapter(List<T> data, Map<Integer, Integer> ResId) {
        super(data);
        for (Map.Entry<Integer, Integer> entry : ResId.entrySet()) {
            addItemType(entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The unchecked cast trusts the data list to hold only T items.
        convertTo(helper, (T) item);
    }

    public abstract void convertTo(BaseViewHolder holder, T data);
}
