/*
 * City picker data with hot entries and named groups; each entry holds ID and Name strings plus an
 * int lohas_city_id.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class TrafficCity implements Serializable {
    public ArrayList<hotcity> hot;
    public ArrayList<citys> city_list;

    public class hotcity implements Serializable {
        public String ID;
        public String Name;
        public int lohas_city_id;
    }

    public class citys implements Serializable {
        public String name;
        public ArrayList<hotcity> items;
    }
}
