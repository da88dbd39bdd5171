package cc.hefei.bbs.ui.thread;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cc.hefei.bbs.adapter.AdAdapter;
import cc.hefei.bbs.task.bbs.GetSlideThreadTask;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;

/**
 * Home cell "焦点": the focus slides, one thread per page with its image and subject; a tap opens
 * the thread. A placeholder image shows until slides arrive, and stays when there are none.
 */
public class FocusActivity extends BaseCommonActivity {
	/**
	 * One value for both the adapter and the task, so both work on the same ad type.
	 */
	private static final int AD_TYPE_FOCUS = 0;

	private HeadNavigateView head_view;
	private ViewPager focus_pager;
	private View viewpager_layout;
	private ImageView no_ad_img;
	private AdAdapter adAdapter;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.focus_layout);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getTv_center().setText(R.string.focus_title);
		// INVISIBLE keeps the button's space in the header, unlike GONE.
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		viewpager_layout = findViewById(R.id.viewpager_layout);
		no_ad_img = (ImageView) findViewById(R.id.no_ad_img);
		focus_pager = (ViewPager) findViewById(R.id.focus_pager);
		adAdapter = new AdAdapter(this, AD_TYPE_FOCUS);
		focus_pager.setAdapter(adAdapter);
	}

	@Override
	protected void initData() {
		// The task gets both the pager layout and the placeholder image, because which one shows
		// depends on the slides it loads.
		new GetSlideThreadTask(thisInstance, AD_TYPE_FOCUS, adAdapter, viewpager_layout,
				no_ad_img).execute();
	}

}
