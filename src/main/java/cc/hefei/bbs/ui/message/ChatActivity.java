/*
 * Shows either a private conversation with one user or, when no "fuser" extra is passed, the
 * public message list that MessageActivity embeds as a tab. Whether fuser is present decides the
 * setup in preparedCreate. A conversation puts the load-more view as a header above a
 * bottom-stacked list and shows the title bar and send box. The public list puts it as a footer
 * and hides both. GetMessageList fetches pages using the page and getMore fields it shares with
 * the load-more view. DeleteMsg and a successful AddMessage both end by reloading from page 0.
 */
package cc.hefei.bbs.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.adapter.bbs.ChatAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Message;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;
import com.jalrarix.core.view.ListFooterView;
import com.jalrarix.core.view.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;

/**
 * 发送消息界面
 */
public class ChatActivity extends BaseCommonActivity {

	private Button msg_button;
	private EditText msg_text;
	private ListView message_list;
	private RelativeLayout send_layout;
	private ClipboardManager clip;
	private ChatAdapter listAdapter;
	private BBSApplication hfbbs;
	private HeadNavigateView head_view;
	private ListFooterView footerview;
	/**
	 * True only from a load-more click until the next GetMessageList finishes.
	 */
	private boolean getMore;
	/**
	 * Zero-based page index: reset to 0 for a plain load, raised by one for load-more, and lowered
	 * again when a fetch fails.
	 */
	private int page;
	private int avgpage = Preferences.AVAPAGE;
	private User fuser;
	private String fuid = "";
	/**
	 * Tracks whether the load-more view is showing, so its visibility only flips when a page's
	 * size crosses avgpage.
	 */
	private boolean hasFooter;
	/**
	 * Dialog entries; a position here equals the which value in the dialog's switch, so copy is 0
	 * and delete is 1.
	 */
	private ArrayList<String> items;
	private LoadingDialog loadingDialog;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat);
		clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		hfbbs = (BBSApplication) this.getApplication();
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		send_layout = (RelativeLayout) findViewById(R.id.send_layout);
		fuser = (User) getIntent().getSerializableExtra("fuser");
		msg_button = (Button) findViewById(R.id.msg_button);
		msg_text = (EditText) findViewById(R.id.msg_text);
		msg_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		message_list = (ListView) findViewById(R.id.chat_list);
		footerview = new ListFooterView(this);
		items = new ArrayList<String>();
		if (null != fuser) {
			items.add("复制私信");
			items.add("删除私信");
			// A header occupies list position 0, so adapter indexes are one less than list
			// positions in a conversation.
			message_list.addHeaderView(footerview);
			head_view.setVisibility(View.VISIBLE);
			fuid = fuser.getUid();
			message_list.setStackFromBottom(true);
			head_view.getTv_center().setText(fuser.getUsername());
			send_layout.setVisibility(View.VISIBLE);
			loadingDialog = new LoadingDialog(this, R.style.dialog, R.string.loading);
		} else {
			// For the public list the loading dialog is attached to the parent activity, the tab
			// host that embeds this screen.
			loadingDialog = new LoadingDialog(this.getParent(), R.style.dialog, R.string.loading);
			items.add("复制公共消息");
			message_list.addFooterView(footerview);
			head_view.setVisibility(View.GONE);
			send_layout.setVisibility(View.GONE);
		}
		listAdapter = new ChatAdapter(this);
		message_list.setAdapter(listAdapter);
		footerview.setVisibility(View.GONE);
		// getMore is still false, so the first load fetches page 0; in public mode onResume also
		// starts a load, so the first display can fetch twice.
		new GetMessageList().execute(true);
		message_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			final	int position, long id) {
				// The load-more row holds no message.
				if (view == footerview) {
					return false;
				}
				Activity activity = ChatActivity.this;
				// The dialog is built on the outermost activity, which for the public tab is the
				// hosting MessageActivity rather than this nested one.
				while (activity.getParent() != null) {
					activity = activity.getParent();
					}
				 String[] itemsarray = new String[items.size()];
				items.toArray(itemsarray);
			AlertDialog	alertDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.message_contextmenu_title)
				.setItems(itemsarray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String msg;
						switch (which) {
						case 0:
							Message message ;
							if (null != fuser) {
								// Subtracts the header row; e.g. the newest loaded message at list
								// position 1 is adapter item 0.
								message = listAdapter.getItem(position-1);
							} else {
								message = listAdapter.getItem(position);
							}
							msg = message.getMessage();
							clip.setText(msg);
							showToast("已成功复制到剪贴板");
							break;
						// Only reachable in a conversation, since the public list offers a single
						// entry.
						case 1:
							if (null != fuser) {
								new DeleteMsg().execute(listAdapter.getItem(position-1));
							} else {
								new DeleteMsg().execute(listAdapter.getItem(position));
							}
							break;
						}
					}
				}).create();
				alertDialog.show();
				return false;
			}
		});
		footerview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the next load as a page step; GetMessageList reads this in onPreExecute
				// and clears it when done.
				getMore = true;
				new GetMessageList().execute(true);
			}
		});
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	private void sendMessage() {
		if (!TextUtils.isEmpty(msg_text.getText().toString())) {
			new AddMessage().execute();
		} else {
			showToast(R.string.message_hint);
		}
	}

	private class GetMessageList extends AsyncTask<Boolean, Void, List<Message>> {
		@Override
		protected void onPreExecute() {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			// getMore is set by the load-more view and cleared after the load, so later reloads
			// start again from the newest page.
			if (getMore) {
				page = page + 1;
			} else {
				page = 0;
			}
		}
		@Override
		protected List<Message> doInBackground(Boolean... params) {
			List<Message> list = null;
			try {
				list = hfbbs.getApi().getMessageList(hfbbs.getCurrentUser().getUid(), fuid, page);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			
			if (result == null) {
				if (!getMore) {
					footerview.setVisibility(View.GONE);
					hasFooter = false;
				}
				showToast(R.string.load_error);
				// Undoes the page step so the next load-more retries the same page; after a failed
				// plain load page becomes -1, so a load-more right after it fetches page 0 again.
				page = page - 1;
				
			} else {
				// A page of at least avgpage messages shows the load-more view, and a shorter page
				// hides it; when the view is already in the right state nothing changes.
				if (result.size() >= avgpage && !hasFooter) {
					footerview.setVisibility(View.VISIBLE);
					hasFooter = true;
				} else if (hasFooter && result.size() < avgpage) {
					footerview.setVisibility(View.GONE);
					hasFooter = false;
				}
				if (getMore) {
					// Older pages go in at index 0 because a conversation stacks from the bottom
					// with load-more at the top.
					listAdapter.getList().addAll(0, result);
				} else {
					listAdapter.clear();
					listAdapter.addAll(result);
				}
				listAdapter.notifyDataSetChanged();
				
			
			}
			getMore = false;
			super.onPostExecute(result);
		}

	}

	/**
	 * 删除消息
	 */
	private class DeleteMsg extends AsyncTask<Message, Void, String> {
		
		@Override
		protected String doInBackground(Message... params) {
			try {
				// Only ParseException and IOException are caught; any other exception escapes this
				// task.
				return hfbbs.getApi().deleteMsgById(hfbbs.getCurrentUser().getUid(), params[0].getPmid());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// null means the call threw, "1" means deleted, and any other text is shown as a
			// failure; in every case the list then reloads from page 0.
			if (result == null) {
				showToast(R.string.neterror);
			} else if ("1".equals(result)) {
				showToast("删除成功");
			} else {
				showToast("删除失败");
			}
			new GetMessageList().execute(true);
		}

	}

	private class AddMessage extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Disabled while posting so the same text cannot be sent twice before the reply.
			msg_button.setEnabled(false);
			msg_button.setText(R.string.message_sending);
		}

		@Override
		protected String doInBackground(Void... v) {
			try {
				return hfbbs.getApi().addMessage(hfbbs.getCurrentUser().getUid(), fuid, msg_text.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception turns into "0", which lands in the generic error branch.
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("1".equals(result)) {
				showToast(R.string.message_finish_text);
				new GetMessageList().execute();
				// The input is cleared only on success, so the text of a failed send stays for
				// another try.
				msg_text.setText("");
			} else if ("-2".equals(result)) {
				showToast("两次发送短消息间隔太短，请稍候再发送");
			}else{
				showToast(R.string.message_error_text);
			}
			msg_button.setEnabled(true);
			msg_button.setText(R.string.message_send_button);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the public list reloads on resume; a conversation keeps the pages it already
		// loaded.
		if (null == fuser) {
			new GetMessageList().execute(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the activity's default key handling never runs;
		// back closes only a conversation and does nothing here in public mode.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (null != fuser) {
				finish();
			}
		}
		return false;
	}
}
