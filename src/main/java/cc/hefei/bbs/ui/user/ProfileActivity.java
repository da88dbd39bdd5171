/*
 * Profile screen for either the signed-in user or another member, chosen by "isfuser" together
 * with the "fuser" extra. Every onResume fetches the user by uid with GetUserProfile, and on
 * success the result replaces userInfo and ensureUi fills the avatar, name, bio, counters and
 * gold-card state. ensureUi hides the rows that belong only to the signed-in user when showing
 * another member. Clicks lead to the post, favourite, shop, comment, event, SMS, account-switch
 * and logout actions. An account switch returns through onActivityResult, which blanks the screen
 * with setNull and fetches the new current user.
 */
package cc.hefei.bbs.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.life.event.CampaignAssociatedActivity;
import cc.hefei.bbs.ui.message.MessageActivity;

import com.jalrarix.core.activity.BaseSwipeBackCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.DialogUtil;
import com.jalrarix.core.util.IntentUtil;
import com.jalrarix.core.view.HeadNavigateView;

public class ProfileActivity extends BaseSwipeBackCommonActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult acts only on
	 * REQUEST_CHANGE_ACCOUNT.
	 */
	private static final int REQUEST_CHANGE_ACCOUNT = 100;
	private static final int REQUEST_BIND_GOLD_CARD = 101;
	private ImageView user_avatar, message_divider_line,
			favthread_devider_line, favtshop_divider_line,
			my_comment_divider_line, joinEvent_divider_line;
	private TextView username, message, post, favthread, favshop, my_comment,
			bind_card, user_bio, joinEvent;
	private BBSApplication hfbbs;
	private User userInfo, fuser;
	private GetUserProfile getUserProfile;
	/**
	 * Filled from getBooleanExtra with a false default, so it is never null here.
	 */
	private Boolean isfuser;// 是否是非用户自己的个人中心
	/**
	 * Stays true until the first GetUserProfile finishes, whether it succeeds or fails. While
	 * true, a fetch shows a loading message, its task is kept in getUserProfile, and a failed
	 * fetch closes the screen.
	 */
	private boolean initInto = true; // 是否是初次进入
	private View favthread_layout, favtshop_layout, message_layout,
			post_layout, my_comment_layout, rootView, joinEvent_layout,
			change_user, logoutAccount, sendSMS_layout;
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.profile);
		hfbbs = (BBSApplication) getApplication();
		isfuser = getIntent().getBooleanExtra("isfuser", false);
		userInfo = (User) this.getIntent().getSerializableExtra("user");
		fuser = (User) this.getIntent().getSerializableExtra("fuser");
		rootView = findViewById(R.id.rootView);
		// For another member the root is also made invisible until the first successful load sets
		// it VISIBLE.
		rootView.setEnabled(false);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		username = (TextView) findViewById(R.id.username);
		bind_card = (TextView) findViewById(R.id.bind_card);
		user_bio = (TextView) findViewById(R.id.user_bio);
		message = (TextView) findViewById(R.id.message);
		post = (TextView) findViewById(R.id.post);
		favthread = (TextView) findViewById(R.id.favthread);
		favshop = (TextView) findViewById(R.id.favshop);
		my_comment = (TextView) findViewById(R.id.my_comment);
		joinEvent = (TextView) findViewById(R.id.joinEvent);
		message_layout = findViewById(R.id.message_layout);
		post_layout = findViewById(R.id.post_layout);
		favtshop_layout = findViewById(R.id.favtshop_layout);
		favthread_layout = findViewById(R.id.favthread_layout);
		my_comment_layout = findViewById(R.id.my_comment_layout);
		joinEvent_layout = findViewById(R.id.joinEvent_layout);
		sendSMS_layout = findViewById(R.id.sendSMS_layout);
		message_divider_line = (ImageView) findViewById(R.id.message_divider_line);
		favthread_devider_line = (ImageView) findViewById(R.id.favthread_devider_line);
		favtshop_divider_line = (ImageView) findViewById(R.id.favshop_devider_line);
		my_comment_divider_line = (ImageView) findViewById(R.id.my_comment_devider_line);
		joinEvent_divider_line = (ImageView) findViewById(R.id.joinEvent_devider_line);
		change_user = (TextView) findViewById(R.id.change_user);
		logoutAccount = (TextView) findViewById(R.id.logoutAccount);

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// userInfo is switched to fuser so that the fetch uses that member's uid. Only the post
		// and favourite-thread rows get click listeners in this branch.
		if (isfuser) {
			rootView.setVisibility(View.INVISIBLE);
			head_view.getTv_center().setText("会员资料");
			userInfo = fuser;
			change_user.setVisibility(View.GONE);
			logoutAccount.setVisibility(View.GONE);
			sendSMS_layout.setVisibility(View.GONE);
			head_view.getBtn_right().setVisibility(View.INVISIBLE);
		} else {
			head_view.getTv_center().setText("个人中心");
			// The edit screen receives userInfo as it was last loaded.
			head_view.getBtn_right().setText("编辑");
			head_view.getBtn_right().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProfileActivity.this,
									EditProfileActivity.class);
							intent.putExtra("user", userInfo);
							intent.putExtra("isfuser", isfuser);
							startActivity(intent);
						}
					});

			favtshop_layout.setOnClickListener(this);
			my_comment_layout.setOnClickListener(this);
			joinEvent_layout.setOnClickListener(this);
			sendSMS_layout.setOnClickListener(this);
			change_user.setOnClickListener(this);
			logoutAccount.setOnClickListener(this);
		}
		// These two rows respond in both modes. The other rows are wired only on the signed-in
		// user's own profile.
		post_layout.setOnClickListener(this);
		favthread_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// intent stays null for the SMS, account-switch and logout cases, which start their own
		// work, so the trailing startActivity is skipped for them.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.post_layout:
			intent = new Intent(ProfileActivity.this,
					MyParticipantThreadActivity.class);
			// Passing isfuser lets MyParticipantThreadActivity choose the pronoun for its labels.
			intent.putExtra("user", userInfo);
			intent.putExtra("isfuser", isfuser);
			break;
		case R.id.favthread_layout:
			intent = new Intent(ProfileActivity.this, MyFavThread.class);
			intent.putExtra("user", userInfo);
			intent.putExtra("isfuser", isfuser);
			break;
		case R.id.favtshop_layout:
			intent = new Intent(this, MyFavShopActivity.class);
			intent.putExtra("user", userInfo);
			break;
		case R.id.my_comment_layout:
			intent = new Intent(this, MyDianPingListActivity.class);
			break;
		case R.id.joinEvent_layout:
			intent = new Intent(this, CampaignAssociatedActivity.class);
			intent.putExtra("type", "user");
			break;
		case R.id.sendSMS_layout:
			// Starts the SMS intent at once with a null first argument and the default message
			// text.
			startActivity(IntentUtil.getSmsIntent(null,
					getResources().getString(R.string.text_sms_default)));
			break;
		case R.id.change_user:
			Intent changeIntent = new Intent(ProfileActivity.this,
					LoginActivity.class);
			// Login type 13 is passed to LoginActivity as given. REQUEST_CHANGE_ACCOUNT is
			// handled in onActivityResult.
			changeIntent.putExtra("request_login_type", 13);
			startActivityForResult(changeIntent, REQUEST_CHANGE_ACCOUNT);
			break;
		case R.id.logoutAccount:
			DialogUtil.showConfrimDialog(ProfileActivity.this,
					R.string.text_login_dialog_title,
					R.string.text_login_dialog_msg,
					R.string.text_login_dialog_confirm,
					R.string.text_login_dialog_cancle,
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							// Logging out replaces the app's user with a new empty User, sets its
							// result to 0 and broadcasts CHANGE_ACCOUNT_AND_STATUS. The screen
							// then finishes only if the tracked task exists and is not running.
							// Only the first load and loads after an account switch are tracked;
							// the silent onResume reloads are not.
							hfbbs.setUser(new User());
							hfbbs.getCurrentUser().setResult(0);
							sendBroadcast(new Intent(
									"cc.hefei.bbs.intent.action.CHANGE_ACCOUNT_AND_STATUS"));
							if (getUserProfile != null
									&& getUserProfile.getStatus() != AsyncTask.Status.RUNNING)
								finish();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}

					});
			break;
		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume uses the loading-message task and keeps it. Later resumes, such as
		// returning from the edit screen, reload without a loading message and keep no reference.
		if (initInto) {
			getUserProfile = new GetUserProfile(ProfileActivity.this,
					R.string.loading);
			getUserProfile.execute();
		} else {
			new GetUserProfile(ProfileActivity.this).execute();
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	private class GetUserProfile extends CommonAsyncTask<User> {

		public GetUserProfile(Context context) {
			super(context);
		}

		public GetUserProfile(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(User result) {

			// On success the fetched user replaces userInfo and the UI is rebuilt. On a null
			// result a toast is shown, and the screen closes only on the first load, so a later
			// failed refresh keeps the older data on screen.
			if (result != null) {
				userInfo = result;
				ensureUi();
				rootView.setVisibility(View.VISIBLE);
			} else {
				showToast(R.string.neterror);
				if (initInto) {
					finish();
				}
			}
			initInto = false;
		}

		@Override
		public User onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Fetches by the uid of the current userInfo: the "user" extra, fuser, or the app's
			// current user after an account switch.
			return hfbbs.getApi().getUserByUId(userInfo.getUid());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the account switch is acted on; every other result is
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHANGE_ACCOUNT:
				// Blanks the old account's data first, then loads by the uid of the app's current
				// user, showing the loading message.
				setNull();
				userInfo = hfbbs.getCurrentUser();
				getUserProfile = new GetUserProfile(ProfileActivity.this,
						R.string.loading);
				getUserProfile.execute();
				break;
			}
		}
	}

	/**
	 * Resets every field to placeholder text with subject "我" and all counts 0, so no label gets a
	 * count suffix. For example, the message label becomes "我的消息".
	 */
	private void setNull() {
		user_avatar.setImageResource(R.drawable.img_default_small);
		username.setText("用户名：");
		bind_card.setText("绑定金卡");
		user_bio.setText("个人介绍：");
		String subject = "我";
		String messageS = "消息", postS = "帖子", favthreadS = "收藏的帖子", favshopS = "收藏的商家", commentS = "评论", checkEvent = "报名的活动";
		int messageN = 0, postN = 0, favthreadN = 0, favshopN = 0, commentN = 0, eventN = 0;
		message.setText(getMyItemCountStr(subject, true, messageS, messageN));
		post.setText(getMyItemCountStr(subject, true, postS, postN));
		favthread.setText(getMyItemCountStr(subject, false, favthreadS,
				favthreadN));
		favshop.setText(getMyItemCountStr(subject, false, favshopS, favshopN));
		my_comment
				.setText(getMyItemCountStr(subject, true, commentS, commentN));
		joinEvent
				.setText(getMyItemCountStr(subject, false, checkEvent, eventN));

	}

	private void ensureUi() {
		// The avatar load sits between setEnableNoImgModeUnact(true) and (false), so that setting
		// is on only for this setImage call.
		hfbbs.setEnableNoImgModeUnact(true);
		// Copies the fetched avatar to the signed-in user object, on the own profile only.
		if (!isfuser) {
			hfbbs.getCurrentUser().setAvatar(userInfo.getAvatar());
		}
		setImage(user_avatar, userInfo.getAvatar(),
				R.drawable.img_default_big, 1);
		hfbbs.setEnableNoImgModeUnact(false);
		username.setText("用户名：" + userInfo.getUsername());
		user_bio.setText("个人介绍：" + userInfo.getBio());
		String messageS = "消息", postS = "帖子", favthreadS = "收藏的帖子", favshopS = "收藏的商家", commentS = "评论", checkEvent = "报名的活动";
		// Counters come from the fetched user and feed the row labels at the end of this method.
		int messageN = userInfo.getMsgs(), postN = userInfo.getPosts(), favthreadN = userInfo
				.getFavthreads(), favshopN = userInfo.getShops(), commentN = userInfo
				.getComments(), eventN = userInfo.getEvents();
		String subject = "我";
		// 不看自己而查看他人资料
		if (isfuser) {
			bind_card.setVisibility(View.GONE);
			// Gender 1 gives "他", gender 2 gives "她", and any other value gives "Ta".
			if (userInfo.getGender() == 1)
				subject = "他";
			else if (userInfo.getGender() == 2)
				subject = "她";
			else
				subject = "Ta";
			// Hides the message, shop, event and comment rows and their dividers, leaving the post
			// and favourite-thread rows visible.
			message_layout.setVisibility(View.GONE);
			message_divider_line.setVisibility(View.GONE);
			favtshop_layout.setVisibility(View.GONE);
			favthread_devider_line.setVisibility(View.GONE);
			favtshop_divider_line.setVisibility(View.GONE);
			joinEvent_layout.setVisibility(View.GONE);
			joinEvent_divider_line.setVisibility(View.GONE);
			my_comment_layout.setVisibility(View.GONE);
			my_comment_divider_line.setVisibility(View.GONE);
		} else {
			bind_card.setVisibility(View.VISIBLE);
			// Status 0 and status 3 open BindGoldCardActivity for a result. Status 1 opens
			// BoundGoldCardActivity with the gold_card value. Status 2 and any unknown value leave
			// the button disabled.
			if (userInfo.getGcard_bind_status() == 0) {
				bind_card.setText("去绑定金卡");
				bind_card.setEnabled(true);
				bind_card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent toActivity = new Intent(ProfileActivity.this,
								BindGoldCardActivity.class);
						startActivityForResult(toActivity, REQUEST_BIND_GOLD_CARD);
					}

				});
			} else if (userInfo.getGcard_bind_status() == 2) {
				bind_card.setText("绑定金卡审核中");
				bind_card.setEnabled(false);
			} else if (userInfo.getGcard_bind_status() == 1) {
				bind_card.setText("合论金卡用户");
				bind_card.setEnabled(true);
				bind_card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent toBoundGoldCardActivity = new Intent(
								ProfileActivity.this, BoundGoldCardActivity.class);
						toBoundGoldCardActivity.putExtra("gold_card_id",
								userInfo.getGold_card());
						startActivity(toBoundGoldCardActivity);
					}

				});
			} else if (userInfo.getGcard_bind_status() == 3) {
				bind_card.setText("绑定金卡未通过");
				bind_card.setEnabled(true);
				bind_card.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent toActivity = new Intent(ProfileActivity.this,
								BindGoldCardActivity.class);
						startActivityForResult(toActivity, REQUEST_BIND_GOLD_CARD);
					}

				});
			} else {
				bind_card.setEnabled(false);
				bind_card.setText("金卡绑定状态获取失败");
			}
			// The message row gets its listener only here, so it does nothing until the first
			// successful load of the signed-in user's own profile.
			message_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProfileActivity.this,
							MessageActivity.class);
					intent.putExtra("user", userInfo);
					startActivity(intent);
				}
			});
		}
		// Each label joins the subject, an optional "的", the item and the count. For example,
		// subject "他" with the post item and 5 posts gives "他的帖子(5)".
		message.setText(getMyItemCountStr(subject, true, messageS, messageN));
		post.setText(getMyItemCountStr(subject, true, postS, postN));
		favthread.setText(getMyItemCountStr(subject, false, favthreadS,
				favthreadN));
		favshop.setText(getMyItemCountStr(subject, false, favshopS, favshopN));
		my_comment
				.setText(getMyItemCountStr(subject, true, commentS, commentN));
		joinEvent
				.setText(getMyItemCountStr(subject, false, checkEvent, eventN));
		rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds subject + ("的" when hasDe is true) + item + "(counts)", and drops the suffix when
	 * counts is 0. For example, ("我", false, "收藏的帖子", 0) returns "我收藏的帖子". A negative count still
	 * gets a suffix, such as "(-1)".
	 */
	private String getMyItemCountStr(String subject, boolean hasDe, String item,
			int counts) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(subject);
		sbf.append(hasDe ? "的" : "");
		sbf.append(item);
		sbf.append(counts != 0 ? "(" + counts + ")" : "");
		return sbf.toString();
	}

}
