/*
 * City picker data with hot entries and named groups of entries, each entry a name and code.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class PicketCity implements Serializable {
    public ArrayList<hotcity> hot;
    public ArrayList<citys> citylist;

    public class hotcity implements Serializable{
        public String name;
        public String code;
    }
    public class citys implements Serializable{
        public String name;
        public ArrayList<hotcity>items;
    }
}
