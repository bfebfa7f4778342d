/*
 * Recommended product card: product, store and city names, picture, sale and selling prices, URL,
 * sold count and description, plus third-party id, name and picture.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class RecommendHotel implements Serializable {
    public String productId;
    public String storeName;
    public String city;// = "上海"
    public String productName;// = "场景房"
    public String picUrl;
    public String salePrice;
    public String sellingPrice;
    public String productUrl;
    public String soldCount;// = 17
    public String desc;//头条里面的描述
    public String third_id;
    public String third_name;
    public String third_pic;
}
