/*
 * Selectable room or bed option; options can nest through bedTypeList. Each constructor fills a
 * different subset of name, isSelected, bedNum, peopleName and bedTypeList, leaving the rest null
 * or false.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderRoomSelectBean implements Serializable {
    public String name;
    public String bedNum;
    public String peopleName;
    public ArrayList<OrderRoomSelectBean> bedTypeList;
    public boolean isSelected;

    public OrderRoomSelectBean(String name, boolean isSelected) {
        this.name = name;
        this.isSelected = isSelected;
    }

    public OrderRoomSelectBean(String name, String bedNum) {
        this.name = name;
        this.bedNum = bedNum;
    }

    public OrderRoomSelectBean(String name, String bedNum, String peopleName) {
        this.name = name;
        this.bedNum = bedNum;
        this.peopleName = peopleName;
    }

    /**
     * Stores the beds list reference as bedTypeList without copying it.
     */
    public OrderRoomSelectBean(String name, String bedNum, ArrayList<OrderRoomSelectBean> beds) {
        this.name = name;
        this.bedNum = bedNum;
        bedTypeList = beds;
    }
}
