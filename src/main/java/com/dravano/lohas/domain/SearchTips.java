/*
 * Search suggestions grouped into six HotelBean lists: position, region, cn and foreign cities,
 * and cn and foreign hotels. Each HotelBean carries title, name, image, score, an int id and
 * belong.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchTips implements Serializable {
    public ArrayList<HotelBean> position;
    public ArrayList<HotelBean> region;
    public ArrayList<HotelBean> cn_city;
    public ArrayList<HotelBean> cn_hotel;
    public ArrayList<HotelBean> foreign_city;
    public ArrayList<HotelBean> foreign_hotel;

    public class HotelBean implements Serializable{
        public String title;
        public String name;
        public String image;
        public String score;
        public int id;
        public String belong;
    }
}
