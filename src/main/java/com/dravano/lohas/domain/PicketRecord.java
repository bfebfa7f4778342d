/*
 * A route record from a start to an arrival city, each with name, code and belong. Equality and
 * hashing use only the start side, so two records with the same start city but different arrival
 * cities are equal and a HashSet keeps just one of them.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.Objects;

public class PicketRecord implements Serializable {
    /**
     * id is not set by the constructor and is ignored by equals and hashCode.
     */
    public int id;
    public String start_city;
    public String arrive_city;
    public String start_city_code;
    public String arrive_city_code;
    public String start_city_belong;
    public String arrive_city_belong;

    public PicketRecord(String start_city, String arrive_city, String start_city_code,
                        String arrive_city_code, String start_city_belong, String arrive_city_belong) {
        this.start_city = start_city;
        this.arrive_city = arrive_city;
        this.start_city_code = start_city_code;
        this.arrive_city_code = arrive_city_code;
        this.start_city_belong = start_city_belong;
        this.arrive_city_belong = arrive_city_belong;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PicketRecord)) return false;
        PicketRecord record = (PicketRecord) o;
        // Objects.equals lets two null fields match; the instanceof check rejects null and also
        // accepts subclasses.
        return (Objects.equals(start_city, record.start_city) &&
                Objects.equals(start_city_code, record.start_city_code) &&
                Objects.equals(start_city_belong, record.start_city_belong));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, keeping the equals/hashCode contract.
        return Objects.hash(start_city, start_city_code, start_city_belong);
    }

    @Override
    public String toString() {
        return "PicketRecord{" +
                "start_city='" + start_city + "'" +
                "arrive_city='" + arrive_city + "'" +
                ", start_city_code='" + start_city_code + '\'' +
                ", arrive_city_code='" + arrive_city_code + '\'' +
                ", start_city_belong='" + start_city_belong + '\'' +
                ", arrive_city_belong='" + arrive_city_belong + '\'' +
                '}';
    }
}
