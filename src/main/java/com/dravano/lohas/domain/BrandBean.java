/*
 * Brand id and title, with its entries held as a list of Comment objects.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 品牌
 */
public class BrandBean implements Serializable{
    public String id;
    public String title;
    public ArrayList<Comment> list;
}
