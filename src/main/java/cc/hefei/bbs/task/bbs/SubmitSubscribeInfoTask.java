/*
 * Uploads the current user's locally stored subscriptions in the background. When the local list
 * for the user's uid is non-empty, it sends the serialized subscription string with its stored
 * timestamp through the application's HTTP API; any error is logged and the task returns nothing.
 */
package cc.hefei.bbs.task.bbs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.SubscribeBean;

import com.jalrarix.core.constant.CorePreferences;

import java.util.List;

public class SubmitSubscribeInfoTask extends AsyncTask<Void, Void, Void>  {

	private Context context;

	private BBSApplication hfbbs;

	public SubmitSubscribeInfoTask(Context context) {
		this.context = context;
		hfbbs = ((BBSApplication) context.getApplicationContext());
	}

	@Override
	protected Void doInBackground(Void... params) {

		List<SubscribeBean> subs = hfbbs.getUserSubscribeLocal(hfbbs.getCurrentUser()
				.getUid());
		// Nothing is sent when the user has no local subscriptions or the list is null.
		if (subs != null && subs.size() > 0) {
			try {
				// The context must be an Activity, because the API is reached through that
				// Activity's Application.
				HttpApi api = ((BBSApplication) ((Activity) context)
						.getApplication()).getApi();

				api.submitSubscribeInfo(hfbbs.getUserSubscribeLocalStr(hfbbs
						.getCurrentUser().getUid()), hfbbs
						.getUserSubscribeLocalTimeStamp(hfbbs.getCurrentUser()
								.getUid()));
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
		}

		return null;
	}

}
