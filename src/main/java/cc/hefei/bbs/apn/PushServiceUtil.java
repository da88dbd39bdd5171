package cc.hefei.bbs.apn;

import android.content.Context;

import cc.hefei.bbs.application.BBSApplication;

import com.jalrarix.androidpn.client.PullServiceManager;

/**
 * Starts the push client and keeps it on the application, which stops it through
 * removePullServiceManager().
 */
public class PushServiceUtil {

	/**
	 * Does nothing while the application already holds a client, so a second call does not start
	 * it twice. type, extra and alias are the callers' registration settings for the push server;
	 * the client takes none of them.
	 */
	public void startPNService(Context context, BBSApplication application, int type,
			Object extra, String alias) {
		// The manager is stored only after startService returns. If it throws, nothing is stored
		// and the next call tries again.
		if (application.getPullServiceManager() == null) {
			PullServiceManager manager = new PullServiceManager(context);
			manager.startService();
			application.setPullServiceManager(manager);
		}
	}
}
