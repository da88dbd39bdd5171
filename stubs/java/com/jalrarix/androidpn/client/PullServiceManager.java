// Stand-in for the androidpn push client's service manager (its server commands devices): it keeps
// only whether the client is running and opens no connection.
package com.jalrarix.androidpn.client;

import android.content.Context;

public class PullServiceManager {

	private boolean running;

	public PullServiceManager(Context context) {
	}

	public void startService() {
		running = true;
	}

	public void stopService() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
