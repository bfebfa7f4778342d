/*
 * All filter option groups for hotel search: star, theme, device, four position kinds, price_type,
 * fake_comment and sore_type lists hold Comment options, while brand holds grouped BrandBean
 * lists.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelFilterBean implements Serializable {
    public String id;
    public ArrayList<Comment>star;
    public ArrayList<Comment>theme;
    public ArrayList<Comment>device;
    public ArrayList<Comment> position_station;
    public ArrayList<Comment> position_scenery;
    public ArrayList<Comment> position_hot;
    public ArrayList<Comment>position_trade;
    public ArrayList<Comment>price_type;
    public ArrayList<Comment> fake_comment;
    public ArrayList<Comment>sore_type;
    public ArrayList<BrandBean>brand;
}
