/*
 * Lets the user choose a forum or one of its sub boards and hands that choice back to the screen
 * that started it. The forum from the "forum" extra is listed first, followed by its sub boards,
 * in a plain list that reuses the full forum list layout. A tap sets a RESULT_OK result carrying
 * the chosen forum under "forum" and closes the screen, and ThreadsActivity reads that result in
 * its sub-board handling.
 */
package cc.hefei.bbs.ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cc.hefei.bbs.adapter.bbs.ForumAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Forum;
import cc.hefei.bbs.model.SubscribeBean;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.view.HeadNavigateView;

import java.util.ArrayList;
import java.util.List;

public class SubForumActivity extends BaseCommonActivity {
	public static final int REQUEST_CODE_TO_SUBSCRIBE_LOGIN = 101;
	
	private BBSApplication hfbbs;
	private Forum forum;
	
	private HeadNavigateView head_view;
	private ExpandableListView listView;
	private ListView subListView;
	
	private ForumAdapter listAdapter;
	private View progressbar_layout;
	
	ArrayList<Forum> subList = new ArrayList<Forum>();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.allforum);
		hfbbs = (BBSApplication) getApplication();
		// The "forum" extra and its sub board list are used without checks, so both must be
		// non-null. ThreadsActivity opens this screen only when that list is non-empty.
		forum = (Forum) getIntent().getSerializableExtra("forum");
		
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getTv_center().setText("子版选择");

		listView = (ExpandableListView) findViewById(R.id.allforum_list);
		// The shared layout holds both lists, so the expandable one is hidden and the flat one is
		// shown.
		listView.setVisibility(View.GONE);
		
		subListView = (ListView) findViewById(R.id.allforum_sub_list);
		subListView.setVisibility(View.VISIBLE);		
		
		progressbar_layout = findViewById(R.id.progressbar_layout);
		List<SubscribeBean> subsLocal =  hfbbs.getUserSubscribeLocal(hfbbs.getCurrentUser().getUid());
				
		listAdapter = new ForumAdapter(this, subsLocal);
		subListView.setAdapter(listAdapter);
		
		// the parent forum comes first, followed by its sub boards
		subList.add(forum);
		subList.addAll(forum.getSub_boards());
		
		listAdapter.addAll(subList);
		
		listAdapter.notifyDataSetChanged();
		progressbar_layout.setVisibility(View.GONE);
		
		subListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(SubForumActivity.this,ThreadsActivity.class);
				// Positions match subList. With three sub boards there are four rows: row 0
				// returns the parent forum itself and row 2 returns the second sub board.
				intent.putExtra("forum", subList.get(position));
				// The intent only carries the result, and ThreadsActivity reads just its "forum"
				// extra. Backing out sets no OK result, so the caller keeps its current board.
				SubForumActivity.this.setResult(Activity.RESULT_OK, intent);
				
				SubForumActivity.this.finish();
			}
		});		
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode){
			case REQUEST_CODE_TO_SUBSCRIBE_LOGIN:
				List<SubscribeBean> subsLocal =  hfbbs.getUserSubscribeLocal(hfbbs
										.getCurrentUser().getUid());
				listAdapter.setSubs(subsLocal);
				listAdapter.notifyDataSetChanged();
				
				break;
			}
		}
	}

	@Override
	public void finish() {
		if (hfbbs.isReady()){
			sendBroadcast(new Intent("cc.hefei.bbs.intent.action.SUBMIT_SUBS_LOCAL"));
		}
		
		super.finish();
	}
	

}
