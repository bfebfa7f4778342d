/*
 * A list of calendar dates plus strings for the last and next month.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarBean implements Serializable {
    public String lastMonth;
    public String nextMonth;
    public ArrayList<calendarDate> dateList;
}
