/*
 * A hotel's room list as Comment rows, with min and max price strings and a boxed Double discount.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelDetailShop implements Serializable {
    public String smallprice;
    public String maxprice;
    public String hotelID;
    public Double discount;
    public ArrayList<Comment>houseList;
}
