/*
 * Runs the splash screen. On create it sends a startup broadcast, turns notifications on at first
 * launch and starts the push service when needed, then begins fetching the loading ad. After 4000
 * ms, startSplash opens the user guide on first launch or Menu2Activity otherwise. If the ad was
 * tapped first, its click handler has already opened the post or event, and startSplash skips its
 * own navigation. The ad task falls back to cached ad JSON when the fetch fails.
 */
package cc.hefei.bbs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cc.hefei.bbs.apn.PushServiceUtil;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.SplashAdInfo;
import cc.hefei.bbs.ui.life.event.CampaignDetailActivity;
import cc.hefei.bbs.ui.post.PostActivity;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.reflect.ReflectUtil;
import com.jalrarix.core.task.CommonAsyncTask;

public class SplashActivity extends BaseCommonActivity {
	private BBSApplication hfbbs;

	private ImageView image_ad_custom;
	public static final String INTENT_IS_SPLASH_AD = "is_splash_ad";

	/**
	 * This flag is written by the ad click handler and read by the delayed startSplash, so only
	 * one of them navigates away.
	 */
	private boolean clickedAd;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		hfbbs = (BBSApplication) mApplication;
		sendBroadcast(new Intent("cc.hefei.bbs.startup"));

		// Turning notifications on at first launch makes the following check start the push
		// service.
		if (hfbbs.isFirst()){
			hfbbs.setNotify(true);
		}
		if (hfbbs.isFirst() || hfbbs.getNotify()) {
			startPushService();
		}
		
		// The ad fetch runs alongside the 4-second timer set in initData, so a slow ad never
		// delays navigation.
		new GetLoadingAdInfo(this).execute();
	}

	@Override
	protected void initView() {
		image_ad_custom = (ImageView) findViewById(R.id.image_ad_custom);
	}

	/**
	 * 启动引导页
	 */
	private void doSplash() {
		hfbbs.setIsFirst(false);
		Intent intent = new Intent(SplashActivity.this,
				UserGuideImgActivity.class);
		intent.putExtra("isFirst", 1);
		intent.putExtra("app", "splash");

		this.startActivity(intent);

		finish();
	}

	private void startPushService() {
		PushServiceUtil pushServiceUtil = new PushServiceUtil();
		hfbbs.removePullServiceManager();
		pushServiceUtil.startPNService(this, hfbbs, 1, null, "123456");
	}

	@Override
	protected void initData() {
		// The 4000 ms delay gives the ad time to load and be tapped before the next screen opens.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startSplash();
			}
		}, 4000);
	}

	/**
	 * 跳转
	 */
	private void startSplash() {

		// doSplash clears the first-launch flag, so the guide appears only once; after an ad click
		// the guide waits for the next launch.
		if (hfbbs.isFirst() && !clickedAd) {
			doSplash();
		} else {
			// After an ad click that handler has already opened the post or event and finished this
			// screen, so the menu is not started a second time.
			if (!clickedAd) {
				Intent intent = new Intent(SplashActivity.this,
						Menu2Activity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fade, R.anim.hold);

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
		}
		return false;
	}

	public class GetLoadingAdInfo extends CommonAsyncTask<SplashAdInfo> {

		public GetLoadingAdInfo(Context context) {
			super(context);
		}

		@Override
		public void onAfterDoInBackgroup(SplashAdInfo result) {

			// When the network fetch fails, the cached ad JSON from getPreLoadingImage is copied
			// into a SplashAdInfo by reflection. A parse error is logged and leaves result null,
			// so no ad is shown.
			if (result == null) {
				String preImgInfo = hfbbs.getPreLoadingImage();
				if (!TextUtils.isEmpty(preImgInfo)) {
					try {
						result = (SplashAdInfo) ReflectUtil.copy(SplashAdInfo.class,
								new JSONObject(preImgInfo));
					} catch (Exception e) {
						CorePreferences.ERROR(e);
					}
				}
			}

			if (result != null) {
				final String type = result.getType();
				final String id = result.getId();
				// The application flag is set true only around this single setImage call and reset
				// to false right after, so it affects just the ad image.
				hfbbs.setEnableNoImgModeUnact(true);
				setImage(image_ad_custom, result.getImage(),
						R.drawable.bg_hexagonal_blank, 1);
				hfbbs.setEnableNoImgModeUnact(false);

				// Fades the ad in from fully transparent to opaque over 300 ms.
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(300);
				image_ad_custom.setAnimation(animation);

				image_ad_custom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the types "thread" and "event" react to a tap; any other type
						// ignores it, and the timer navigates as usual.
						if ("thread".equals(type)) {
							// Set before finish so that the pending startSplash does not open the
							// menu as well.
							clickedAd = true;
							Intent intent = new Intent(SplashActivity.this,
									PostActivity.class);
							intent.putExtra("splash_t_id", id);
							intent.putExtra(INTENT_IS_SPLASH_AD, true);
							startActivity(intent);
							finish();
						} else if ("event".equals(type)) {
							clickedAd = true;
							Intent intent = new Intent(SplashActivity.this,
									CampaignDetailActivity.class);
							intent.putExtra("e_id", id);
							intent.putExtra(INTENT_IS_SPLASH_AD, true);
							startActivity(intent);
							finish();
						}
					}
				});
			}

		}

		@Override
		public SplashAdInfo onDoInBackgroup() {
			SplashAdInfo result;
			try {
				// Exceptions become null, so onAfterDoInBackgroup can try the cached ad instead.
				result = hfbbs.getApi().getLoadingAdInfo();
			} catch (Exception e) {
				CorePreferences.ERROR(e);
				result = null;
			}
			return result;
		}

	}
}
