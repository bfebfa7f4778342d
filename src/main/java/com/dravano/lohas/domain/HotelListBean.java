/*
 * One page of hotels: total_count plus three SimpleHotelBean lists named hotel_list, collect_list
 * and list. Each SimpleHotelBean carries identity and rating, pictures, address and coordinates,
 * distance to a position, record dates, collect, push and overdue flags, min and max prices,
 * fake_comment strings and supplier lists.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelListBean implements Serializable {
    public int total_count;
    public ArrayList<SimpleHotelBean> hotel_list;
    public ArrayList<SimpleHotelBean> collect_list;
    public ArrayList<SimpleHotelBean> list;

    public class SimpleHotelBean implements Serializable {
        public String id;
        public String title;
        public String ename;
        public String score;
        public String rate;
        public String star;
        public String theme;
        public String record_price;
        public String record_arrive_date;
        public String record_depart_date;
        public String small_hotel_pic_round;
        public String address;
        public ArrayList<String> pics;
        public String order;
        public String create_time;
        /**
         * distance is a primitive double, so an absent value reads as 0.0 rather than null, unlike
         * the String distances position_distance and pos_distance.
         */
        public double distance;
        public String position_name;
        public String position_distance;
        public String posid;
        public String belong;
        public String third_count;
        public String third_comment_url;
        public int city_id;
        public String third_image;
        public String lat;
        public String lng;
        public int is_push;
        public int is_collect;
        /**
         * time is a boxed Long and may be null; unboxing it without a check throws
         * NullPointerException.
         */
        public Long time;
        public int is_overdue;
        public String third_url;
        public String min_price;
        public String max_price;
        public String small_third_name;
        public String min_price_url;
        public String picture;
        public String min_price_1;
        public String fake_comment;
        public String fake_comment_num;
        public String fake_comment_score;
        public int is_getPrice;
        public ArrayList<HotelSupplier> Allsupplier;
        public ArrayList<HotelSupplier> Othersupplier;
        public String pos_distance;
        public String price;
    }
}
