package com.jalrarix.core.util.lbs;

import com.baidu.mapapi.GeoPoint;

/**
 * Conversions for the Baidu map.
 */
public class BaiduMapUtil {

    /**
     * The map point of a latitude and longitude in degrees (stored as millionths of a degree).
     */
    public static GeoPoint getPoint(double lat, double lon) {
        return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
    }
}
