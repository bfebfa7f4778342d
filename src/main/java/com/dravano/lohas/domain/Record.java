/*
 * History entry identified by title, city_Id and belong; equals and hashCode use those three only,
 * so id and type never affect equality. Overloaded constructors set different subsets of the
 * fields.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.Objects;

public class Record implements Serializable {
    public String title;
    public String belong;
    public int id;
    public int type;//点评类型
    public int city_Id;

    public Record(String title) {
        this.title = title;
    }

    public Record(String title, String belong) {
        this.title = title;
        this.belong = belong;
    }
    /**
     * Leaves belong null, so this record equals another only if that one's belong is null too.
     */
    public Record(String title,  int city_Id) {
        this.title = title;
        this.city_Id = city_Id;
    }
    public Record(String title, String belong, int id, int type) {
        this.title = title;
        this.belong = belong;
        this.id = id;
        this.type = type;
    }

    public Record(String title, String belong, int id, int type, int city_Id) {
        this.title = title;
        this.belong = belong;
        this.id = id;
        this.type = type;
        this.city_Id = city_Id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Record)) return false;
        Record record = (Record) o;
        // Objects.equals on city_Id autoboxes both ints and compares their values; title and
        // belong match when both are null.
        return (Objects.equals(record.title, this.title) &&
                Objects.equals(record.city_Id, this.city_Id) &&
                Objects.equals(record.belong, this.belong));
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, city_Id, belong);
    }

    @Override
    public String toString() {
        // toString omits city_Id, so two records that differ only by city print alike.
        return "Record{" +
                "title='" + title + '\'' +
                ", belong='" + belong + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
