/*
 * A shortcut pairing a title with an int position, both set by the constructor.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class ShotCut implements Serializable {
    public String title;
    public int position;

    public ShotCut(String title, int position) {
        this.title = title;
        this.position = position;
    }
}
