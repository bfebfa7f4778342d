/*
 * Links a hotel id to a position id and title with a distance string.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class PositionBean implements Serializable {
    public String id;
    public String position_id;
    public String position_title;
    public String hotel_id;
    public String distance;


}
