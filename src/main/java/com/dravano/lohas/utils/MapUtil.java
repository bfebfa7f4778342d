/*
 * Converts a point between the GCJ-02 and BD-09 coordinate systems in both directions, using fixed
 * offsets plus a small correction in polar form. Both methods take latitude before longitude,
 * return a new {lat, lng} array and share only the X_PI constant.
 */
package com.dravano.lohas.utils;

/**
 * 坐标系转换：GCJ-02（高德、腾讯用的火星坐标）与 BD-09（百度坐标）互转。
 * 结果都是 {纬度, 经度}。
 */
public class MapUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * GCJ-02 转 BD-09。
     *
     * @return {lat, lng}
     */
    public static double[] gcj02_To_Bd09(double lat, double lng) {
        double x = lng;
        double y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLat, bdLng};
    }

    /**
     * BD-09 转 GCJ-02。
     *
     * @return {lat, lng}
     */
    public static double[] bd09_To_Gcj02(double lat, double lng) {
        // The point is first shifted back by the same offsets the forward method adds. The radius
        // and angle corrections are then subtracted, reversing the forward method's steps.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        return new double[]{gcjLat, gcjLng};
    }
}
