/*
 * Shows one forum as three tabs: the thread list, new threads and pinned threads, each an embedded
 * activity started with the forum that was passed in. If the forum has sub boards, a header row
 * opens a chooser. The board picked there becomes the posting target and is sent out by broadcast,
 * and the tabs are not rebuilt. The post button checks the board status, login state and user
 * group before it opens the writer. Users who are not logged in go to login first, and the post
 * continues after a successful login.
 */
package cc.hefei.bbs.ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.post.WriteActivity;
import cc.hefei.bbs.ui.thread.ThreadlistActivity;
import cc.hefei.bbs.ui.thread.TopThreadActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.util.TabsUtil;

import com.jalrarix.core.activity.BaseTabActivity;
import com.jalrarix.core.view.HeadNavigateView;

public class ThreadsActivity extends BaseTabActivity {
	/**
	 * Request codes for logging in before posting and for the sub-board chooser; both are matched
	 * in onActivityResult.
	 */
	private static final int REQUEST_CODE_TO_WRITE_THREAD_LOGIN = 100;
	private static final int REQUEST_CODE_TO_CHOOSE_SUBBOARD = 101;
	
	private TextView forum_name;
	private ImageView forum_arrow;
	private HeadNavigateView head_view;
	private BBSApplication hfbbs;

	/**
	 * parentForum stays fixed and feeds the tab contents; selectedForum changes when a sub board is
	 * chosen and is the target for new threads and refreshes.
	 */
	private Forum parentForum, selectedForum;
	private View forum_name_layout;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.forum_content);
		hfbbs = (BBSApplication) getApplication();

		// Both fields start as the same forum, and only a sub-board choice changes selectedForum.
		selectedForum = parentForum = (Forum) getIntent().getSerializableExtra("forum");
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		forum_name_layout = findViewById(R.id.forum_name_layout);
		forum_name = (TextView) findViewById(R.id.forum_name);
		forum_arrow = (ImageView) findViewById(R.id.forum_arrow);

		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		head_view.getBtn_right().setVisibility(View.GONE);
		// With at least one sub board, the name goes into the tappable chooser row; otherwise it
		// becomes the plain header title. In both cases the name is rendered as HTML.
		if (parentForum.getSub_boards() != null && parentForum.getSub_boards().size() > 0) {
			forum_name_layout.setVisibility(View.VISIBLE);
			forum_name_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					Intent intent = new Intent(ThreadsActivity.this,SubForumActivity.class);
					intent.putExtra("forum", parentForum);
					ThreadsActivity.this.startActivityForResult(intent,REQUEST_CODE_TO_CHOOSE_SUBBOARD);		
					
					// The arrow points up while the chooser is open, and onResume sets it back
					// down when this screen returns to the front.
					forum_arrow.setImageResource(R.drawable.arrow_choose_up);
				}

			});

			forum_name.setText(Html.fromHtml(parentForum.getName()));
		} else {
			head_view.getTv_center().setText(Html.fromHtml(parentForum.getName()));
		}

		head_view.getBtn_right().setVisibility(View.VISIBLE);
		head_view.getBtn_right().setText("发帖");
		head_view.getBtn_right().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A status of 1 is the only value that allows posting; any other status just shows
				// a toast.
				if (selectedForum.getStatus() == 1) {
					if (hfbbs.isReady()) {
						// group 8: inactive user
						if (hfbbs.getCurrentUser() != null
								&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
							showToast(R.string.user_inactive_text);
						} else {
							Intent intent = new Intent(ThreadsActivity.this, WriteActivity.class);
							intent.putExtra("forum", selectedForum);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(ThreadsActivity.this, LoginActivity.class);
						// On successful login, onActivityResult opens the writer for the current
						// selectedForum.
						startActivityForResult(intent, REQUEST_CODE_TO_WRITE_THREAD_LOGIN);
					}
				} else {
					showToast("呃,该版块暂时不能发帖");
				}
			}
		});

		// All three tabs get parentForum, not selectedForum. The new-thread and pinned tabs use
		// the same activity and differ only by the "type" extra "new".
		Intent threadListIntent = new Intent(this, ThreadlistActivity.class);
		threadListIntent.putExtra("forum", parentForum);
		
		Intent newThreadIntent = new Intent(this, TopThreadActivity.class);
		newThreadIntent.putExtra("forum", parentForum);
		newThreadIntent.putExtra("type","new");
		
		Intent topThreadIntent = new Intent(this, TopThreadActivity.class);
		topThreadIntent.putExtra("forum", parentForum);
		
		TabHost tabs = getTabHost();
		tabs.getTabWidget().setStripEnabled(false);
		
		TabWidget tabWidget = tabs.getTabWidget();
		// A weight sum of 3 matches the three tabs added below.
		tabWidget.setWeightSum(3.0f);
		
		TabSpec tabspec1 = tabs.newTabSpec("0").setContent(threadListIntent);
		setCustomizedTabIndicator(tabspec1, tabWidget, "主题列表", null);
		tabs.addTab(tabspec1);

		TabSpec tabspec2 = tabs.newTabSpec("1").setContent(newThreadIntent);
		setCustomizedTabIndicator(tabspec2, tabWidget, "新帖", null);
		tabs.addTab(tabspec2);
	
		TabSpec tabspec3 = tabs.newTabSpec("2").setContent(topThreadIntent);
		setCustomizedTabIndicator(tabspec3, tabWidget, "置顶帖", null);
		tabs.addTab(tabspec3);
		
		String action = getIntent().getAction();
		// An intent with the CHANGE_TAB action can pick a tab through "tab_index", which defaults
		// to 0; the tabs sit at indexes 0, 1 and 2.
		if ("cc.hefei.bbs.intent.action.CHANGE_TAB".equals(action)) {
			tabs.bringToFront();
			int tabIndex = getIntent().getIntExtra("tab_index", 0);
			tabs.setCurrentTab(tabIndex);
		} else {
			tabs.setCurrentTab(0);
		}
	}

	/**
	 * 设置个性化TabIndicator
	 */
	private void setCustomizedTabIndicator(TabSpec tabSpec, ViewGroup viewGroup,
			String title, Drawable drawable) {
		// The tab widget is passed as parent only for layout parameters, since attachToRoot is
		// false; the view is then given to TabsUtil.setTabIndicator with the title.
		View indicatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, viewGroup, false);
		View tab_cust = indicatorView.findViewById(R.id.tab_cust);
		tab_cust.setBackgroundResource(R.drawable.ic_top_tab_selected_blue);
		TextView title_view = (TextView) indicatorView.findViewById(R.id.title);
		title_view.setText(title);
		TabsUtil.setTabIndicator(tabSpec, title, null, indicatorView);
	}

	@Override
	protected void onResume() {	
		super.onResume();
		forum_arrow.setImageResource(R.drawable.arrow_choose_down);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TO_WRITE_THREAD_LOGIN:
				// The group check is repeated for the user who just logged in. Otherwise the
				// writer opens for the current selectedForum, which may be a sub board.
				if (hfbbs.getCurrentUser() != null
						&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
					showToast(R.string.user_inactive_text);
				} else {
					Intent intent = new Intent(this, WriteActivity.class);
					intent.putExtra("forum", selectedForum);
					startActivity(intent);
				}
				break;
			case REQUEST_CODE_TO_CHOOSE_SUBBOARD:
				// Reached only on RESULT_OK, which the chooser always sets together with a "forum"
				// extra, so data is non-null here.
				selectedForum = (Forum) data.getSerializableExtra("forum");
				forum_name.setText(Html.fromHtml(selectedForum.getName()));
								
				// Nothing here restarts the tabs built with parentForum. Instead, the new board
				// goes out in these two broadcasts under the same "forum" key the tab intents use.
				Intent threadListRefresh = new Intent("cc.hefei.bbs.intent.action.FORUM_THREAD_LIST_REFRESH");
				threadListRefresh.putExtra("forum", selectedForum);
				sendBroadcast(threadListRefresh);
				
				Intent topThreadRefresh = new Intent("cc.hefei.bbs.intent.action.TOP_CATAGORY_THREAD_REFRESH");
				topThreadRefresh.putExtra("forum", selectedForum);
				sendBroadcast(topThreadRefresh);
				
				break;
			}
		}
	}
}
