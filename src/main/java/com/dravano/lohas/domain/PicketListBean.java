/*
 * Flight search result: acitytimezone and dcitytimezone doubles, a length and flightlist. Each
 * SimplePicketBean has a minimum price, flight numbers, a trip and a back TripBean, and
 * per-provider PriceBean entries; a TripBean pairs a TripInfoBean summary with TransitInfoBean
 * legs.
 */
package com.dravano.lohas.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class PicketListBean implements Serializable {
    public double acitytimezone;
    public double dcitytimezone ;
    public int Content_Length;
    public ArrayList<SimplePicketBean> flightlist;

    public class SimplePicketBean implements Serializable{
        public int price_min;
        public ArrayList<String> flight;
        public TripBean trip;
        public TripBean back;
        public ArrayList<PriceBean> price_tid;
    }

    public class TripBean implements Serializable{
        public TripInfoBean info;
        /**
         * TripInfoBean's flightNumber is a list while each TransitInfoBean leg holds a single
         * flightNumber String.
         */
        public ArrayList<TransitInfoBean> transit;
    }
    public class PriceBean implements Serializable{
        public String logo;
        /**
         * price is an int, as is price_min, so fractional prices cannot be represented.
         */
        public int price;
        public String provider;//供应商
        public String listURL;//链接
    }

    public class TripInfoBean implements Serializable{
        public String airlineName;
        public ArrayList<String> flightNumber;
        public String logo;


        public String startairportTlc;
        public String arriveairportTlc;
        public String departureAirportInfo;
        public String arrivalAirportInfo;

        public String startcity;
        public String arrivecity;

        /**
         * block_time and transit_time stay strings; no parsing happens in these beans.
         */
        public String block_time;

        public String startdate;
        public String arrivedate;
        public int s;
    }

    public class TransitInfoBean implements Serializable{
        public String airlineName;
        public String flightNumber;
        public String logo;

        public String craftTypeName;//飞机类型
        public String airsize;//飞机大小
        public String mealType;//膳食类型


        public String startairportTlc;
        public String arriveairportTlc;
        public String departureAirportInfo;
        public String arrivalAirportInfo;

        public String startcity;
        public String arrivecity;

        public String transit_time;

        public String startdate;
        public String arrivedate;
    }
}
