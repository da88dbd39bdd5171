/*
 * Works as a routing screen for a push notification: it reads the NotificationData extra, parses
 * its URI as JSON and opens the matching detail screen. A type of "thread" with detail type
 * "thread" builds a Thread from the nested "data" JSON and opens PostActivity. A type of "event"
 * with detail type "event" passes the detail id to CampaignDetailActivity. When nothing is opened
 * and Menu2Activity is not in the foreground, SplashActivity is started instead. The activity then
 * finishes itself, so it never stays on screen.
 */
package cc.hefei.bbs.apn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cc.hefei.bbs.ui.Menu2Activity;
import cc.hefei.bbs.ui.SplashActivity;
import cc.hefei.bbs.ui.life.event.CampaignDetailActivity;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.androidpn.client.dto.NotificationData;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.util.ActivityUtil;

public class APNActivity extends BaseCommonActivity {

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

	}

	/**
	 * Put on every intent this screen starts toward a detail page, marking it as coming from a
	 * notification.
	 */
	public static final String INTENT_IS_APN = "is_apn";

	private String APN_TYPE = "apn_type";

	private String APN_DETAIL_TYPE = "apn_detail_type";

	private String APN_DETAIL_ID = "apn_detail_id";

	private String APN_DATA = "data";

	@Override
	protected void initView() {
	

	}

	@Override
	protected void initData() {
		// A missing extra leaves data null, so data.getUri() throws and the outer catch handles
		// it.
		NotificationData data = (NotificationData) getIntent()
				.getSerializableExtra("NOTIFICATION_DATA");
		try {
			JSONObject json = new JSONObject(data.getUri());
			String apn_type = json.getString(APN_TYPE);
			String apn_detail_type = json.getString(APN_DETAIL_TYPE);
			String apn_detail_id = json.getString(APN_DETAIL_ID);
			String apn_data = "";

			// An empty type skips all navigation, the splash fallback included, and the activity
			// only finishes.
			if (!TextUtils.isEmpty(apn_type)) {
				Intent intent = null;
				// Both type fields must match. A "thread" type with another detail type leaves
				// intent null and falls through to the splash check.
				if (apn_type.equals("thread")) {
					if ("thread".equals(apn_detail_type)) {
						try {
							cc.hefei.bbs.model.Thread thread;
							apn_data = json.getString(APN_DATA);
							thread = new cc.hefei.bbs.model.Thread(new JSONObject(apn_data));
							intent = new Intent(this, PostActivity.class);
							intent.putExtra("thread", thread);
							intent.putExtra(INTENT_IS_APN, true);
							startActivity(intent);
						} catch (JSONException e) {
							CorePreferences.ERROR(e);
						}
					}
				} else if (apn_type.equals("event")) {
					if ("event".equals(apn_detail_type)) {
						intent = new Intent(this, CampaignDetailActivity.class);
						intent.putExtra("e_id", apn_detail_id);
						intent.putExtra(INTENT_IS_APN, true);
						startActivity(intent);
					}
				}

				// 没有可以跳转的页面且没有首页 调转到闪屏页
				if (intent == null
						&& !ActivityUtil.isAppOnForeground(this,
								Menu2Activity.class.getName())) {
					// Gives the user an entry point when the notification could not be routed and
					// the main menu is not showing.
					startActivity(new Intent(this, SplashActivity.class));
				}
			}
		} catch (Exception e) {
			CorePreferences.ERROR(e);

			// The same fallback applies to any failure while parsing the outer JSON.
			if (!ActivityUtil.isAppOnForeground(this, Menu2Activity.class
					.getName())) {
				startActivity(new Intent(this, SplashActivity.class));
			}
		}
		// 结束页面
		finish();
	}

}
