/*
 * Shows one forum thread as a paged list of posts, with a header holding the subject and board
 * name, and a toolbar for previous page, next page, jump to page, favourite, share and home.
 * preparedCreate either uses the Thread passed in the intent or, for a splash-ad launch, first
 * fetches it by id through GetThreadInfo. Both paths end in dealViewData, which wires every view
 * and starts the first GetPostList. The fields page and max_page are shared by the buttons, the
 * jump popup and GetPostList, and each reload goes through getPostListData. Login-gated actions
 * leave with a request code and resume in onActivityResult.
 */
package cc.hefei.bbs.ui.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.adapter.bbs.PostAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.Posts;
import cc.hefei.bbs.model.SubscribableInfo;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.Menu2Activity;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.SplashActivity;
import cc.hefei.bbs.ui.forum.ThreadsActivity;
import cc.hefei.bbs.ui.message.ChatActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.ui.user.ProfileActivity;
import cc.hefei.bbs.ui.webview.WebViewActivity;

import com.jalrarix.core.activity.BaseListActivity;
import com.jalrarix.core.bean.common.CommonResultInfo;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.json.JSONObject;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.ActivityUtil;
import com.jalrarix.core.util.DeviceUtil;
import com.jalrarix.core.util.TimeUtil;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.LoadingDialog;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.ParseException;

/**
 * Most views exist only after dealViewData runs with a non-null thread; the handlers and tasks
 * below assume that.
 */
public class PostActivity extends BaseListActivity {
	private LoadingDialog loadingDialog;
	private LoadingDialog loadingForumDialog;
	
	/**
	 * 名字版块
	 */
	private TextView posts_forum;
	private LayoutInflater mInflater;
	
	private ImageButton button_forward;
	private ImageButton button_next;
	private ImageButton button_fave;
	private ImageButton goto_page;
	private ImageButton button_share;
	private PullToRefreshListView listview;
	private PostAdapter listAdapter;

	/**
	 * Page count, derived as ceil(replies / posts per page); e.g. 45 replies at 20 per page gives
	 * ceil(2.25) = 3. It is recomputed after each successful load.
	 */
	private int max_page;
	/**
	 * Current page, 1-based; GetPostList sends page - 1 to the API, so page 3 is requested as
	 * index 2.
	 */
	private int page = 1;

	/**
	 * Request codes for startActivityForResult; each one is matched by a case in onActivityResult.
	 */
	public static final int REQUEST_CODE_WATT_REPLY_OK = 1;
	public static final int REQUEST_CODE_WATT_QUOUT_OK = 2;
	public static final int REQUEST_CODE_TO_SEE_FRIEND_INFO_LOGIN = 104;
	public static final int REQUEST_CODE_TO_ADD_FRIEND_LOGIN = 105;
	public static final int REQUEST_CODE_TO_QUOUT_POST_LOGIN = 101;
	public static final int REQUEST_CODE_TO_SEND_MSG_LOGIN = 103;
	private static final int REQUEST_CODE_TO_FAV_LOGIN = 102;
	private static final int REQUEST_CODE_TO_RPLEY_Thread_LOGIN = 100;

	/**
	 * Last started post-list task, kept so the back key can cancel it while the loading dialog
	 * shows.
	 */
	private AsyncTask<Boolean, Void, Posts> task;
	private BBSApplication hfbbs;
	/**
	 * replyCount, positionCount and position are set from a reply or quote result; position is the
	 * list row selected after the next load.
	 */
	private int replyCount = 0;
	private int positionCount = 0;
	private int position = 0;
	/**
	 * Passed unchanged to every getPostList call; it stays empty unless setUid is called.
	 */
	private String uid = "";
	private Button page_goto;
	private TextView current_page;
	private SeekBar seek;
	private EditText page_text;
	private PopupWindow pageToolPopupWindow;
	private View pageToolView;
	private Thread thread;
	private View postsTitleLayout;
	private TextView post_thread_title;
	private View btn_clip;
	/**
	 * Last successfully loaded Posts; the event sign-up button reads its active URL.
	 */
	private Posts currtPosts;
	private View event_sign;
	private String fromType;
	private HeadNavigateView head_view;
	private ImageButton button_home;
	/**
	 * Thread id used only when the activity was opened from a splash ad.
	 */
	private String splash_t_id;
	private boolean isSplashAd;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		// The layout is set before either branch, because dealViewData looks views up at once,
		// possibly only after the async thread fetch.
		setContentView(R.layout.post);
		hfbbs = (BBSApplication) this.getApplication();
		thread = (Thread) getIntent().getSerializableExtra("thread");
		splash_t_id = getIntent().getStringExtra("splash_t_id");
		isSplashAd = getIntent().getBooleanExtra("is_splash_ad", false);
		// A splash-ad launch carries only a thread id, so the Thread is fetched first and
		// dealViewData runs from the task's callback.
		if(isSplashAd){
			new GetThreadInfo(this, R.string.loading).execute();
		}else{
			dealViewData();
		}
	}

	@Override
	protected void initView() {

	}

	/**
	 * Builds the whole screen for the current thread. The order matters: the dialogs, adapter and
	 * buttons must exist before the first GetPostList starts, because its callbacks touch all of
	 * them.
	 */
	private void dealViewData() {
		// Covers both a missing intent extra and a failed GetThreadInfo fetch.
		if (thread == null) {
			Toast.makeText(PostActivity.this, "帖子数据错误或不存在", Toast.LENGTH_SHORT).show();
			PostActivity.this.finish();
		}else{
			head_view = (HeadNavigateView) findViewById(R.id.head_view);
			head_view.getBtn_left().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PostActivity.this.finish();
				}
			});
			
			head_view.getBtn_right().setText("回复");
			head_view.getBtn_right().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without login, the reply resumes in onActivityResult under
					// REQUEST_CODE_TO_RPLEY_Thread_LOGIN; a user in the forbidden group gets a
					// message instead of the compose screen.
					if (hfbbs.isReady()) {
						if(hfbbs.getCurrentUser()!=null&&hfbbs.getCurrentUser().getGroupid()==Preferences.FORBIDEN_GROUP){
							Toast.makeText(PostActivity.this, R.string.user_inactive_text, Toast.LENGTH_SHORT).show();;
						}else{
						Intent intent = new Intent(PostActivity.this,
								WriteActivity.class);
						intent.putExtra("thread", thread);
						startActivityForResult(intent, REQUEST_CODE_WATT_REPLY_OK);
						}
					} else {
						Intent intent = new Intent(PostActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, REQUEST_CODE_TO_RPLEY_Thread_LOGIN);
					}
				}
			});
			
			mInflater = LayoutInflater.from(this);
			// The title layout is inflated without a parent because it becomes a list header
			// below.
			postsTitleLayout = mInflater.inflate(R.layout.post_title, null);
			post_thread_title = (TextView) postsTitleLayout
					.findViewById(R.id.post_thread_title);
			btn_clip =  postsTitleLayout
			.findViewById(R.id.btn_clip);
			post_thread_title.setText(Html.fromHtml(thread.getSubject()));

			posts_forum = (TextView) postsTitleLayout
					.findViewById(R.id.posts_forum);
			// The board name is wrapped in 【】 and left empty when the thread has none; tapping it
			// opens the board through toForum.
			posts_forum.setText(TextUtils.isEmpty(thread.getFname())?"":Html.fromHtml("【" + thread.getFname() + "】"));
			posts_forum.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toForum();
				}
			});
			
			btn_clip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 得到剪贴板管理器
					ClipboardManager cmb = (ClipboardManager) PostActivity.this.getSystemService(Context.CLIPBOARD_SERVICE); 
					// Copies text of the form "【site>board】subject url"; the ">board" part is
					// dropped when the board name is empty.
					cmb.setText("【合肥论坛"+(TextUtils.isEmpty(thread.getFname())?"":">"+Html.fromHtml(thread.getFname()))+"】"+Html.fromHtml(thread.getSubject())+" "+thread.getUrl());
					Toast.makeText(PostActivity.this, "链接已复制到剪贴板了", Toast.LENGTH_SHORT).show();
				}
			});

			loadingDialog = new LoadingDialog(this, R.style.dialog,
					R.string.loading);
			loadingForumDialog = new LoadingDialog(this, R.style.dialog,
					R.string.loading_forum_info);
			button_forward = (ImageButton) findViewById(R.id.button_forward);
			button_next = (ImageButton) findViewById(R.id.button_next);
			button_fave = (ImageButton) findViewById(R.id.button_fave);
			goto_page = (ImageButton) findViewById(R.id.button_goto_page);
			button_share = (ImageButton) findViewById(R.id.button_share);
			button_home = (ImageButton) findViewById(R.id.button_home);

			button_forward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The page is changed before reloading so GetPostList fetches the new page; on
					// page 1 only a message is shown.
					if (page > 1) {
						page -= 1;
						getPostListData();
					} else {
						Toast.makeText(PostActivity.this,
								R.string.post_page_noforward,
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			// Initial estimate from the thread's reply count; GetPostList later replaces it using
			// the server's total.
			max_page = (int) Math.ceil(thread.getReplies() * 1.0
					/ hfbbs.getPostShowNum());
			button_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Stops at max_page; e.g. on page 3 of 3 the no-next message shows.
					if (page < max_page) {
						page += 1;
						getPostListData();
					} else {
						Toast.makeText(PostActivity.this,
								R.string.post_page_nonext, Toast.LENGTH_SHORT)
								.show();

					}
				}
			});

			button_fave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (hfbbs.isReady()) {
						new FavTask().execute();
					} else {
						Intent intent = new Intent(PostActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, REQUEST_CODE_TO_FAV_LOGIN);
					}
				}
			});
			button_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Shares plain text made of subject, board, thread URL and a download link
					// through the system chooser.
					if(PostActivity.this.thread!=null){
						Intent intent=new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain"); 
						intent.putExtra(Intent.EXTRA_SUBJECT, "爱生活爱合论，");
						String shareString = thread.getSubject() + "-" + thread.getFname() + "-" + "合肥论坛  详见" + thread.getUrl() + " 官网下载地址" + " http://app.forum.example";
						intent.putExtra(Intent.EXTRA_TEXT, shareString);
						startActivity(Intent.createChooser(intent,thread.getSubject())); 
					}
				}
			});
			
			button_home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							PostActivity.this,
							Menu2Activity.class);
					// CLEAR_TOP returns to an existing menu activity instead of stacking a new
					// one; this screen then closes.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					PostActivity.this.finish();
				}
			});
			/**
			 * 快捷跳转
			 */

			pageToolView = super.getLayoutInflater().inflate(R.layout.pagego,
					null);
			// Focusable and given a background drawable, so a touch outside or the back key
			// dismisses the popup.
			pageToolPopupWindow = new PopupWindow(pageToolView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pageToolPopupWindow.setFocusable(true);
			pageToolPopupWindow.setTouchable(true);
			pageToolPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			current_page = (TextView) pageToolView
					.findViewById(R.id.current_page);
			page_text = (EditText) pageToolView.findViewById(R.id.page_text);
			page_goto = (Button) pageToolView.findViewById(R.id.page_goto);
			seek = (SeekBar) pageToolView.findViewById(R.id.seek);

			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// The SeekBar range starts at 0 but pages start at 1, so 0 is shown as 1.
					if (progress == 0) {
						progress = 1;
					}
					page_text.setText(String.valueOf(progress));
					page_text.setSelection(page_text.getText().length());

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

			});
			page_goto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int inputPage;
					try {
						inputPage = Integer.parseInt(page_text.getText().toString());
					} catch (NumberFormatException e) {
						// empty or non-numeric input counts as before the first page
						inputPage = 0;
					}
					// Accepts only 1..max_page; e.g. with 3 pages, "5" shows the last-page message
					// and "0" or "abc" the first-page message, and the popup stays open.
					if (inputPage > max_page) {
						Toast.makeText(PostActivity.this, R.string.post_page_end,
								Toast.LENGTH_SHORT).show();
					} else if (inputPage < 1) {
						Toast.makeText(PostActivity.this, R.string.post_page_first,
								Toast.LENGTH_SHORT).show();
					} else {
						page = inputPage;
						getPostListData();
						pageToolPopupWindow.dismiss();
					}
				}
			});
			goto_page.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is refilled from page and max_page each time it opens, so it
					// reflects the latest load.
					current_page.setText(String.valueOf(page) + "/" + max_page
							+ "页");
					page_text.setText(String.valueOf(page));
					page_text.setSelection(page_text.getText().length());
					seek.setMax(max_page);
					seek.setProgress(page);
					pageToolPopupWindow.showAsDropDown(head_view);
					pageToolPopupWindow.update();
				}
			});

			event_sign = findViewById(R.id.event_sign);
			event_sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// currtPosts is set by a successful load; the sign-up button is made visible
					// only then, when the posts report is_active == 1.
					if (!TextUtils.isEmpty(currtPosts.getActive_url())) {
						Intent intent = new Intent(PostActivity.this,
								WebViewActivity.class);
						intent.putExtra("title", "论坛活动报名");
						intent.putExtra("active_url", currtPosts.getActive_url());
						startActivity(intent);
					} else {
						Toast.makeText(PostActivity.this, "呃,报名地址为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
			listview = (PullToRefreshListView) findViewById(R.id.post_list);
			// The header is added before setAdapter, which older ListView versions require.
			listview.getActureListView().addHeaderView(postsTitleLayout);
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onHeaderRefresh() {
					getPostListData();

				}

				@Override
				public void onFooterRefresh() {

				}
			});

			listAdapter = new PostAdapter(this, thread);
			listview.setAdapter(listAdapter);
			// Shows the favourite icon from the intent's thread before the first load returns.
			ensurefav();
			// The first load passes false as getPostList's last argument; reloads through
			// getPostListData pass true.
			task = new GetPostList();
			task.execute(false);
		}
	}

	@Override
	protected void initData() {
	}

	/**
	 * Fetches one page of posts for thread and page while loadingDialog shows; any exception
	 * becomes a null result.
	 */
	private class GetPostList extends AsyncTask<Boolean, Void, Posts> {

		@Override
		protected Posts doInBackground(Boolean... params) {
			Posts posts = null;
			try {
				posts = hfbbs.getApi().getPostList(thread.getTid(),
						uid, page - 1, params[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return posts;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Posts posts) {
			loadingDialog.dismiss();
			// A failed first page closes the screen, since nothing can be shown; a failed later
			// page keeps the old list.
			if (posts == null) {
				Toast.makeText(PostActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
				if (page == 1) {
					finish();
				}
			} else {
				currtPosts = posts;
				// The server's favourite flag and total overwrite the thread's values, so the icon
				// and max_page follow the server.
				thread.setIsfav(posts.getIsfav());
				ensurefav();
				thread.setReplies(posts.getTotal());
				max_page = (int) Math.ceil(thread.getReplies() * 1.0
						/ hfbbs.getPostShowNum());
				if (posts.getPosts().size() == 0) {
					Toast.makeText(PostActivity.this, "该贴已经被删除或不存在",
							Toast.LENGTH_SHORT).show();
				}
				// The adapter holds exactly one page: it is cleared before the new posts are
				// added.
				listAdapter.clear();
				listAdapter.addAll(posts.getPosts());
				listAdapter.notifyDataSetChanged();
				if (1 == posts.getIs_active()) {
					event_sign.setVisibility(View.VISIBLE);
					event_sign.setEnabled(true);
				}

			}
			// Runs after success and failure alike, so the page buttons always match page.
			initPageButtonState();
			getListView().setSelection(position);

			listview.onRefreshComplete(TimeUtil
					.toDateAndTime(System.currentTimeMillis() / 1000));
		}
	}

	@Override
	protected void clean() {
	}

	/**
	 * Returns "[board]" + text with only the bracketed board name clickable; e.g. board "A" and
	 * text "hi" give "[A]hi" with the span over 0..3. A click loads the board through GetForum.
	 */
	private SpannableString getClickableSpan(final String text) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View widget) {
				new GetForum().execute();
			}
		};
		String fnameStr = "[" + thread.getFname() + "]";
		SpannableString spanableInfo = new SpannableString(fnameStr + text);
		int start = 0;
		int end = fnameStr.length();
		spanableInfo.setSpan(new Clickable(listener), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Forwards span clicks to the wrapped listener and draws the span in a fixed colour without
	 * underline.
	 */
	private class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		/**
		 * 重写父类updateDrawState方法 我们可以给TextView设置字体颜色,背景颜色等等...
		 * */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#0B6894"));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Loads the thread's board by fid and opens its thread list; a null result shows an error
	 * toast instead.
	 */
	private class GetForum extends AsyncTask<Boolean, Void, Forum> {

		@Override
		protected void onPreExecute() {
			loadingForumDialog.show();
		}

		@Override
		protected Forum doInBackground(Boolean... params) {
			Forum frm = null;
			try {
				frm = hfbbs.getApi().getforumByfid(thread.getFid());
			} catch (Exception e) {
				e.printStackTrace();

			}
			return frm;
		}

		@Override
		protected void onPostExecute(Forum frm) {
			loadingForumDialog.dismiss();
			if (frm == null) {
				Toast.makeText(
						PostActivity.this,
						getResources().getString(R.string.load_error1,
								"版块信息"), Toast.LENGTH_SHORT).show();
				super.onPostExecute(frm);
			} else {
				CorePreferences.DEBUG("PostActivity fid:" + frm.getFid());
				Intent intent = new Intent(PostActivity.this,
						ThreadsActivity.class);
				intent.putExtra("forum", frm);
				startActivity(intent);
			}
		}

	}

	/**
	 * Runs after login for favouriting: it reads the thread's favourite status and updates icon
	 * and flag. Only "1" and "0" are acted on; any other result leaves both as they were.
	 */
	private class GetThread extends AsyncTask<Boolean, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Boolean... params) {
			String favResult = null;
			try {
				favResult = hfbbs.getApi()
						.getThreadStatusById(thread.getTid());

			} catch (Exception e) {
				e.printStackTrace();

			}
			return favResult;
		}

		@Override
		protected void onPostExecute(String result) {
			CorePreferences.DEBUG("PostActivity fav:" + result);
			if (!TextUtils.isEmpty(result)) {
				if ("1".equals(result)) {
					button_fave
							.setImageResource(R.drawable.button_faved);
					thread.setIsfav(1);
				} else if ("0".equals(result)) {
					button_fave
							.setImageResource(R.drawable.button_fav);
					thread.setIsfav(0);
				}
			}
		}
	}

	/**
	 * Toggles the favourite: sends "delete" when the thread is already a favourite, otherwise
	 * "add". A result of "1" flips isfav; any other result keeps it and reports failure. A null
	 * result means the call threw.
	 */
	private class FavTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// Needs a logged-in user; the button starts this task only when hfbbs.isReady().
				result = hfbbs.getApi()
						.updateUserFavThread(hfbbs.getCurrentUser().getUid(), thread
								.getTid(), thread.getIsfav() == 1 ? "delete"
								: "add");

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(PostActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			} else {
				if (thread.getIsfav() == 1) {

					if ("1".equals(result)) {
						thread.setIsfav(0);
						Toast.makeText(PostActivity.this, "取消收藏成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PostActivity.this, "取消收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if ("1".equals(result)) {
						thread.setIsfav(1);
						Toast.makeText(PostActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PostActivity.this, "收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				ensurefav();
			}
		}
	}

	/**
	 * Back is disabled on page 1, and next only when page equals max_page.
	 */
	private void initPageButtonState() {
		if (page == 1) {
			button_forward.setEnabled(false);
		} else {
			button_forward.setEnabled(true);
		}
		if (page == max_page) {
			button_next.setEnabled(false);
		} else {
			button_next.setEnabled(true);
		}
	}

	/**
	 * Each reload makes a new task, because an AsyncTask runs only once; the field keeps the
	 * newest one for cancelling.
	 */
	public void getPostListData() {
		task = new GetPostList();
		task.execute(true);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return this.uid;
	}

	/**
	 * The icon follows thread.getIsfav(): 1 shows the favourited image, any other value the plain
	 * one.
	 */
	public void ensurefav() {
		if (thread.getIsfav() == 1) {
			button_fave.setImageResource(R.drawable.button_faved);
		} else {
			button_fave.setImageResource(R.drawable.button_fav);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while loading cancels the running load instead of leaving; the method returns false
		// either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				task.cancel(true);
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled login or compose screen does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TO_RPLEY_Thread_LOGIN:
				if(hfbbs.getCurrentUser()!=null&&hfbbs.getCurrentUser().getGroupid()==Preferences.FORBIDEN_GROUP){
					Toast.makeText(PostActivity.this, R.string.user_inactive_text, Toast.LENGTH_SHORT).show();;
				}else{
				Intent intent = new Intent(PostActivity.this, WriteActivity.class);
				intent.putExtra("thread", thread);
				startActivityForResult(intent, REQUEST_CODE_WATT_REPLY_OK);
				}
				break;
			case REQUEST_CODE_WATT_REPLY_OK:
				Toast.makeText(PostActivity.this, "回复跳转到", Toast.LENGTH_SHORT).show();
				if (data != null) {
					// Page and row are derived from the returned position and reply count; e.g.
					// with 20 per page, position 45 gives 45 / 20 = 2 in integer arithmetic, plus
					// 1 is page 3, and replyCount 45 gives row 45 % 20 = 5.
					replyCount = data.getIntExtra("replys", 1);
					positionCount = data.getIntExtra("position", 0);
					page = (int) Math.ceil(positionCount
							/ hfbbs.getPostShowNum()) + 1;
					position = replyCount % hfbbs.getPostShowNum();
					getPostListData();
				}

				break;
			case REQUEST_CODE_TO_QUOUT_POST_LOGIN:
				if(hfbbs.getCurrentUser()!=null&&hfbbs.getCurrentUser().getGroupid()==Preferences.FORBIDEN_GROUP){
					Toast.makeText(PostActivity.this, R.string.user_inactive_text, Toast.LENGTH_SHORT).show();;
				}else{
				Intent intent = new Intent(PostActivity.this,
						WriteActivity.class);
				intent.putExtra("thread", thread);
				// Quoting after login needs the chosen post, which comes back in the result's
				// "post" extra.
				intent.putExtra("post", data.getSerializableExtra("post"));
				startActivityForResult(intent, REQUEST_CODE_WATT_QUOUT_OK);
				}
				break;
			case REQUEST_CODE_WATT_QUOUT_OK:
				Toast.makeText(PostActivity.this, "引用跳转到", Toast.LENGTH_SHORT).show();
				if (data != null) {
					replyCount = data.getIntExtra("replys", 1);
					positionCount = data.getIntExtra("position", 0);
					page = (int) Math.ceil(positionCount
							/ hfbbs.getPostShowNum()) + 1;
					position = replyCount % hfbbs.getPostShowNum();
					getPostListData();
				}
				break;
			case REQUEST_CODE_TO_FAV_LOGIN:
				// This login result does not favourite by itself; it only refreshes the favourite
				// status.
				new GetThread().execute();
				break;
			case REQUEST_CODE_TO_SEND_MSG_LOGIN:
				if (data != null) {
					User fuser = (User) data.getSerializableExtra("fuser");
					// A chat, profile view or friend request aimed at oneself is refused with a
					// message; return skips the rest of the handler.
					if(fuser.getUid().equals(hfbbs.getCurrentUser().getUid())){
						Toast.makeText(PostActivity.this, "哈哈,这是你自己吧,不用我多介绍了吧", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(PostActivity.this,
							ChatActivity.class);
					intent.putExtra("fuser", fuser);
					startActivity(intent);
				}
				break;
			case REQUEST_CODE_TO_SEE_FRIEND_INFO_LOGIN:
				if (data != null) {
					User fuser = (User) data.getSerializableExtra("fuser");
					if(fuser.getUid().equals(hfbbs.getCurrentUser().getUid())){
						Toast.makeText(PostActivity.this, "哈哈,这是你自己吧,不用我多介绍了吧", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(PostActivity.this,
							ProfileActivity.class);
					intent.putExtra("fuser", fuser);
					intent.putExtra("isfuser", true);
					startActivity(intent);
				}				
				break;
			case REQUEST_CODE_TO_ADD_FRIEND_LOGIN:
				if (data != null) {
					User fuser = (User) data.getSerializableExtra("fuser");
					if(fuser.getUid().equals(hfbbs.getCurrentUser().getUid())){
						Toast.makeText(PostActivity.this, "哈哈,这是你自己吧,不用我多介绍了吧", Toast.LENGTH_SHORT).show();
						return;
					}
					// AddFriend is an inner class of PostAdapter, so it is created through the
					// adapter instance.
					PostAdapter.AddFriend addFriend = listAdapter.new AddFriend();
					addFriend.execute(fuser.getUid());
				}
				break;
			}
		}
	}
	
    /**
     * Uses the cached board list when it is present; otherwise it loads the list, passing the API
     * whether Wi-Fi is connected.
     */
    private void toForum(){
    	if(SubscribableInfo.getForums()!=null && SubscribableInfo.getForums().size()>0){
    		toForumContent();
    	}else{
			if (DeviceUtil.isWifiConnect(thisInstance)) {
				new GetAllSubcribableInfo().execute(true);
			} else {
				new GetAllSubcribableInfo().execute(false);
			}
    	}
	}
    
    /**
     * Flattens the cached tree into a fid map of boards and their sub-boards, then opens the
     * thread's board. A board is put after its sub-boards, so on a shared fid the board wins. If
     * the thread's fid is absent, the "forum" extra is null.
     */
    private void toForumContent(){
    	Forum targetF = null;
		HashMap<String, Forum> fMap = new HashMap<String, Forum>();
	    	for(Forum f:SubscribableInfo.getForums()){
	    		if(f.getBoards()!=null && f.getBoards().size()>0){
	    			for(Forum fb :f.getBoards()){
		    			if(fb.getSub_boards()!=null && fb.getSub_boards().size()>0){
		    				for(Forum fsub:fb.getSub_boards()){
		    					fMap.put(fsub.getFid(), fsub);
		    				}
			    		}
		    			fMap.put(fb.getFid(), fb);
	    			}
	    		}
	    	}
	    	targetF = fMap.get(thread.getFid());
			Intent intent = new Intent(PostActivity.this, ThreadsActivity.class);
			intent.putExtra("forum", targetF);
			startActivity(intent);
    }
    
	 /**
	  * Loads the board list. On result 1 its data is parsed into SubscribableInfo and the board
	  * opens; any other result or an exception shows an error toast.
	  */
	 private class GetAllSubcribableInfo extends AsyncTask<Boolean, Void, CommonResultInfo> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected CommonResultInfo doInBackground(Boolean... params) {
				CommonResultInfo result = null;
				try {
					 result = hfbbs.getApi().getAllSubcribableInfo(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(CommonResultInfo result) {
				try {
					if (result != null && result.getResult()==1) {
						JSONObject json = new JSONObject(result.getData());
						// The new instance is not kept; the code reads the static getForums()
						// right after.
						new SubscribableInfo(json);
						if(SubscribableInfo.getForums()!=null && SubscribableInfo.getForums().size()>0){
							toForumContent();
						}
					} else {
						Toast.makeText(PostActivity.this, getResources().getString(R.string.load_error1, "版块信息"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					CorePreferences.ERROR(e);
					Toast.makeText(PostActivity.this, getResources().getString(R.string.load_error1, "版块信息"), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}

	@Override
	public void finish() {
		super.finish();
		// After closing, if the main menu is not in the foreground, an "is_apn" launch restarts at
		// the splash screen and a splash-ad launch opens the main menu.
		if(getIntent()!=null && !ActivityUtil.isAppOnForeground(this, Menu2Activity.class.getName())){
			if(getIntent().getBooleanExtra("is_apn", false)){
				startActivity(new Intent(this,SplashActivity.class));
			}else if(getIntent().getBooleanExtra("is_splash_ad", false)){
				startActivity(new Intent(this,Menu2Activity.class));
			}
		}
	}
	
	 /**
	  * Fetches the thread by splash_t_id through CommonAsyncTask, then builds the screen from it;
	  * a null thread is caught by dealViewData's check.
	  */
	 private class GetThreadInfo extends CommonAsyncTask<Thread>{

			public GetThreadInfo(Context context) {
				super(context);
			}

			public GetThreadInfo(Context context, int resid) {
				super(context, resid);
			}

			@Override
			public void onAfterDoInBackgroup(Thread result) {
				thread = result;
				dealViewData();
			}

			@Override
			public Thread onDoInBackgroup() {
				return hfbbs.getApi().getThreadInfoById(splash_t_id);
			}
		 
	 }
	
}
