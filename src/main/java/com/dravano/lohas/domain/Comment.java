/*
 * General row object reused by other beans for filter options, rooms and offers, mixing display
 * text, picture, room and price codes, integer status flags, a UI selection mark and third-party
 * price fields.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
    public String title;
    public String theme;
    public String remain;
    public String content;
    public String picture;
    public String breakfast;
    public String average;
    public String name;

    public String ROOM_CODE;
    public String ROOM_PAX;
    public String PRICE_CODE;
    public String HOTEL_CODE;
    public String CCHARGES_CODE;
    public String isort;
    public boolean check;//多选标记
    public int cancel_status;//取消的状态（0不能取消；1能）
    public String cancelTag;//取消的状态（下面一句是取消政策）
    public String paymentType;//付款类型
    public int breakfast_status;//含早的状态（0:不含，1：单早，2：双早）
    public int pay_status;//付款的状态（0：在线，1到店）
    public int is_collect;//收藏的状态（0：未收藏，1：已收藏）

    public String third_price;
    public String third_id;
    public String third_url;
    public String third_type;//third_type 0表示 AppPrice

    public Comment(){
    }
    /**
     * Builds an entry with only a title; every other field keeps its default, null for strings and
     * 0 or false for primitives.
     */
    public Comment(String title) {
        this.title = title;
    }
}
