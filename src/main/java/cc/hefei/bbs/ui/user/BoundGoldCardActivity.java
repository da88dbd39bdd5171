/*
 * Shows a read-only summary of a bound gold card: the current user's name and the card ID passed
 * in the intent extra "gold_card_id". All setup happens in preparedCreate, and initView and
 * initData do nothing.
 */
package cc.hefei.bbs.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;

public class BoundGoldCardActivity extends BaseSwipeBackCommonActivity {

	private TextView  bbs_id, gold_card_id,gcard_pic_id;
	private HeadNavigateView head_view;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bound_card_layout);		
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText(R.string.text_my_bound_gold_card);
		bbs_id=(TextView)findViewById(R.id.bbs_id);
		gold_card_id=(TextView)findViewById(R.id.gold_card_id);
		gcard_pic_id=(TextView)findViewById(R.id.gcard_pic_id);
		
		// The name comes from the application's current user, which has to be present or this call
		// throws.
		bbs_id.setText("论坛ID : "+((BBSApplication)mApplication).getCurrentUser().getUsername());
		// Both labels read the same extra; if it is absent, string concatenation prints null.
		gold_card_id.setText("金卡用户 ："+getIntent().getStringExtra("gold_card_id"));
		gcard_pic_id.setText("CC："+getIntent().getStringExtra("gold_card_id"));
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}
	
	

}
