package com.jalrarix.core.util.map.baidu;

import com.baidu.mapapi.GeoPoint;

/**
 * One marker of a ManagedOverlay.
 */
public class ManagedOverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;

    public ManagedOverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
