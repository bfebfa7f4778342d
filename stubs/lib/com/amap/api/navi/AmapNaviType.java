/*
 * Stand-in for AMap navigation's AmapNaviType (the AMap navigation SDK is not served by any registry
 * reached here): how the route is travelled. The app only drives.
 */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
