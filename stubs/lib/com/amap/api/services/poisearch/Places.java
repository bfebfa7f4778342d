/*
 * The places the PoiSearch replacement searches (AMap's POI server can't be had): a handful of
 * airports and railway stations in a few Chinese cities - Beijing, Shanghai, Guangzhou, Shenzhen,
 * Chengdu, Hangzhou, Changzhou (the app's fallback city) and Suzhou (a city with no airport) - each
 * with its city's name, AMap city code and adcode, an AMap-style type description and its GCJ-02
 * coordinate (approximate, to about 100 m).
 */
package com.amap.api.services.poisearch;

final class Places {
    static final String AIRPORT = "交通设施服务;机场相关;飞机场";
    static final String STATION = "交通设施服务;火车站;火车站";

    static final class Place {
        final String id;
        final String name;
        final String type;
        final String city;
        final String cityCode;
        final String adCode;
        final double lat;
        final double lng;

        Place(String id, String name, String type, String city, String cityCode, String adCode, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.city = city;
            this.cityCode = cityCode;
            this.adCode = adCode;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final Place[] ALL = {
            new Place("P0101", "北京首都国际机场", AIRPORT, "北京", "010", "110000", 40.0801, 116.5846),
            new Place("P0102", "北京大兴国际机场", AIRPORT, "北京", "010", "110000", 39.5098, 116.4105),
            new Place("P0103", "北京南站", STATION, "北京", "010", "110000", 39.8652, 116.3786),
            new Place("P0104", "北京站", STATION, "北京", "010", "110000", 39.9029, 116.4270),
            new Place("P0201", "上海浦东国际机场", AIRPORT, "上海", "021", "310000", 31.1443, 121.8083),
            new Place("P0202", "上海虹桥国际机场", AIRPORT, "上海", "021", "310000", 31.1979, 121.3363),
            new Place("P0203", "上海虹桥站", STATION, "上海", "021", "310000", 31.1945, 121.3201),
            new Place("P0301", "广州白云国际机场", AIRPORT, "广州", "020", "440100", 23.3924, 113.2988),
            new Place("P0302", "广州南站", STATION, "广州", "020", "440100", 22.9888, 113.2692),
            new Place("P0401", "深圳宝安国际机场", AIRPORT, "深圳", "0755", "440300", 22.6393, 113.8107),
            new Place("P0402", "深圳北站", STATION, "深圳", "0755", "440300", 22.6094, 114.0291),
            new Place("P0501", "成都双流国际机场", AIRPORT, "成都", "028", "510100", 30.5785, 103.9471),
            new Place("P0502", "成都天府国际机场", AIRPORT, "成都", "028", "510100", 30.3197, 104.4413),
            new Place("P0503", "成都东站", STATION, "成都", "028", "510100", 30.6296, 104.1414),
            new Place("P0601", "杭州萧山国际机场", AIRPORT, "杭州", "0571", "330100", 30.2295, 120.4344),
            new Place("P0602", "杭州东站", STATION, "杭州", "0571", "330100", 30.2909, 120.2126),
            new Place("P0701", "常州奔牛国际机场", AIRPORT, "常州", "0519", "320400", 31.9197, 119.7788),
            new Place("P0702", "常州站", STATION, "常州", "0519", "320400", 31.7822, 119.9717),
            new Place("P0703", "常州北站", STATION, "常州", "0519", "320400", 31.8534, 119.9724),
            new Place("P0801", "苏州站", STATION, "苏州", "0512", "320500", 31.3302, 120.6103),
    };

    private Places() {
    }
}
