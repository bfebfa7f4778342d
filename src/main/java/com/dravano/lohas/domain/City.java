/*
 * City picker data: a flat list of hot cities plus named city groups, each group holding its own
 * hotcity items of id, name and province.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
    public ArrayList<hotcity> hot;
    public ArrayList<citys> city_list;

    public class hotcity implements Serializable{
        public String id;
        public String name;
        public String province;
    }
    public class citys implements Serializable{
        public String name;
        public ArrayList<hotcity> items;
    }
}
