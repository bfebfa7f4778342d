/*
 * Stand-in for AMap navigation's AMapNaviLocation: the position a navigation page reports. Only a
 * parameter type here (the stand-in page reports none), so it has no members.
 */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
