package com.jalrarix.core.action;

/**
 * Something that can switch to another tab on request, such as a tab activity asked by
 * {@link TabChangeReceiver}.
 */
public interface TabChanger {

    /**
     * index counts tabs from zero, as TabHost.setCurrentTab takes it.
     */
    void changeTab(int index);
}
