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
    private boolean populated;

    public OverlayManager(Context context, MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * A new, empty overlay on this map. The map stand-in draws every item as a dot with its
     * title, so the marker picture is not used.
     */
    public ManagedOverlay createOverlay(String name, Drawable defaultMarker) {
        ManagedOverlay overlay = new ManagedOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    /**
     * Puts the overlays on the map with their current items, replacing what it showed, and
     * redraws; from then on every change to an overlay's items shows at once.
     */
    public void populate() {
        populated = true;
        refresh();
    }

    /** Shows the items of every overlay again, once the overlays are on the map. */
    void refresh() {
        if (!populated) {
            return;
        }
        mapView.clearItems();
        for (ManagedOverlay overlay : overlays) {
            for (ManagedOverlayItem item : overlay.getItems()) {
                mapView.addItem(item.getPoint(), item.getTitle());
            }
        }
        mapView.invalidate();
    }
}
