/*
 * Coupon title, code, image, description and end time, plus a third party's name and URL.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class Coupon implements Serializable{
    public String title;
    public String code;
    public String image;
    public String end_time;
    public String desc;
    public String third_name;
    public String third_url;
}
