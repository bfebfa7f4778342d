/*
 * A site city's id, code, name, country, country code and province.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class PicketSiteCity implements Serializable{
    public int CityId;
    public String Code;
    public String Name;
    public String Country;
    public String CountryCode;
    public String Province;
}
