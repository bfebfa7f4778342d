/*
 * Per-hotel price summary: smallprice and maxprice, discount, page, the small_* third-party name,
 * pictures and link, and HotelSupplier lists named Allsupplier and Othersupplier.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class MapPrice implements Serializable {
    public String hotelID;
    public String smallprice;
    public String maxprice;
    public String discount;
    public int page;
    public String small_hotel_pic_round;
    public String small_third_name;
    public String small_hotel_pic;
    public String small_hotel_link;
    public String third_image;
    public ArrayList<HotelSupplier> Allsupplier;
    public ArrayList<HotelSupplier> Othersupplier;
}
