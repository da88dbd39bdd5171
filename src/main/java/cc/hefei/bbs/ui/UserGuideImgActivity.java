/*
 * Shows the guide screen that appears on first launch. Its single action, the experience button,
 * opens Menu2Activity with a fade transition and finishes this screen. The back key opens an exit
 * dialog rather than leaving directly. initView and initData do nothing, because all setup happens
 * in preparedCreate.
 */
package cc.hefei.bbs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import cc.hefei.bbs.application.BBSApplication;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.anim.AnimBean;
import com.jalrarix.core.util.ActivityUtil;

public class UserGuideImgActivity extends BaseCommonActivity {
	private ImageView img;
	private View scrollView;

	private Button experience;
	private BBSApplication hfbbs;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		setContentView(R.layout.user_guide_img);
		hfbbs = (BBSApplication) getApplication();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		experience = ((Button) findViewById(R.id.experience));
		experience.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserGuideImgActivity.this,
						Menu2Activity.class);
				UserGuideImgActivity.this.startActivity(intent);
				// The guide finishes itself so that back from the menu cannot return here.
				UserGuideImgActivity.this.finish();
				// 切换Activity的方法
				overridePendingTransition(R.anim.fade, R.anim.hold);

			}
		});
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back opens the exit dialog because the splash screen behind it has already finished,
			// so there is nothing to go back to.
			ActivityUtil.exitDialog(this, R.string.app_name);
		}
		return false;
	}

	@Override
	public AnimBean getFinishAnim() {
		return null;
	}

}
