/*
 * Lets the user pick one of three upload image quality levels, stored in the application as 1 low,
 * 2 normal or 3 high. Each row's tap moves the check mark with initSetting and then saves the
 * level. refreshUI re-reads the stored level on creation and on every resume, so the mark matches
 * the stored value.
 */
package cc.hefei.bbs.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.view.Switch;

public class UploadQualityActivity extends BaseSwipeBackCommonActivity {

	private BBSApplication hfbbs;
	private View setting_pic_hd;
	private View setting_pic_normal;
	private View setting_pic_low;
	private ImageView setting_pic_hd_ic;
	private ImageView setting_pic_normal_ic;
	private ImageView setting_pic_low_ic;
	private Switch switch_wifi;
	private Button top_back_btn;
	private TextView top_nav_title;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_pic_layout);
		hfbbs = (BBSApplication) getApplication();

		top_back_btn = (Button) findViewById(R.id.top_back_btn);
		// This layout uses its own top bar, whose back button and title are made visible
		// explicitly here.
		top_back_btn.setVisibility(View.VISIBLE);
		top_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadQualityActivity.this.finish();
			}
		});
		top_nav_title = (TextView) findViewById(R.id.top_nav_title);
		top_nav_title.setText(R.string.setting_pic_title);
		top_nav_title.setVisibility(View.VISIBLE);
		setting_pic_hd = findViewById(R.id.setting_pic_hd_layout);
		setting_pic_normal = findViewById(R.id.setting_pic_normal_layout);
		setting_pic_low = findViewById(R.id.setting_pic_low_layout);
		setting_pic_hd_ic = (ImageView) findViewById(R.id.setting_pic_hd_ic);
		setting_pic_normal_ic = (ImageView) findViewById(R.id.setting_pic_normal_ic);
		setting_pic_low_ic = (ImageView) findViewById(R.id.setting_pic_low_ic);

		setting_pic_hd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 3 is the high level, which initSetting maps to the hd icon.
				initSetting(3);
				hfbbs.setUloadQuality(3);
			}
		});
		setting_pic_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSetting(2);
				hfbbs.setUloadQuality(2);
			}
		});
		setting_pic_low.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSetting(1);
				hfbbs.setUloadQuality(1);
			}
		});

		refreshUI();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * refreshUI also runs in preparedCreate; repeating it here syncs the mark with the stored
	 * level each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	private void refreshUI() {
		initSetting(hfbbs.getUloadQuality());
	}

	/**
	 * Exactly one of the three check icons is visible. Any value other than 1 or 2, such as 0 or
	 * 5, falls to the last branch and marks high quality.
	 */
	private void initSetting(int quality) {
		if (quality == 1) {
			setting_pic_hd_ic.setVisibility(View.INVISIBLE);
			setting_pic_normal_ic.setVisibility(View.INVISIBLE);
			setting_pic_low_ic.setVisibility(View.VISIBLE);
		} else if (quality == 2) {
			setting_pic_hd_ic.setVisibility(View.INVISIBLE);
			setting_pic_normal_ic.setVisibility(View.VISIBLE);
			setting_pic_low_ic.setVisibility(View.INVISIBLE);
		} else {
			setting_pic_hd_ic.setVisibility(View.VISIBLE);
			setting_pic_normal_ic.setVisibility(View.INVISIBLE);
			setting_pic_low_ic.setVisibility(View.INVISIBLE);
		}
	}

}
