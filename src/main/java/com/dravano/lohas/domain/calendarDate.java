/*
 * Serializable value pair, set once by the constructor and then read or changed through its public
 * fields.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

/**
 * One day cell of a calendar month: the day of the month and whether it can be chosen.
 */
public class calendarDate implements Serializable {
    public int date;
    public boolean check;

    public calendarDate(int date, boolean check) {
        this.date = date;
        this.check = check;
    }
}
