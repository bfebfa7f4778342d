/*
 * One supplier's id, name, image, link and average, all strings.
 */
package com.dravano.lohas.domain;

public class HotelSupplier {
    public String third_id;
    public String third_name;
    public String third_image;
    public String third_link;
    public String average;
}
