/*
 * One list of citygroup entries, each giving id, name and country; unlike City there is no hot
 * list.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CityForeign implements Serializable {
    public ArrayList<citygroup> city_list;

    public class citygroup implements Serializable {
        public String id;
        public String name;
        public String country;
    }
}
