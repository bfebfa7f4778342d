/*
 * Quoted room: hotel and room codes and names, dates, currencies, duration, children, adult and
 * child prices, extra beds, status, breakfast, average price and proportion, plus nested
 * CancelInfo terms.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;

public class RoomDetailBean implements Serializable {
    public String HOTEL_CODE;
    public String HOTEL_NAME;
    public String Hotel_Star_Code;
    public String ROOM_CODE;
    public String ROOM_NAME;
    public String ROOM_PAX;
    public String PRICE_CODE;
    public String CCHARGES_CODE;

    public String Indate;
    public String Outdate;

    public String CURRENCY_CODE;
    public String CURRENCY_NAME;
    public String LOCAL_CURRENCY;
    public String LOCAL_CURRENCY_NAME;
    public String DURATION;
    public String CHILDREN;
    public String ADULT_PRICE_LOCAL;
    public String TOTAL_ADULT_PRICE_LOCAL;
    public String EXTRA_BED_INDICATOR;
    public String NO_OF_EXTRA_BEDS;
    public String STATUS;
    public String CHILD_PRICE_LOCAL;
    public String breakfast;//早餐
    public String average_price;
    public String proportion;
    public CancelInfo cancel_infor;

    /**
     * CancelInfo holds cancel_status as an int plus policy, time, tag and message strings; reach
     * it through cancel_infor, a reference that stays null when absent.
     */
    public class CancelInfo implements Serializable{
        public int cancel_status;
        public String FULL_CANCELLATION_POLICY;// 全款退订
        public String EFFECTIVE_FROM;// 退订手续费用
        public String TIME_AFTER;// 超过的手续费用
        public String LAST_DATE_BY_WHICH_TO_CANCEL;//注意事项
        public String TIME_BEFORE;//固定时间之前
        public String cancelTag;
        public String cancel_message;//取消
    }

}
