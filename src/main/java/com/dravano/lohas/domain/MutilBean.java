/*
 * List item for a multi-type adapter, which picks a row layout from getItemType. The three
 * constructors fill different subsets: name, id and type; the same plus city_Id; or name, pic,
 * type and bind.
 */
package com.dravano.lohas.domain;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class MutilBean extends MultiItemEntity implements Serializable {
    public String name;
    public String id;
    public int pic;
    public int city_Id;
    public boolean bind;//标记是返程还是出程
    /**
     * type is private and has no setter, so an item's view type is fixed at construction.
     */
    private int type;


    public MutilBean(String name, String id, int type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public MutilBean(String name, String id, int city_Id, int type) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.city_Id = city_Id;//用来区分国内国外的
    }

    public MutilBean(String name, int pic, int type, boolean bind) {
        this.name = name;
        this.pic = pic;
        this.type = type;
        this.bind = bind;
    }


    @Override
    public int getItemType() {
        return type;
    }
}
