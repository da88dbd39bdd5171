/*
 * Reads the registration form, checks it locally, then runs Register to call the application API
 * off the UI thread. The click handler copies the inputs and the device identifier into fields
 * that the task later reads, so they must be set before execute. On a positive result the user and
 * credentials are stored in the application, an account-change broadcast is sent and the screen
 * finishes with RESULT_OK. Any other result shows a message chosen by its code.
 */
package cc.hefei.bbs.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.LoadingDialog;

/**
 * @Description：用户注册视图
 */
public class RegisterActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private Button register_btn;

	private EditText username_text, password_text, confirm_password_text, email_text;

	/**
	 * Copies of the form values taken at click time; Register reads them in doInBackground and
	 * again in onPostExecute when saving credentials.
	 */
	private String username, password, confirm_password, email;
	private String devid;
	private LoadingDialog loadingDialog;
	private BBSApplication hfbbs;

	@Override
	protected void preparedCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.user_register);

		hfbbs = (BBSApplication) getApplication();

		loadingDialog = new LoadingDialog(this, R.style.dialog,R.string.registering);

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		TextView titleTextView = head_view.getTv_center();
		titleTextView.setText(R.string.reg_title);
		Button left_btn = head_view.getBtn_left();
		left_btn.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		register_btn = (Button) findViewById(R.id.register_btn);

		username_text = (EditText) findViewById(R.id.username_text);
		password_text = (EditText) findViewById(R.id.password_text);
		confirm_password_text = (EditText) findViewById(R.id.confirm_password_text);
		email_text = (EditText) findViewById(R.id.email_text);

		register_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				username = username_text
						.getText().toString();
				password = password_text
						.getText().toString();
				confirm_password = confirm_password_text
						.getText().toString();
				email = email_text
						.getText().toString();

				devid = hfbbs.getDeviceIdentifier();

				// Checks run in a fixed order and only the first failure is shown: empty fields,
				// then password mismatch, then username length, then email format.
				if ("".equals(username) || "".equals(password)
						|| "".equals(confirm_password) || "".equals(email)) {
					showToast(R.string.reg_error_input);
				} else if (!"".equals(password)
						&& !password.equals(confirm_password)) {
					showToast(R.string.reg_password_confirm_error);
				} else if (username.length() < 2||username.length()>15) {
					showToast(R.string.reg_length_error_username);
				} else if (!"".equals(email) && !email.contains("@")) {
					showToast(R.string.reg_error_email);
				} else {
					if ("".equals(username) || "".equals(email)
							|| "".equals(password)
							|| !password.equals(confirm_password)) {
						showToast(R.string.reg_error_input);
					} else {
						new Register().execute();
					}
				}
			}
		});

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * Shows the loading dialog on the UI thread, calls register on a background thread, then
	 * dismisses the dialog and acts on the returned User's result code.
	 */
	private class Register extends AsyncTask<Void, Void, User> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected User doInBackground(Void... params) {
			return hfbbs.getApi().register(username,
					password, email, devid);
		}

		@Override
		protected void onPostExecute(User user) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A positive code means success. Codes 0 and -1 to -6 each map to a specific message,
			// and any other code, such as -7, falls through to the network error message.
			if (user.getResult() > 0) {
				showToast(R.string.reg_ok);
				hfbbs.setUser(user);
				hfbbs.setUserPass(username, password);
				// The broadcast lets other listeners refresh account state; setResult comes before
				// finish so the caller receives RESULT_OK.
				sendBroadcast(new Intent(
						"cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS"));
				setResult(RESULT_OK);
				finish();
			} else if (user.getResult() == 0) {
				showToast(R.string.reg_error);
			} else if (user.getResult() == -1) {
				showToast(R.string.reg_error_username);
			} else if (user.getResult() == -2) {
				showToast(R.string.reg_error_username_protect);
			} else if (user.getResult() == -3) {
				showToast(R.string.reg_error_username_repeat);
			} else if (user.getResult() == -4) {
				showToast(R.string.reg_error_email);
			} else if (user.getResult() == -5) {
				showToast(R.string.reg_error_email_repeat);
			} else if (user.getResult() == -6) {
				showToast(R.string.reg_error_repeat);
			} else {
				showToast(R.string.neterror);
			}

			super.onPostExecute(user);
		}

	}

	
}
