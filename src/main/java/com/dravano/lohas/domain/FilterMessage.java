/*
 * Carries a filter selection: position strings for star, price, theme and score, a brand, a TAG
 * and the full HotelFilterBean.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class FilterMessage implements Serializable {
    public String position;
    public String starPostion;
    public String pricePostion;
    public String themePostion;
    public String scorePostion;
    public String brand;
    public String TAG;
    public HotelFilterBean bean;
}
