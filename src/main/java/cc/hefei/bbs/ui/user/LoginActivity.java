/*
 * Lets a user sign in to the forum and reports the outcome to whichever screen started it.
 * preparedCreate reads the launch extras, prefills the username and, when remembering is on, the
 * password from the BBSApplication, and wires the remember and auto-login boxes so the stored
 * settings stay in step. The login button saves those settings first, then runs the Login task,
 * which calls the API off the main thread. On success the task stores the user, broadcasts an
 * account change and finishes with a result shaped by request_login_type; a successful
 * registration started from here ends the screen with the same result.
 */
package cc.hefei.bbs.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Post;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.LoadingDialog;

/**
 * 登录界面
 */
public class LoginActivity extends BaseCommonActivity {
	private BBSApplication hfbbs;
	private HeadNavigateView head_view;
	private EditText username_text;
	private EditText password_text;
	private CheckBox remember_password;
	private CheckBox auto_login;
	private LoadingDialog loadingDialog;
	private Button login_btn;
	/**
	 * Chooses which extras go back with RESULT_OK: 9 returns the post, 10 to 12 return fuser with
	 * isfuser true, and any other value, including the default 1, returns no extras.
	 */
	private int request_login_type;
	private Post qoutDataPost;
	private User fuser;
	private boolean isfuser;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		hfbbs = (BBSApplication) getApplication();
		setContentView(R.layout.user_login);
		request_login_type = getIntent().getIntExtra("request_login_type", 1);
		qoutDataPost = (Post) getIntent().getSerializableExtra("post");
		fuser = (User) getIntent().getSerializableExtra("fuser");
		isfuser = getIntent().getBooleanExtra("isfuser", true);
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		head_view.getTv_center().setText(R.string.login_title);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		loadingDialog = new LoadingDialog(this, R.style.dialog, R.string.logining);
		loadingDialog.setCancelable(false);

		head_view.getBtn_right().setText("注册");
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, REQUEST_CODE_TO_REGISTER);
			}
		});

		username_text = (EditText) findViewById(R.id.username_text);
		if (!TextUtils.isEmpty(hfbbs.getUsername())) {
			username_text.setText(hfbbs.getUsername());
			// Puts the cursor after the prefilled name.
			username_text.setSelection(username_text.getEditableText().length());
		}

		password_text = (EditText) findViewById(R.id.password_text);

		if (hfbbs.getRemPassword() && !TextUtils.isEmpty(hfbbs.getPassword())) {
			password_text.setText(hfbbs.getPassword());
		}

		username_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the username also wipes the password, so a prefilled password is not
				// left paired with a name typed afresh.
				if ("".equals(username_text.getText().toString())) {
					password_text.setText("");
				}
			}
		});

		remember_password = (CheckBox) findViewById(R.id.remember_password);

		auto_login = (CheckBox) findViewById(R.id.auto_login);
		remember_password.setChecked(hfbbs.getRemPassword());
		remember_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking remember also unchecks auto-login, whose own listener then stores
				// auto-login as off; the stored password is blanked while the name is kept.
				hfbbs.setRemPassword(isChecked);
				if (isChecked) {
					hfbbs.setUserPass(username_text.getEditableText().toString(),
							password_text.getEditableText().toString());
				} else {
					auto_login.setChecked(false);
					hfbbs.setUserPass(username_text.getEditableText().toString(), "");
				}
			}

		});

		auto_login.setChecked(hfbbs.getAutoLogin());
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking auto-login forces remember on, and that box's listener then saves the
				// current name and password. Unchecking auto-login leaves remember as it is.
				if (isChecked) {
					remember_password.setChecked(isChecked);
				}
				hfbbs.setAutoLogin(isChecked);
			}

		});
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are saved before the request is sent, so they persist even when the
				// login fails.
				if (remember_password.isChecked()) {
					hfbbs.setUserPass(username_text.getEditableText().toString(), password_text.getEditableText()
							.toString());
				} else {
					hfbbs.setUserPass(username_text.getEditableText().toString(), "");
				}
				hfbbs.setAutoLogin(auto_login.isChecked());

				new Login().execute();

			}
		});

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	public static final int REQUEST_CODE_TO_REGISTER = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TO_REGISTER:
				// After a successful registration the screen closes with the same extras a
				// successful Login would return, chosen by request_login_type.
				if (request_login_type == 9) {
					Intent intent = new Intent();
					intent.putExtra("post", qoutDataPost);
					setResult(RESULT_OK, intent);
				} else if (request_login_type == 10
						|| request_login_type == 11
						|| request_login_type == 12) {
					Intent intent = new Intent();
					intent.putExtra("fuser", fuser);
					intent.putExtra("isfuser", true);
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_OK);
				}
				finish();
				break;
			default:
				break;
			}
		}
	}

	private class Login extends AsyncTask<Void, Void, User> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected User doInBackground(Void... params) {

			// The fields are read at run time from the worker thread; a null return is reported as
			// a network error in onPostExecute.
			return hfbbs.getApi().login(username_text.getEditableText().toString(), password_text
					.getEditableText().toString());
		}

		@Override
		protected void onPostExecute(User user) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			String error = "网络错误，请检查网络设置后重新登录";
			if (user != null) {
				// Result 1 means success, 0 means a wrong name or password, and any other value
				// gets a generic failure toast.
				if (1 == user.getResult()) {
					// The typed credentials are copied onto the returned User before it is stored
					// app-wide.
					user.setUsername(LoginActivity.this.username_text.getEditableText().toString());
					user.setPassword(LoginActivity.this.password_text.getEditableText().toString());
					hfbbs.setUser(user);
					// Tells other components that the account and login status changed.
					sendBroadcast(new Intent("cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS"));
					if (request_login_type == 9) {
						Intent intent = new Intent();
						intent.putExtra("post", qoutDataPost);
						setResult(RESULT_OK, intent);
					} else if (request_login_type == 10
							|| request_login_type == 11
							|| request_login_type == 12) {
						Intent intent = new Intent();
						intent.putExtra("fuser", fuser);
						intent.putExtra("isfuser", true);
						setResult(RESULT_OK, intent);
					} else {
						setResult(RESULT_OK);
					}
					finish();

				} else if (user.getResult() == 0) {
					showToast("用户名或密码错误");
				} else {
					showToast("登录失败");
				}
			} else {
				showToast(error);
			}
			super.onPostExecute(user);
		}

	}

}
