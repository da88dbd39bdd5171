/*
 * Shows a list of picture URLs, passed in through the intent, in a full-screen AlbumView that
 * starts at a passed index, under a header with a back button that closes the screen. initView
 * reads the extras, fills a BaseAlbumAdapter and registers a listener. Its onChange callback
 * stores the new index and rewrites the "current/total" title. Its onFullScreen callback fades the
 * header out or back in. The header starts hidden, and the two fade animations are built before
 * that first hide uses them.
 */
package cc.hefei.bbs.ui.post;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseAlbumAdapter;
import com.jalrarix.core.view.AlbumView;
import com.jalrarix.core.view.HeadNavigateView;

import java.util.List;

/**
 * <p>
 * 幻灯片全屏
 */
public class AlbumFullScreenActivity extends BaseCommonActivity {

	/**
	 * Intent extra keys: callers put a string ArrayList under "piclist" and an int start index
	 * under "pos", which defaults to 0 when absent.
	 */
	public static final String INTENT_ALBUM_PIC_LIST = "piclist";
	public static final String INTENT_ALBUM_POS = "pos";
	private AlbumView albumView;
	private BaseAlbumAdapter adapter;
	private List<String> piclist;
	private int mPosition;
	private HeadNavigateView head_view;
	private View head_view_layout;
	private AlphaAnimation showAnimation, hideAnimation;
	public int length = 0;
	private final static int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500; // 显示隐藏控制的动画时间
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.album_fullscreen);
		
	}

	/**
	 * Title is a 1-based index over the adapter count: index 2 of 5 pictures gives "3/5". Nothing
	 * is written when the list is empty.
	 */
	private void updateShowInfo() {
		if (piclist.size() > 0) {
			int postext = mPosition + 1;
			head_view.setTvTitleText(String.format("%d/%d", postext, adapter.getCount()));
		}
	}
	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view_layout = findViewById(R.id.head_view_layout);
		
		piclist = getIntent().getStringArrayListExtra(INTENT_ALBUM_PIC_LIST);
		mPosition = getIntent().getIntExtra(INTENT_ALBUM_POS, 0);
		albumView = (AlbumView) findViewById(R.id.albumView);
		
		adapter = new BaseAlbumAdapter(AlbumFullScreenActivity.this);
		adapter.addAll(piclist);
		albumView.setAdapter(adapter);
		albumView.setCurrentPosition(mPosition);
		// The callbacks read showAnimation and hideAnimation when they run, not when the listener
		// is created, so those fields can be assigned further down in this method.
		albumView.setAlbumViewListener(new AlbumView.AlumViewListener() {

			@Override
			public void onFullScreen(boolean full, int position) {
				if (full) {
					head_view_layout.startAnimation(hideAnimation);
					head_view_layout.setVisibility(View.INVISIBLE);
				} else {
					head_view_layout.startAnimation(showAnimation);
					head_view_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onChange(int position) {
				mPosition = position;
				updateShowInfo();
			}

		});
		
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		// The header starts hidden, so the picture is shown full-screen first.
		head_view_layout.startAnimation(hideAnimation);
		head_view_layout.setVisibility(View.INVISIBLE);
		updateShowInfo();

	}

	@Override
	protected void initData() {

	}

	
}
