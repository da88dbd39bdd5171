package com.jalrarix.core.activity;

import android.app.TabActivity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.jalrarix.core.action.TabChangeReceiver;
import com.jalrarix.core.action.TabChanger;

/**
 * Base of the tab screens. The subclass builds its tabs in preparedCreate; while the screen
 * exists, a change-tab broadcast selects the tab given by its "tab_index" extra.
 */
public abstract class BaseTabActivity extends TabActivity implements TabChanger {

    /**
     * Senders of the change-tab broadcast must use this action.
     */
    private static final String ACTION_CHANGE_TAB = "cc.hefei.bbs.intent.action.CHANGE_TAB";

    private TabChangeReceiver tabChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs are built before the receiver is registered, so a broadcast never selects a tab
        // that does not exist yet.
        preparedCreate(savedInstanceState);
        tabChangeReceiver = new TabChangeReceiver(this);
        registerReceiver(tabChangeReceiver, new IntentFilter(ACTION_CHANGE_TAB));
    }

    protected abstract void preparedCreate(Bundle savedInstanceState);

    @Override
    public void changeTab(int index) {
        getTabHost().setCurrentTab(index);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(tabChangeReceiver);
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
