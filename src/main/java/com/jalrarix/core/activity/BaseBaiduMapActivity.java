package com.jalrarix.core.activity;

import com.baidu.mapapi.MapView;

/**
 * A screen showing a map; the subclass returns the MapView it found in initView.
 */
public abstract class BaseBaiduMapActivity extends BaseCommonActivity {

    /**
     * Valid only after initView has run, since the subclass finds the view there.
     */
    public abstract MapView getMapView();
}
