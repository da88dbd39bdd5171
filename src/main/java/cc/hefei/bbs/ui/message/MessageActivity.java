/*
 * Hosts two tabs: MessageUserActivity for private messages and ChatActivity, started without
 * extras, for public messages. The header's right button opens MyFriendActivity unless the current
 * user is in the forbidden group. An intent with the CHANGE_TAB action picks the starting tab from
 * its "tab_index" extra; any other intent starts on tab 0. onResume counts resumes while the
 * application is not ready. It alternates between opening LoginActivity and broadcasting a
 * CHANGE_TAB request for tab 0.
 */
package cc.hefei.bbs.ui.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.util.TabsUtil;

import com.jalrarix.core.activity.BaseTabActivity;
import com.jalrarix.core.view.HeadNavigateView;

public class MessageActivity extends BaseTabActivity {
  
  private TextView commMsgTabTitle;
  private HeadNavigateView head_view;
  private TextView fuMsgTabTitle;
  private BBSApplication hfbbs;
  private User user;
  private TabWidget tabWidget;
  private TabHost tabs;
  @Override
  protected void preparedCreate(Bundle savedInstanceState) {
    setContentView(R.layout.common_tab_layout);
    head_view = (HeadNavigateView) findViewById(R.id.head_view);
    head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    head_view.getTv_center().setText(R.string.message_title_text);

    tabs = getTabHost();
    tabWidget = tabs.getTabWidget();
    hfbbs = (BBSApplication) getApplication();
    head_view.getBtn_right().setText("好友");
    head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  user = hfbbs.getCurrentUser();
    	  // Only a logged-in user in Preferences.FORBIDEN_GROUP is blocked; when there is no
    	  // current user the friend list opens anyway.
    	  if((null != user) && (user.getGroupid() == Preferences.FORBIDEN_GROUP)){
                showToast(R.string.user_inactive_text);
            } else {
        		Intent intent = new Intent(MessageActivity.this, MyFriendActivity.class);
        		startActivity(intent);
            }
      }
    });
    
    Intent msgUserView = new Intent(this, MessageUserActivity.class);
    Intent msgView = new Intent(this, ChatActivity.class);
    // Tab "0" is the private-message list and tab "1" the public list; these indexes are what
    // "tab_index" selects.
    TabHost.TabSpec ts1 = tabs.newTabSpec("0").setContent(msgUserView);
    setCustomizedTabIndicator0(ts1, tabWidget, "私信", null);
    tabs.addTab(ts1);

    TabHost.TabSpec ts2 = tabs.newTabSpec("1").setContent(msgView);
    setCustomizedTabIndicator1(ts2, tabWidget, "公共消息", null);
    tabs.addTab(ts2);

    final String action = getIntent().getAction();
    if ("cc.hefei.bbs.intent.action.CHANGE_TAB".equals(action)) {
      tabs.bringToFront();

      // A missing extra falls back to 0, the private-message tab.
      int tabIndex = getIntent().getIntExtra("tab_index", 0);

      tabs.setCurrentTab(tabIndex);

    } else {
      tabs.setCurrentTab(0);
    }
  }

  /**
   * Inflates tab_indicator_view, gives it the selected-tab background and the title, and keeps the
   * title view in fuMsgTabTitle; the drawable argument is passed as null by the only caller.
   */
  private void setCustomizedTabIndicator0(TabHost.TabSpec tabSpec, ViewGroup viewGroup, String
          title, Drawable drawable) {
    View indicatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, viewGroup,
            false);
    View bg = indicatorView.findViewById(R.id.tab_cust);
    bg.setBackgroundResource(R.drawable.ic_top_tab_selected_blue);
   
   fuMsgTabTitle = (TextView) indicatorView.findViewById(R.id.title);
    fuMsgTabTitle.setText(title);
    TabsUtil.setTabIndicator(tabSpec, title, null, indicatorView);
  }

  /**
   * Same steps as setCustomizedTabIndicator0, but keeps the title view in commMsgTabTitle for the
   * public tab.
   */
  private void setCustomizedTabIndicator1(TabHost.TabSpec tabSpec, ViewGroup viewGroup, String
          title, Drawable drawable) {
    View indicatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator_view, viewGroup,
            false);
    View bg = indicatorView.findViewById(R.id.tab_cust);
    bg.setBackgroundResource(R.drawable.ic_top_tab_selected_blue);
    
    commMsgTabTitle = (TextView) indicatorView.findViewById(R.id.title);
    commMsgTabTitle.setText(title);
    TabsUtil.setTabIndicator(tabSpec, title, null, indicatorView);
  }
  /**
   * Counts resumes since the last reset; only read while the application is not ready.
   */
  private int resumeCount;

  @Override
  public void onResume() {
    super.onResume();
    resumeCount++;
    if (!hfbbs.isReady()) {
      // Trace while not ready: first resume counts 1 and opens login; returning still not ready
      // counts 2, resets to 0 and broadcasts; the next resume counts 1 and opens login again.
      if (resumeCount == 1) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
      } else {
        resumeCount = 0;
        // Asks for tab 0, the private-message tab, through the same action string this activity
        // checks in preparedCreate.
        Intent intent = new Intent("cc.hefei.bbs.intent.action.CHANGE_TAB");
        intent.putExtra("tab_index", 0);
        sendBroadcast(intent);
      }
    }
  }
}
