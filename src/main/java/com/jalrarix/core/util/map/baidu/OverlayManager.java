package com.jalrarix.core.util.map.baidu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the marker overlays of one MapView and hands their items to the map on populate().
 */
public class OverlayManager {
    private final MapView mapView;
    private final List<ManagedOverlay> overlays = new ArrayList<ManagedOverlay>();

    public OverlayManager(Context context, MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * A new, empty overlay on this map. The map stand-in draws every item as a dot with its
     * title, so the marker picture is not used.
     */
    public ManagedOverlay createOverlay(String name, Drawable defaultMarker) {
        ManagedOverlay overlay = new ManagedOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /**
     * Puts the current items of every overlay on the map, replacing what it showed, and redraws.
     */
    public void populate() {
        mapView.clearItems();
        for (ManagedOverlay overlay : overlays) {
            for (ManagedOverlayItem item : overlay.getItems()) {
                mapView.addItem(item.getPoint(), item.getTitle());
            }
        }
        mapView.invalidate();
    }
}
