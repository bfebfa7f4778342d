/*
 * Serializable holder of public id, title and image strings.
 */
package com.dravano.lohas.utils;

import java.io.Serializable;

public class CommentBean implements Serializable {

    public String id;
    public String title;
    public String image;


}
