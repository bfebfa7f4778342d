/*
 * A third party's name, URL and image, all strings.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class ThirdBean implements Serializable {
    public String name;
    public String url;
    public String image;

}
