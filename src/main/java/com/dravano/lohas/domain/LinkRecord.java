/*
 * Maps a city id and name to a code, a lyCityID and an int flag.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class LinkRecord implements Serializable {
    public int cityid;//真实id
    public String name;//真实名字
    public String code;
    public int lyCityID;
    public int flag;
}
