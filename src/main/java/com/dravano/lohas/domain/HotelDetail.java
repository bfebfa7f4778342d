/*
 * Full detail of one hotel: title, star, address, phone and coordinates, pictures and devices,
 * nearby position relations, and two room lists as Comment rows.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotelDetail implements Serializable{


    public String title;
    /**
     * rate is a boxed Double, so it can be null when absent and must be checked before unboxing.
     */
    public Double rate;//总体点评
    public String star;
    public String address;
    public String desc;
    public String phone;//电话
    public String lat;
    public String lng;
    public String share_url;
    public String belong;//地域
    public List<String> pics;//图片
    public List<String> device;//设备
    public String map_image;//位置图
    public String third_comment_url;
    public ArrayList<PositionBean> positionRelation;//地域景点列表
    public ArrayList<Comment> shop;//售卖房间的集合
    public ArrayList<Comment> info_shop;//售卖房间的集合


}
