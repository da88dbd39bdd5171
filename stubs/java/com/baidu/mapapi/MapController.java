// Stand-in for the Baidu Map SDK's MapController (a renderer is not rebuilt): moves and zooms
// its MapView at once, without animation.
package com.baidu.mapapi;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Sets the zoom level, kept within the map's range, and returns the level now in use.
     */
    public int setZoom(int zoomLevel) {
        mapView.setZoomLevel(zoomLevel);
        return mapView.getZoomLevel();
    }

    /**
     * The centre changes at once, while the SDK's animateTo pans to the point over time.
     */
    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    /**
     * Picks the closest zoom level at which the given latitude and longitude spans (in
     * millionths of a degree) fit in the view.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM
                && (mapView.spanToPixels(lonSpanE6, zoom) > mapView.getViewWidth()
                        || mapView.spanToPixels(latSpanE6, zoom) > mapView.getViewHeight())) {
            zoom--;
        }
        mapView.setZoomLevel(zoom);
    }
}
