/*
 * Collects a star rating, an optional average price and review text for one shop, checks them, and
 * posts them through the application's API. initData reads the shop id and name from the launching
 * intent, and the rating bar listener keeps the latest rating as text. The header's right button
 * validates the fields in a fixed order. If the application is not ready it opens LoginActivity
 * instead of posting. A successful post shows a toast and closes the screen.
 */
package cc.hefei.bbs.ui.life.shop.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.view.HeadNavigateView;

import org.apache.commons.lang.StringUtils;

public class ShopCommentActivity extends BaseSwipeBackCommonActivity {
	private TextView shop_name;
	private RatingBar shop_ratting;
	private EditText edit_aver_price;
	private EditText input_contents;
	private HeadNavigateView head_view;
	private String s_id;
	private String s_name;
	/**
	 * Stays null until the user moves the rating bar, which is how submit tells "no rating given"
	 * apart from any chosen value, 0 included; the float is kept as text, so 3.5 becomes "3.5".
	 */
	private String s_grade;
	private BBSApplication lifelication;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_comment_layout);
		lifelication = (BBSApplication) mApplication;

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText(R.string.btn_comment);
		head_view.getBtn_right().setText("提交");
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = input_contents.getText().toString();
				String price = edit_aver_price.getText().toString();
				// Checks stop at the first failure, in this order: empty text, text over 500
				// characters, price over 8 characters, missing rating; e.g. a 600-character review
				// with no rating only reports the length.
				if (StringUtils.isEmpty(content)) {
					showToast("请输入评价内容");
					input_contents.setText("");
					input_contents.requestFocus();
				} else if (content.length() > 500) {
					showToast("评论文字不能超过500字");
				} else if (price.length() > 8) {
					showToast("请输入8位整数的价格");
				} else if (s_grade == null) {
					showToast("请评价星级");
				} else {
					CorePreferences.DEBUG("lifelication.isReady():"+lifelication.isReady());
					// When not ready nothing is posted and the screen stays open with the typed
					// text, so the user can submit again after logging in.
					if (!lifelication.isReady()) {
						Intent intent = new Intent();
						intent.setClass(ShopCommentActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						new CommonAsyncTask<CommonResultInfo>(ShopCommentActivity.this, R.string.text_commit_loading) {

							@Override
							public void onAfterDoInBackgroup(CommonResultInfo result) {
								// A non-null result whose code is not 1 shows the server's message
								// and the screen stays open.
								if (result != null && result.getResult() == 1) {
									showToast("评论成功");
									finish();
								} else if (result == null) {
									showToast(R.string.msg_load_error);
								} else {
									showToast(result.getMsg());
								}
							}

							@Override
							public CommonResultInfo onDoInBackgroup() {
								// Any exception is printed and leaves info null, which
								// onAfterDoInBackgroup reports with the generic load-error
								// message; the fourth API argument is always null here.
								CommonResultInfo info = null;
								try {
									info = ((BBSApplication) mApplication)
											.getApi()
											.publicComment(
													input_contents.getText().toString(),
													edit_aver_price
															.getText()
															.toString(),
													s_id, null, s_grade);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return info;
							}
						}.execute();
					}
				}
			}
		});
	}

	@Override
	protected void initView() {
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_ratting = (RatingBar) findViewById(R.id.shop_comment_rating);
		edit_aver_price = (EditText) findViewById(R.id.edit_aver_price);
		input_contents = (EditText) findViewById(R.id.shop_input_contents);
		shop_ratting
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						shop_ratting.setRating(rating);
						// Runs on every change of the bar, so the last value set before submit is
						// the one sent.
						s_grade = String.valueOf(rating);
					}
				});
	}

	@Override
	protected void initData() {
		// Both extras are put by ShopCommentListActivity when it opens this screen; s_id is passed
		// unchanged to publicComment.
		s_name = getIntent().getStringExtra("s_name");
		s_id = getIntent().getStringExtra("s_id");
		shop_name.setText(s_name);
	}

}
