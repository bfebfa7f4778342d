/*
 * Replacement for BRVAH 1.x's MultiItemEntity (BaseRecyclerViewAdapterHelper 1.x is not served by
 * any registry reached here): an item that tells a multi-type adapter its view type.
 */
package com.chad.library.adapter.base.entity;

public abstract class MultiItemEntity {
    protected int itemType;

    public int getItemType() {
        return itemType;
    }
}
