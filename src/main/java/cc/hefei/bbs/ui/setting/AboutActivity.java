/*
 * Shows a static about screen: the layout supplies the content, the header's left button closes
 * the activity, and its centre text is set from a string resource.
 */
package cc.hefei.bbs.ui.setting;

import android.os.Bundle;
import android.view.View;

import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;

public class AboutActivity extends BaseSwipeBackCommonActivity{
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about);

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
			
		});
		
		head_view.getTv_center().setText(R.string.more_about_text);
		
	}

	@Override
	protected void initView() {
		
	}

	/**
	 * Both setup hooks are left empty because all the wiring happens in preparedCreate.
	 */
	@Override
	protected void initData() {
		
	}
}
