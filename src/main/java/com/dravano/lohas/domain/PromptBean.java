/*
 * Search prompt entry: id, name, type string, city id, image, title and belong.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class PromptBean implements Serializable {
    public int id;
    public String name;
    public String type;//1是 国内酒店 0是国外酒店
    public int city_id;
    public String image;
    public String title;
    public String belong;
}
