/*
 * Collects feedback text and a contact email, checks both, and submits them through the
 * application's API on a background task. The send button's handler reads the two input fields
 * that initView assigns. The submission also carries the s_id extra read in initData, so the
 * handler depends on both hooks having run before the button is tapped.
 */
package cc.hefei.bbs.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.TextUtil;
import com.jalrarix.core.view.HeadNavigateView;

import org.apache.commons.lang.StringUtils;

public class FeedbackActivity extends BaseSwipeBackCommonActivity {

	private HeadNavigateView head_view;
	private EditText edit_input_contents;
	private EditText edit_input_email;
	private String s_id;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		setContentView(R.layout.shop_reco_error_layout);

		head_view = (HeadNavigateView) findViewById(R.id.head_view);

		// 返回
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});

		// 标题
		head_view.getTv_center().setText("意见反馈");

		// 填写内容完成按钮初始化
		head_view.getBtn_right().setText("发送");
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否都填好了
				String content = edit_input_contents.getText().toString();
				String email = edit_input_email.getText().toString();
				// StringUtils.isEmpty treats only null or zero-length text as empty, so a body of
				// spaces passes this check. The email must also pass TextUtil.isEmail before
				// anything is sent.
				if (StringUtils.isEmpty(content)) {
					showToast("内容为空");
					edit_input_contents.setText("");
					edit_input_contents.requestFocus();
				} else if (!TextUtil.isEmail(email)) {
					showToast("无效邮箱");
					edit_input_email.requestFocus();
				} else {
					new CommonAsyncTask<CommonResultInfo>(
							FeedbackActivity.this, R.string.text_commit_loading) {

						@Override
						public void onAfterDoInBackgroup(
								CommonResultInfo resultInfo) {

							// A result of 1 counts as success and closes the screen. Null means
							// the call threw or returned nothing. Any other code is reported as a
							// failure.
							if (resultInfo != null && resultInfo.getResult() == 1) {
								showToast("意见反馈成功");
								finish();
							} else if (resultInfo == null) {
								showToast(R.string.msg_load_error);
							} else {
								showToast("意见反馈失败");
							}

						}

						@Override
						public CommonResultInfo onDoInBackgroup() {
							CommonResultInfo resultInfo = null;
							try {
								// Exceptions are caught and logged, so the task returns null,
								// which onAfterDoInBackgroup reports as a load error.
								resultInfo = ((BBSApplication) mApplication)
										.getApi().recover_error(
												edit_input_contents.getText()
														.toString(), s_id,
												null, null,
												edit_input_email.getText()
														.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return resultInfo;
						}

					}.execute();
				}
			}
		});

	}

	@Override
	protected void initView() {
		edit_input_contents = (EditText) findViewById(R.id.shop_input_contents);
		edit_input_email = (EditText) findViewById(R.id.shop_input_email);
	}

	@Override
	protected void initData() {
		// getStringExtra yields null when the extra is absent, and that null is then passed on to
		// recover_error.
		s_id = getIntent().getStringExtra("s_id");
	}
}
