/*
 * A named entry whose image is an int, both set once by the constructor.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class HomeSec implements Serializable {
    public int image;
    public String name;

    public HomeSec(String name,int image){
        this.image = image;
        this.name = name;
    }
}
