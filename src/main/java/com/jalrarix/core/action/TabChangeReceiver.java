/*
 * Forwards broadcasts with the tab-change action to the given TabChanger, passing the tab_index
 * extra; a missing extra selects tab 0.
 */
package com.jalrarix.core.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TabChangeReceiver extends BroadcastReceiver {
	private final TabChanger tabChanger;

	public TabChangeReceiver(TabChanger tabChanger) {
		this.tabChanger = tabChanger;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored.
		if ("cc.hefei.bbs.intent.action.CHANGE_TAB".equals(action)) {
			int index = intent.getIntExtra("tab_index", 0);
			tabChanger.changeTab(index);
		}
	}
}
