/*
 * Non-serializable event payload: a message and TAG plus city id, picket city code and levels,
 * belong, search mode, brand ids and check-in/check-out strings.
 */
package com.dravano.lohas.domain;

public class DafultMessageEvent {
    public String message;
    public String TAG;
    public int city_id;

    public String picket_city_code;
    public String picket_level_cn;
    public String picket_level_foreign;

    public String belong;
    public int search_type;//搜索的时候传1其他的传2
    public int attach_id;//点评的id如果是1传2-》ids  3串数组 4串数组

    public String brand_ids;

    //主页面处理
    public String checkin;
    public String checkout;
}
