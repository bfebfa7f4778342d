/*
 * One page of orders: the count_order total, now_page and a list of SimpleOrderBean summaries.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListBean implements Serializable{
    public int count_order;
    public int now_page;
    public ArrayList<SimpleOrderBean> order_list;




    public class SimpleOrderBean implements Serializable{
        public String trade_no;
        public String ROOM_NAME;
        public String HOTEL_NAME;
        public String indate;
        public String outdate;
        public String count_rooms;
        public String total_amount;
        public int can_cancel;
        public String cancel_message;
        public String create_datetime;
        public String pay_remains_time;
        /**
         * order_status is a String here, whereas OrderDetailBean holds it as an int, so
         * comparisons must use text such as "1" rather than numbers.
         */
        public String order_status;//1未付款2已支付（有效单）3已关闭（无效单）4下单失败（无效单）
        public String third_order_status;//        'R'=>'订房中','P'=>'已支付','C'=>'取消','RS'=>'已抵店退房','CS'=>'预约中（有效单）','BS'=>'预定单（无效单）',
    }
}
