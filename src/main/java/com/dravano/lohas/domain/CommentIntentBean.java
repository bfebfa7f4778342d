/*
 * Carries one search or review-list request: belong, search_type and attach_id select the mode,
 * while location, stay dates, keyword and the price and fake_comment strings refine it.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class CommentIntentBean implements Serializable {
    public String belong;
    public int search_type;//1点评列表2搜索
    public int attach_id;//点评的id如果是1传2-》ids  3串数组 4串数组
    public String id;

    public String min_price;//多选里面最小的价格


    public String url;
    public String lat;
    public String lng;

    public String checkIn;
    public String checkOut;

    public String keyWord;

    public String fake_comment;
    public String fake_comment_num;
    public String fake_comment_score;
}
