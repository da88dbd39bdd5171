/*
 * Lets a user report an error about a shop by entering text and an email address, which are sent
 * with the shop id from the "s_id" extra and the name from "s_name". The right header button
 * checks the input in order: content present, email present, email well formed, user logged in. It
 * then either opens LoginActivity or runs a background task that calls recover_error, and it
 * closes the screen on success.
 */
package cc.hefei.bbs.ui.life.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.user.LoginActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.view.HeadNavigateView;

import org.apache.commons.lang.StringUtils;

public class ShopRecovery_errorActivity extends BaseSwipeBackCommonActivity {

	private BBSApplication lifelication;
	private HeadNavigateView head_view;
	private EditText edit_input_contents, edit_input_email;
	private String s_id, s_name;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_reco_error_layout);
		lifelication = (BBSApplication) mApplication;
		s_name = getIntent().getStringExtra("s_name");
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText(R.string.recover_error_title);
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contents = edit_input_contents.getText().toString();
				String email = edit_input_email.getText().toString();
				// 先做四次判断
				if (StringUtils.isEmpty(contents)) {
					showToast("内容为空,请输入内容再提交");
					// Clears the field so the user starts from an empty box before focus returns
					// to it.
					edit_input_contents.setText("");
					edit_input_contents.requestFocus();

				} else if (TextUtils.isEmpty(email)) {
					showToast("邮箱为空");
					edit_input_email.requestFocus();

				} else if (!TextUtils.isEmpty(email) && !TextUtil.isEmail(email)) {
					showToast("无效邮箱");
					edit_input_email.requestFocus();
				} else if (!lifelication.isReady()) {
					Intent intent = new Intent();
					intent.setClass(ShopRecovery_errorActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					new CommonAsyncTask<CommonResultInfo>(ShopRecovery_errorActivity.this, R.string.text_commit_loading) {
						@Override
						public void onAfterDoInBackgroup(CommonResultInfo result) {

							// Only a result code of 1 counts as success. A non-null result with
							// any other code shows the server's message and leaves the screen open.
							if (result != null && result.getResult() == 1) {
								ShopRecovery_errorActivity.this.showToast("纠错成功");
								finish();
							} else {
								if (result == null) {
									ShopRecovery_errorActivity.this.showToast(R.string.msg_load_error);
								} else {
									ShopRecovery_errorActivity.this.showToast(result.getMsg());
								}
							}

						}

						@Override
						public CommonResultInfo onDoInBackgroup() {
							// Any exception from the call leaves this null, which the result step
							// reports as a load error.
							CommonResultInfo results = null;
							try {
								// Content and email are read again at request time, so edits made
								// after pressing submit can still be sent.
								results = ((BBSApplication) mApplication).getApi().recover_error(
										ShopRecovery_errorActivity.this.edit_input_contents.getText().toString(), s_id, s_name, null, edit_input_email.getText().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return results;
						}
					}.execute();
				}
			}
		});
		head_view.getBtn_right().setText(R.string.recover_error);
	}

	@Override
	protected void initView() {
		edit_input_contents = (EditText) findViewById(R.id.shop_input_contents);

		edit_input_email = (EditText) findViewById(R.id.shop_input_email);
	}

	@Override
	protected void initData() {
		// The shop id is read here, while the name is read in preparedCreate; both come from the
		// launching intent.
		s_id = getIntent().getStringExtra("s_id");
	}
}
