/*
 * Full order record: status codes, cancel and refund flags, trade number, stay dates, prices and
 * amounts as strings, hotel and room codes, and per-room guest details as RoomInfor entries.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailBean implements Serializable {
    public String HOTEL_NAME;
    public int order_status;//1未付款2已支付（有效单）3已关闭（无效单）4下单失败（无效单）
    public int can_cancel;//0 不能1 可能
    public int refund_status;//0不是刚取消的1是刚取消的
    public String cancel_message;
    public int room_nums;
    public String trade_no;
    public String average_price;
    public String indate;
    public String outdate;
    public String ADULT_PRICE_LOCAL;
    /**
     * pay_remains_time is a long here but a String in OrderListBean.SimpleOrderBean, so values
     * cannot be copied between the two without parsing.
     */
    public long pay_remains_time;
    public String HOTEL_CODE;
    public String ROOM_CODE;
    public String ROOM_NAME;
    public String ROOM_PAX;
    public String PRICE_CODE;
    public String CCHARGES_CODE;
    public String CCHARGES_OVERLAP_CODE;
    public String count_rooms;
    public ArrayList<RoomInfor> room_details_l;
    public String TOTAL_CHILD_PRICE_LOCAL;
    public String total_amount;//总金额
    public String third_order_status;//订单状态
    public String refund_amount;
    public String tenant_phone;
}
