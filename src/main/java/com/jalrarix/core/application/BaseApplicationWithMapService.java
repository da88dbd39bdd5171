package com.jalrarix.core.application;

import com.jalrarix.core.http.HttpAPIAdapter;

/**
 * Application for apps that show Baidu maps. The map SDK in this build is a plain stand-in that
 * needs no manager, so this adds nothing to BaseApplication; the map key is read by
 * AppCore.getCoreConfig().getAppBaiduMapKey().
 */
public abstract class BaseApplicationWithMapService<T extends HttpAPIAdapter> extends BaseApplication<T> {
}
