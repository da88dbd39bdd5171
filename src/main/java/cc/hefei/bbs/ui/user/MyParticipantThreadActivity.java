/*
 * Shows one user's threads in two tabs, and each tab runs MyThreadActivity for the same "user"
 * extra: one with type "created", the other with type "replied". The "isfuser" flag and the user's
 * gender pick the pronoun used in the header and both tab labels. The launching intent's action
 * and its "tab_index" extra choose the tab that is selected first.
 */
package cc.hefei.bbs.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.util.TabsUtil;

import com.jalrarix.core.activity.BaseTabActivity;
import com.jalrarix.core.view.HeadNavigateView;

public class MyParticipantThreadActivity extends BaseTabActivity {
	private HeadNavigateView 	head_view;
	private BBSApplication		hfbbs;
	private User user;//所属用户
	private boolean isfuser;//是否查看他人（非当前用户）的帖子
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_tab_layout);
		hfbbs = (BBSApplication) getApplication();
		// Both child intents carry the same User, so both tabs query the same uid and differ only
		// in the "type" string.
		Intent createdIntent = new Intent(MyParticipantThreadActivity.this,MyThreadActivity.class);
		user = (User) this.getIntent().getSerializableExtra("user");
		isfuser = getIntent().getBooleanExtra("isfuser", false);
		createdIntent.putExtra("user", user);
		createdIntent.putExtra("type","created");
		Intent repliedThreadIntent = new Intent(MyParticipantThreadActivity.this,MyThreadActivity.class);
		repliedThreadIntent.putExtra("user", user);
		repliedThreadIntent.putExtra("type","replied");
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		
		TabHost tabs = getTabHost();
		TabWidget tabWidget = tabs.getTabWidget();
		String subject = "我";
		// The inner if/else chain runs only when a user is present and isfuser is true, so in
		// every other case the subject stays "我". Gender 1 gives "他", gender 2 gives "她", and any
		// other value gives "Ta". For example, another member with gender 2 gets the title "她的帖子".
		if(user!=null&&isfuser)
		if(user.getGender()==1)
			subject = "他";
		else if(user.getGender()==2)
			subject = "她";
		else
			subject = "Ta";
		head_view.getTv_center().setText(subject+"的帖子");
		// Tabs are added in order, so the created list is index 0 and the replied list is index 1
		// for setCurrentTab.
		TabHost.TabSpec tabSpec = tabs.newTabSpec("0").setContent(createdIntent);
        setCustomizedTabIndicator(tabSpec, tabWidget, subject+"的主题帖", null);
        tabs.addTab(tabSpec);
		tabSpec = tabs.newTabSpec("1").setContent(repliedThreadIntent);
        setCustomizedTabIndicator(tabSpec, tabWidget, subject+"的回帖", null);
        tabs.addTab(tabSpec);
        String action = this.getIntent().getAction();
		// tab_index is read only for the CHANGE_TAB action and defaults to 0. Any other launch
		// opens the created tab.
		if("cc.hefei.bbs.intent.action.CHANGE_TAB".equals(action)){
			tabs.bringToFront();
			int tab_index = this.getIntent().getIntExtra("tab_index", 0);
			tabs.setCurrentTab(tab_index);
		}else{
			tabs.setCurrentTab(0);
		}
	}
	
	/**
	 * Inflates tab_indicator_view with attachToRoot false, so the widget's layout params apply but
	 * the TabHost still does the attaching. The view gets the blue selected background and the
	 * label, and is handed to TabsUtil together with the same label.
	 */
	private void setCustomizedTabIndicator (TabHost.TabSpec tabSpec, ViewGroup tabWidget, String label, Drawable icon) {
		LayoutInflater inflater = LayoutInflater.from(MyParticipantThreadActivity.this);
		View indicator = inflater.inflate(R.layout.tab_indicator_view, tabWidget, false);
		View bg = indicator.findViewById(R.id.tab_cust);
		bg.setBackgroundResource(R.drawable.ic_top_tab_selected_blue);
		TextView title = (TextView) indicator.findViewById(R.id.title);
		title.setText(label);
		TabsUtil.setTabIndicator(tabSpec, label, null, indicator);
	}

}
