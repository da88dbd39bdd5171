/*
 * On each broadcast it receives, it starts the push notification service through PushServiceUtil,
 * but only if BBSApplication has push enabled. For a connectivity change it first removes the
 * application's pull service manager.
 */
package cc.hefei.bbs.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.hefei.bbs.application.BBSApplication;

import com.jalrarix.core.constant.CorePreferences;

public class APNRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CorePreferences.DEBUG("Jordan APNRecevier startup");
		try {
			// The cast needs the application to be a BBSApplication; a failure lands in the catch
			// below and is only logged.
			BBSApplication application = (BBSApplication) context.getApplicationContext();
			if (application.isEnablePushNotification()) {
				PushServiceUtil pushServiceUtil = new PushServiceUtil();
				// 如果是网络改变的话重新加载PullServiceManager
				if (intent.getAction().equals(
						android.net.ConnectivityManager.CONNECTIVITY_ACTION))
					application.removePullServiceManager();
				pushServiceUtil.startPNService(context,
						application,
						1, null,
						"123456");
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}

	}

}
