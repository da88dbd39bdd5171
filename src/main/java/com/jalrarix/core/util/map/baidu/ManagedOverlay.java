package com.jalrarix.core.util.map.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of markers; changes show after OverlayManager.populate().
 */
public class ManagedOverlay {
    private final List<ManagedOverlayItem> items = new ArrayList<ManagedOverlayItem>();

    ManagedOverlay() {
    }

    public void add(ManagedOverlayItem item) {
        items.add(item);
    }

    public void removeAll() {
        items.clear();
    }

    public List<ManagedOverlayItem> getItems() {
        return items;
    }
}
