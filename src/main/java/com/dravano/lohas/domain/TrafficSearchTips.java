/*
 * A search suggestion pairing a city name with its lohas_city_id.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class TrafficSearchTips implements Serializable {
    public String city_name;
    public int lohas_city_id;
}
