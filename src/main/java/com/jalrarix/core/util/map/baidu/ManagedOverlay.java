package com.jalrarix.core.util.map.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of markers. OverlayManager.populate() puts the overlay on the map; after that, adding
 * or removing items shows on the map at once.
 */
public class ManagedOverlay {
    private final List<ManagedOverlayItem> items = new ArrayList<ManagedOverlayItem>();
    private final OverlayManager manager;

    ManagedOverlay(OverlayManager manager) {
        this.manager = manager;
    }

    public void add(ManagedOverlayItem item) {
        items.add(item);
        manager.refresh();
    }

    public void removeAll() {
        items.clear();
        manager.refresh();
    }

    public List<ManagedOverlayItem> getItems() {
        return items;
    }
}
