/*
 * Renders the posts of one thread inside PostActivity: author, floor, time, an HTML body with
 * inline pictures, an optional quote, and action buttons. The body HTML is parsed with an
 * ImageGetter that pulls pictures through getDrawalbe and records external picture URLs on the
 * Post. The resulting image spans are then replaced by MyImageSpan, so tapping a picture opens the
 * big-image viewer at that picture's index. When a download finishes, the loader callback calls
 * notifyDataSetChanged, which rebinds the rows. Buttons and the avatar popup menu act directly, or
 * start LoginActivity for a result on PostActivity when hfbbs.isReady() is false.
 */
package cc.hefei.bbs.adapter.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.hefei.bbs.Preferences;
import cc.hefei.bbs.api.HttpApi;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Post;
import cc.hefei.bbs.model.Thread;
import cc.hefei.bbs.model.User;
import cc.hefei.bbs.ui.R;
import cc.hefei.bbs.ui.message.ChatActivity;
import cc.hefei.bbs.ui.post.BigImgActivity2;
import cc.hefei.bbs.ui.post.PostActivity;
import cc.hefei.bbs.ui.post.WriteActivity;
import cc.hefei.bbs.ui.user.LoginActivity;
import cc.hefei.bbs.ui.user.ProfileActivity;

import com.jalrarix.core.adapter.BaseCacheListAdapter;
import com.jalrarix.core.image.ImageCallback;

public class PostAdapter extends BaseCacheListAdapter<Post> {
	private static final String TAG="PostAdapter";
	private static final boolean DEBUG = true;
	private PostActivity context;
	private LayoutInflater inflater;
	private BBSApplication hfbbs; 
	private float density;
	private Thread thread;
	private String formType;

	/**
	 * The context must be a PostActivity. It is cast to one and later used for its uid filter,
	 * getPostListData and startActivityForResult. The thread is handed to WriteActivity on reply
	 * and quote.
	 */
	public PostAdapter(Context context,Thread thread) {
		super(context);
		this.context = (PostActivity) context;
		this.inflater = LayoutInflater.from(context);
		hfbbs = (BBSApplication) context.getApplicationContext();
		density = hfbbs.getDensity();
		this.thread = thread;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Post post = getItem(position);
		// The author is copied into a User that the chat, profile and login screens receive. A new
		// one is built on each bind, so it matches the current row.
		final User fuser = new User(String.valueOf(post.getAuthor().getAuthorid()),
				post.getAuthor().getAuthor(), post.getAuthor().getAvatar());
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_post, null);
			holder = new ViewHolder();
			holder.post_user_nickname = (TextView) convertView
					.findViewById(R.id.post_user_nickname);
			holder.post_floor_text = (TextView) convertView
					.findViewById(R.id.post_floor_text);
			holder.post_add_time = (TextView) convertView
					.findViewById(R.id.post_add_time);
			holder.post_body = (TextView) convertView
					.findViewById(R.id.post_body);
			// With a movement method set, the TextView keeps its text as a Spannable and delivers
			// taps to ClickableSpans; the image-span replacement below relies on both. The font
			// size is applied only on inflation, so a changed size reaches only rows inflated
			// afterwards.
			holder.post_body.setMovementMethod(LinkMovementMethod.getInstance());
			holder.post_body.setTextSize(hfbbs.getFontSize());
			holder.post_user_avater = (ImageView) convertView
					.findViewById(R.id.post_user_avater);
			holder.post_quote = (TextView) convertView
					.findViewById(R.id.post_quote);
			holder.quote_layout = convertView
					.findViewById(R.id.post_quote_layout);
			holder.post_reply_btn = (TextView) convertView.findViewById(R.id.post_reply_btn);
			holder.post_quote_btn = (TextView) convertView.findViewById(R.id.post_quote_btn);
			holder.post_watch_btn = (TextView) convertView.findViewById(R.id.post_watch_btn);
			holder.post_starter_btn = (TextView) convertView.findViewById(R.id.post_starter_btn);
			
			/*初始化 用户弹出菜单*/
			holder.userMenuView = inflater.inflate(R.layout.pop_fuser_menu, null);
			// Each row owns one popup, built when the row is inflated. Its three menu entries get
			// fresh listeners on every bind.
			holder.popWinUserMenu  = new PopupWindow(
					holder.userMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.popWinUserMenu.setFocusable(true);
			holder.popWinUserMenu.setTouchable(true);
			// 设置允许在外点击消失
			holder.popWinUserMenu.setBackgroundDrawable(new BitmapDrawable());
			
			holder.menu_user_ms = (TextView)holder.userMenuView.findViewById(R.id.menu_user_ms);
			holder.menu_user_info = (TextView)holder.userMenuView.findViewById(R.id.menu_user_info);
			holder.menu_user_apply_friend = (TextView)holder.userMenuView.findViewById(R.id.menu_user_apply_friend);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 加载图片和显示图片回调
		 * 
		 */
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				if (DEBUG)
					Log.i(TAG, source);
				Drawable drawable = null;
				if (!source.startsWith("http://")) {
					drawable = new BitmapDrawable();
				} else {
					drawable = getDrawalbe(source);
					if (!source.startsWith("http://bbs")) {
						if (source.lastIndexOf("._w300_.jpg") != -1) {
							post.addImageUrl(source.substring(0,
									source.lastIndexOf("._w300_.jpg")));
						} else {
						   post.addImageUrl(source);	
						}
					}

					// Pictures are only scaled up by density. At density 2.0 a 150x100 bitmap gets
					// 300x200 bounds, while at 0.75 it keeps 150x100.
					if (density >= 1.0f) {
						drawable.setBounds(0, 0,
								(int) (drawable.getIntrinsicWidth() * density),
								(int) (drawable.getIntrinsicHeight() * density));
					} else {
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
					}

				}
				return drawable;
			}
		};
		holder.post_user_nickname
				.setText(post.getAuthor().getAuthor());
		holder.post_floor_text.setText(post.getPositionName());
		holder.post_quote.setText(post.getQuote());
		try {
			// If HTML parsing throws, the raw message string is shown instead, and it contains no
			// image spans.
			holder.post_body.setText(Html.fromHtml(post.getMessage(), imgGetter, null));
		} catch (Exception e) {
			holder.post_body.setText(post.getMessage());
		}
		
		//处理图片显示
		CharSequence postContent = holder.post_body.getText();
	    if (postContent instanceof Spannable) {
	        Spannable s = (Spannable) holder.post_body.getText();
	        
	        //获取图片属性
	        ImageSpan[] image_spans = s.getSpans(0, s.length(),ImageSpan.class);
	        
	        int picIndex = 0; // place among the pictures only, as in the viewer's list
	        for (int i = 0; i < image_spans.length; i++) {
	        	ImageSpan img = image_spans[i];
	            String image_src = img.getSource();
	            
	            //不获取论坛本身的表情
				if (image_src.startsWith("http://") && !image_src.startsWith("http://bbs")) {
					int start = s.getSpanStart(img);
					int end = s.getSpanEnd(img);
					//给图片创建点击事件
					MyImageSpan myImageSpan = new MyImageSpan(context,picIndex++,post);
		            //去掉图片本身所有的点击事件
					ClickableSpan[] click_spans = s.getSpans(start, end, ClickableSpan.class);
					// Existing ClickableSpans over the picture's range are removed first, so a
					// picture inside a link opens the viewer instead of following the link.
					if(click_spans.length != 0) {
						for(ClickableSpan c_span : click_spans) {
							s.removeSpan(c_span);
						}
					}
		            //给图片添加自定义ClickableSpan点击事件
					s.setSpan(myImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
		    }
	    }
		
		holder.post_add_time.setText(post.getTimeText());
		
		//判断当前是否需要加载用户头像
		hfbbs.setEnableNoImgModeUnact(true);
		// setEnableNoImgModeUnact(true) is in effect only around this avatar request and is reset
		// straight after. Body pictures loaded through getDrawalbe are not wrapped this way.
		setCacheImage(holder.post_user_avater, post.getAuthor().getAvatar(),
				R.drawable.img_default_small_avatar,1);
		hfbbs.setEnableNoImgModeUnact(false);
		// With no quote, the whole quote block is hidden. Otherwise the quote is parsed with the
		// same image getter, so its pictures are also loaded and recorded on the post.
		if (TextUtils.isEmpty(post.getQuote())) {
			holder.quote_layout.setVisibility(View.GONE);
		} else {
			holder.quote_layout.setVisibility(View.VISIBLE);
			holder.post_quote.setText(Html.fromHtml(post.getQuote(), imgGetter,
					null));
		}
		
		// On the first floor (position "1"), exactly one of the two filter buttons shows. With a
		// uid filter set, the watch button clears the filter and reloads; with none, the starter
		// button filters on this author and reloads. Other floors hide both. Example: position "1"
		// with uid "" shows only the starter button.
		if("1".equals(post.getPosition())&& !TextUtils.isEmpty(context.getUid())){
			holder.post_watch_btn.setVisibility(View.VISIBLE);
			holder.post_watch_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(context instanceof PostActivity){
						context.setUid("");
						context.getPostListData();
					}
				}
				
			});
		}else{
			holder.post_watch_btn.setVisibility(View.GONE);
		}
		
		if("1".equals(post.getPosition()) && TextUtils.isEmpty(context.getUid())){
			holder.post_starter_btn.setVisibility(View.VISIBLE);
			holder.post_starter_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(context instanceof PostActivity){
						context.setUid(String.valueOf(post.getAuthor().getAuthorid()));
						context.getPostListData();
					}
				}
				
			});
		}else{
			holder.post_starter_btn.setVisibility(View.GONE);
		}
		
		// Listeners are reattached on every bind because row views are recycled and each closure
		// must refer to the current post. Reply does not check the login state; only a current
		// user in Preferences.FORBIDEN_GROUP is stopped with a toast.
		holder.post_reply_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(hfbbs.getCurrentUser() != null && hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP){
					Toast.makeText(context, R.string.user_inactive_text, Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context,WriteActivity.class);
					intent.putExtra("thread", thread);
					context.startActivity(intent);
				}
			}
		});
		
		holder.post_quote_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// When not ready, LoginActivity is started with the post and login type 9 under
				// the quote request code. Otherwise the same group check runs before WriteActivity
				// opens with both the thread and the post.
				if(hfbbs.isReady()){
					if(hfbbs.getCurrentUser() != null && hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP){
						Toast.makeText(context, R.string.user_inactive_text, Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,WriteActivity.class);
						intent.putExtra("thread", thread);
						intent.putExtra("post", post);
						context.startActivityForResult(intent, PostActivity.REQUEST_CODE_WATT_QUOUT_OK);
					}
					
				}else{
					Intent intent = new Intent(context,LoginActivity.class);
					intent.putExtra("post", post);
					intent.putExtra("request_login_type", 9);
	            	context.startActivityForResult(intent, PostActivity.REQUEST_CODE_TO_QUOUT_POST_LOGIN);
				}
				
			}
			
		});
		
		// A final alias lets the anonymous listeners reach this row's popup.
		final ViewHolder menuHolder = holder;
		holder.post_user_avater.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				// When ready, getCurrentUser() is used without a null check, so being ready must
				// imply a current user exists. Tapping your own avatar shows a toast instead of
				// the menu. Tapping anyone else's, or any avatar while not ready, opens the popup
				// below the avatar.
				if(!hfbbs.isReady()){
					menuHolder.popWinUserMenu.showAsDropDown(v);
					menuHolder.popWinUserMenu.update();
				}else{
					if(fuser != null && !fuser.getUid().equals(hfbbs.getCurrentUser().getUid())){
						menuHolder.popWinUserMenu.showAsDropDown(v);
						menuHolder.popWinUserMenu.update();
					}else if(fuser != null && fuser.getUid().equals(hfbbs.getCurrentUser().getUid())){
						Toast.makeText(context, "哈哈,这是你自己吧,不用我多介绍了吧", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		
		holder.menu_user_ms.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each menu entry first closes the popup. It then either runs its action, or, when
				// not ready, starts LoginActivity with login type 10, 11 or 12 and its own request
				// code.
				if(menuHolder.popWinUserMenu != null && menuHolder.popWinUserMenu.isShowing()){
					menuHolder.popWinUserMenu.dismiss();
				}
				
				if (hfbbs.isReady()) {
					if (hfbbs.getCurrentUser() != null
							&& hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP) {
						Toast.makeText(context,
								R.string.user_inactive_text,
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context,
								ChatActivity.class);
						intent.putExtra("fuser", fuser);
						context.startActivity(intent);
					}

				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("fuser", fuser);
					intent.putExtra("request_login_type", 10);
					context.startActivityForResult(intent,
							PostActivity.REQUEST_CODE_TO_SEND_MSG_LOGIN);
				}
			}
			
		});
		
		holder.menu_user_info.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(menuHolder.popWinUserMenu != null && menuHolder.popWinUserMenu.isShowing()){
					menuHolder.popWinUserMenu.dismiss();
				}
				
				if (hfbbs.isReady()) {
					if(hfbbs.getCurrentUser() != null && hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP){
						Toast.makeText(context, R.string.user_inactive_text, Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,ProfileActivity.class);
						intent.putExtra("fuser", fuser);
						intent.putExtra("isfuser", true);
						context.startActivity(intent);
					}

				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("fuser", fuser);
					intent.putExtra("isfuser", true);
					intent.putExtra("request_login_type", 11);
					context.startActivityForResult(intent,
							PostActivity.REQUEST_CODE_TO_SEE_FRIEND_INFO_LOGIN);
				}
			}
			
		});
 
		holder.menu_user_apply_friend.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				if(menuHolder.popWinUserMenu != null && menuHolder.popWinUserMenu.isShowing()){
					menuHolder.popWinUserMenu.dismiss();
				}
				
				if (hfbbs.isReady()) {
					if(hfbbs.getCurrentUser() != null && hfbbs.getCurrentUser().getGroupid() == Preferences.FORBIDEN_GROUP){
						Toast.makeText(context, R.string.user_inactive_text, Toast.LENGTH_SHORT).show();
					}else{
						// The author id is sent from a background task, and the outcome is
						// reported in AddFriend.onPostExecute.
						new AddFriend().execute(String.valueOf(post.getAuthor().getAuthorid()));
					}
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("fuser", fuser);
					intent.putExtra("request_login_type", 12);
					context.startActivityForResult(intent,
							PostActivity.REQUEST_CODE_TO_ADD_FRIEND_LOGIN);
				}
				
			}
		});
		
		return convertView;
	}

	//加载图片
	public BitmapDrawable getDrawalbe(String imageUrl) {
		// Returns a new drawable at once, never null. When images are disabled it is the big
		// default image. Otherwise it is the loader's bitmap, or that same default if the loader
		// returns none yet. When a download completes with a bitmap, notifyDataSetChanged rebinds
		// the list, so the body is parsed again and the getter asks the loader once more.
		BitmapDrawable result = null;

		if (!hfbbs.isEnableImg()) {
			result = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default_big));
		} else {
			Bitmap cachedImage = mAil.loadDrawable(imageUrl,new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap !=null){
						notifyDataSetChanged();
					}
				}
			}, 1);
			
			if(cachedImage == null){
				cachedImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default_big);
			}
			result = new BitmapDrawable(cachedImage);

		}

		return result;
	}
	
	/**
	 * Sends a friend request for the user id in params[0] off the main thread and reports the
	 * server's reply code as a toast.
	 */
	public class AddFriend extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// "0" is kept if the call throws, and like any unlisted code it falls through to the
			// last toast. The codes "1", "-1", "-2" and "-3" each get their own message.
			String result = "0";
			try {
				HttpApi api = hfbbs.getApi();
				result = api.addFriend(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			if ("1".equals(result)) {
				Toast.makeText(context, "请求已成功发送，等待对方PC批准",
						Toast.LENGTH_SHORT).show();
			} else if ("-2".equals(result)) {
				Toast.makeText(context, "您没有权限",
						Toast.LENGTH_SHORT).show();
			} else if ("-1".equals(result)) {
				Toast.makeText(context, "您已经请求过",
						Toast.LENGTH_SHORT).show();
			} else if ("-3".equals(result)) {
				Toast.makeText(context, "对方已是您的好友",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "请求发送失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Views of one recycled post row, including that row's own popup menu and its three entries.
	 */
	private static class ViewHolder {
		TextView post_user_nickname, post_floor_text, post_add_time,
				post_body, post_quote;
		TextView post_reply_btn,post_quote_btn,post_watch_btn,post_starter_btn;
		ImageView post_user_avater;
		View quote_layout,userMenuView;
		PopupWindow popWinUserMenu;
		TextView menu_user_ms,menu_user_info,menu_user_apply_friend;
	}
	
	
	//自定义图片点击事件
	private class MyImageSpan extends ClickableSpan {
		
		/**
		 * The index of this picture among the post's pictures (forum emoticons not counted).
		 */
		private int pos;
		private Post post;
	    /**
	     * Creates a click span for the image at the given index of the post.
	     * 
	     * @param pos
	     *            The index of the image within the post.
	     * @param post
	     *            The post containing the image.
	     */
	    MyImageSpan(final Context context,int pos, Post post) {

	    	// Only the index and the post are kept; onClick starts the viewer from the adapter's
	    	// PostActivity.
	    	this.pos = pos;
	    	this.post = post;
	    }
	
	    /**
	     * Opens the big image viewer for the clicked image when images are enabled.
	     */
	    @Override
	    public void onClick(View widget) {
	    	// With images disabled, a tap does nothing.
	    	if(hfbbs.isEnableImg()){
		        Intent intent = new Intent(context,BigImgActivity2.class);
		        intent.putExtra("post", post);
		        intent.putExtra("pos", pos);
				context.startActivity(intent);
	    	}
	    }
	}
}
