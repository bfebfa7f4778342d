/*
 * City record of an id, a name and a belong string.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class CityCode implements Serializable {
    public String id;
    public String name;
    public String belong;

}
