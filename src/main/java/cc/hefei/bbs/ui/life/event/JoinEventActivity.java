/*
 * Lets a logged-in user apply for one event by giving a mobile number. The event id, name and tip
 * come from the intent. initData shows the user name, a hint with the event name, and the tip, and
 * onResume prefills the number last saved for this user. The apply button checks the number with
 * RegexUtil and asks for confirmation before running JoinTask. JoinTask sends the id and number
 * and, on success, saves the number for the next visit and returns RESULT_OK.
 */
package cc.hefei.bbs.ui.life.event;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.shop.MemberCardDetailActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.inter.DialogOnPositiveListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.RegexUtil;
import com.jalrarix.core.view.HeadNavigateView;

/**
 * Collects a mobile number for applying to event e_id and, on success, returns RESULT_OK to the
 * caller. It needs a logged-in user; getCurrentUser() is used without a null check.
 */
public class JoinEventActivity extends BaseSwipeBackCommonActivity {

	private HeadNavigateView head_view;
	private String e_id,e_name,e_tip;
	private TextView join_event_hint;
	private TextView member_name;
	private TextView btn_apply;
	private EditText mobile_txt;
	/**
	 * The application object, cast once here and used for the current user and the saved mobile
	 * number.
	 */
	private BBSApplication hfbbs;
	/**
	 * Shows the e_tip extra as it was given.
	 */
	private TextView is_limited_tip;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.join_event_layout);
		hfbbs = (BBSApplication) getApplication();
		e_id = getIntent().getStringExtra("e_id");
		e_name = getIntent().getStringExtra("e_name");
		e_tip = getIntent().getStringExtra("e_tip");
	}
	
	@Override
	protected void initView() {
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		this.head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.head_view.getTv_center().setText(R.string.apply_event_info_edit);
		join_event_hint=(TextView)findViewById(R.id.join_event_hint);
		member_name=(TextView)findViewById(R.id.member_name);
		mobile_txt=(EditText)findViewById(R.id.mobile);
		btn_apply = (TextView) findViewById(R.id.btn_apply);
		is_limited_tip=(TextView)findViewById(R.id.is_limited_tip);
		btn_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A number that fails the check stops here with a toast. Only a valid number
				// reaches the confirmation dialog and the request.
				if (!RegexUtil.isMobileNumber(mobile_txt.getText().toString())) {
					showToast(R.string.text_validate_mobile);
					return;
				} else {
					ActivityUtil.showConfrimDialog(JoinEventActivity.this, R.string.join_event_info_confirm, new DialogOnPositiveListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							new JoinTask(JoinEventActivity.this,R.string.applying_event).execute();
						}
					});
				}
			}
		});
	}

	@Override
	protected void initData() {
		member_name.setText(((BBSApplication) getApplication()).getCurrentUser().getUsername());
		// The event name fills the placeholder in the hint string.
		join_event_hint.setText(getResources().getString(R.string.join_event_hint, e_name));	
		is_limited_tip.setText(e_tip);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Prefills the number last used by this user id, and moves the cursor to its end. This
		// runs on every resume, but only into an empty field, so a number the user is still
		// typing is kept when the screen comes back.
		String mobile = hfbbs.getApplyEventMobile(hfbbs.getCurrentUser().getUid());
		if (!TextUtils.isEmpty(mobile) && TextUtils.isEmpty(mobile_txt.getText())) {
			mobile_txt.setText(mobile);
			mobile_txt.setSelection(mobile_txt.getEditableText().length());
		}
	}

	/**
	 * Sends the application in the background behind a progress dialog and handles the reply when
	 * it finishes.
	 */
	public class JoinTask extends CommonAsyncTask<CommonResultInfo> {
		/**
		 * The activity that started the task, used to set its result and to finish it.
		 */
		private Context context;

		public JoinTask(Context context,int resid) {
			super(context,resid);
			this.context = context;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo resultInfo) {
			// A result of 1 or 2 counts as success. The number is saved under the user's uid for
			// the next prefill, the server message is shown, and RESULT_OK is returned with an
			// intent naming MemberCardDetailActivity.
			if (resultInfo != null && (resultInfo.getResult() == 1 | resultInfo.getResult() == 2)) {
				hfbbs.setApplyEventMobile(hfbbs.getCurrentUser().getUid(), mobile_txt.getText().toString());
				showToast(resultInfo.getMsg());
				Intent intent = new Intent(JoinEventActivity.this, MemberCardDetailActivity.class);
				((Activity) context).setResult(Activity.RESULT_OK, intent);
				((Activity) context).finish();
			} else if (resultInfo == null) {
				showToast(R.string.neterror_operate_error);
			} else {
				showToast(resultInfo.getMsg());
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() {
			CommonResultInfo resultInfo = null;
			try {
				resultInfo = ((BBSApplication) mApplication).getApi().joinEvent(
						e_id,mobile_txt.getText().toString());
			} catch (Exception e) {
				// An exception is logged and leaves resultInfo null, which the handler above
				// reports as an operation error.
				CorePreferences.ERROR(e);
			}
			return resultInfo;
		}

		/**
		 * Cancelling the progress dialog does nothing more here, and the form stays open.
		 */
		@Override
		protected void onDialogCancel() {

		}
	}
}
