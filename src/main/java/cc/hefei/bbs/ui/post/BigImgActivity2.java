/*
 * Full-screen pager of images with pinch zoom, panning, double-tap zoom, previous/next buttons,
 * and saving the shown image to external storage and the media store. The "fromType" extra picks
 * the mode: "beautiful_img" fetches the thread's image URLs in GetThreadImgTask and builds the
 * pager in excInitView once they arrive, while any other value takes the URLs from a Post extra
 * and builds the pager in initView. One touch listener on the pager routes each event to a gesture
 * detector, a scale detector or the ViewPager itself. The flags mOnScale, mOnPagerScoll and
 * mPaused decide which of these paths run. ImagePagerAdapter keeps a position-to-view map so the
 * page being shown can be found.
 */
package cc.hefei.bbs.ui.post;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import cc.hefei.bbs.adapter.bbs.ImageAdapter;
import cc.hefei.bbs.application.BBSApplication;
import cc.hefei.bbs.model.Post;
import cc.hefei.bbs.mutitouch.GestureDetector;
import cc.hefei.bbs.mutitouch.PagerAdapter;
import cc.hefei.bbs.mutitouch.ScaleGestureDetector;
import cc.hefei.bbs.mutitouch.ViewPager;
import cc.hefei.bbs.ui.R;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.constant.CorePreferences;
import com.jalrarix.core.image.ImageViewLoadListener;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.touch.ImageViewTouch;
import com.jalrarix.core.view.HeadNavigateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 图片大图查看
 */
public class BigImgActivity2 extends BaseCommonActivity {
	private final static int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500; // 显示隐藏控制的动画时间
	/**
	 * Converted to pixels in excInitView.
	 */
	private final static int PAGER_MARGIN_DP = 40; // viewpager的间隔距离
	private static final String DOWNLOAD_IMG_RELA_PATH = "Hefeibbs_DOWNLOAD_Image";
	/**
	 * Save folder is the external storage root plus the relative folder name; the toast after a
	 * save names only the relative part.
	 */
	private static final String DOWNLOAD_IMG_PATH = Environment.getExternalStorageDirectory() + "/" + DOWNLOAD_IMG_RELA_PATH;
	private View button_next, button_pre;
	/**
	 * True between onStop and onStart. While set, dispatchTouchEvent swallows all touches, and
	 * scroll and double-tap return false.
	 */
	private boolean mPaused;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private ImagePagerAdapter mPagerAdapter;
	private BBSApplication hfbbs;
	/**
	 * True from the start of a pinch until 300 ms after it ends. While set, the gesture detector
	 * and the hand-off to the pager are skipped.
	 */
	private boolean mOnScale = false;
	/**
	 * Set by the pager callbacks. While true, neither detector gets events.
	 */
	private boolean mOnPagerScoll = false;
	private ViewGroup mHeader;
	/**
	 * Tracks whether the header and page buttons are shown; a single tap flips it.
	 */
	private boolean mControlsShow = false;
	/* 帖子大图 begin--- */
	private ImageAdapter imageAdapter;
	private ViewPager mViewPager;
	private Post post;
	private List<String> imgUrls;
	/**
	 * Current page index, updated in onPageSelected. It is read by the title, the previous/next
	 * buttons and the first setCurrentItem.
	 */
	private int mPosition;
	private TextView mPageShow;

	/* 帖子大图 end--- */
	/* 美图 begin--- */
	private cc.hefei.bbs.model.Thread thread; // 美图介绍
	private String fromType; // 默认"",美图="beautiful_img";

	/* 美图 end--- */
	int prePosition = 0;
	private HeadNavigateView head_view; // 自定义公共头信部息
	
	private Button btn_save_pic;
	private View button_pre_next_layout;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.viewpager);
		hfbbs = (BBSApplication) getApplication();
		fromType = getIntent().getStringExtra("fromType");
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right header button only appears in "beautiful_img" mode, where it opens the
		// original post.
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		
		button_pre_next_layout = findViewById(R.id.button_pre_next_layout);
		button_pre = findViewById(R.id.button_pre);
		button_next = findViewById(R.id.button_next);
		
		// 自定义保存图片按钮
		btn_save_pic = (Button) findViewById(R.id.btn_save_pic);
		btn_save_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The pager's current item indexes into imgUrls. The bitmap is loaded for that URL
				// and saved under the URL's last path segment.
				final int currentItem = mViewPager.getCurrentItem();
				
				CorePreferences.DEBUG("################# bitmapToFile index :"+currentItem);
				if(null != imgUrls && imgUrls.size() > 0){
					final String url = imgUrls.get(currentItem);
					CorePreferences.DEBUG("################# bitmapToFile url :"+url);
					getImageLoader().loadDrawable(url, new ImageViewLoadListener() {								
								@Override
								public void imageLoading() {}
								@Override
								public void imageLoadedFailure() {}
								@Override
								public void imageLoaded(Bitmap bitmap, String imageUrl) {
									if(null != bitmap &&! bitmap.isRecycled()){
										// For example, "…/attach/abc.jpg" is saved as "abc.jpg".
										bitmapToFile(bitmap, url.substring(url.lastIndexOf("/") + 1, url.length()));
									}
								}  
							}, 0, 0, 1);
				}
					   
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mHeader = (ViewGroup) findViewById(R.id.ll_header);
		mPageShow = (TextView) findViewById(R.id.tv_page);
		if ("beautiful_img".equals(fromType)) {// 美女图片头部要显示一些帖子信息
			thread = (cc.hefei.bbs.model.Thread) getIntent().getSerializableExtra("thread");
			// The subject is rendered as HTML. The right button then opens PostActivity with the
			// same thread and fromType.
			head_view.getTv_center().setText(Html.fromHtml(thread.getSubject()));
			head_view.getTv_center().setTextSize(16);
			head_view.getBtn_right().setVisibility(View.VISIBLE);
			head_view.getBtn_right().setText("原帖");
			head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BigImgActivity2.this, PostActivity.class);
					intent.putExtra("fromType", fromType);
					intent.putExtra("thread", thread);
					startActivity(intent);

				}
			});
			// The pager is not built here; it is built from the task's result.
			new GetThreadImgTask(thisInstance, R.string.loading).execute();

		} else { // 从帖子中查看的图片需要有分页功能,并不需要显示帖子信息
			head_view.getTv_center().setText("帖子大图");
			// Post mode: URLs come from the Post, and the start page comes from "pos" (default 0).
			post = (Post) getIntent().getSerializableExtra("post");
			imgUrls = post.getImageUrls();
			mPosition = getIntent().getIntExtra("pos", 0);
		}
	}

	/**
	 * Loads the thread's image URLs by tid in the background; an exception in the call becomes
	 * null. A null result shows a toast and closes the screen. An empty list shows a toast and
	 * leaves the screen without a pager. Any other result is stored and the pager is built.
	 */
	private class GetThreadImgTask extends CommonAsyncTask<List<String>> {

		public GetThreadImgTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(List<String> result) {
			if (result == null) {
				showToast("图集获取失败");
				finish();
			} else if (result.size() == 0) {
				showToast("没有图片");
			} else {
				imgUrls = result;
				excInitView();
			}
		}

		@Override
		public List<String> onDoInBackgroup() {
			try {
				return hfbbs.getApi().geThreadImgs(thread.getTid());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

	}

	@Override
	protected void initView() {
		// In "beautiful_img" mode imgUrls is still unset here, so building waits for
		// GetThreadImgTask.
		if (!"beautiful_img".equals(fromType)) { // 帖子大图才初始化
			excInitView();
		}
	}

	/**
	 * Needs imgUrls set. The margin is 40 dp times the density, rounded: a density of 1.5 gives
	 * 40×1.5+0.5 = 60.5, which truncates to 60 px, drawn in black.
	 */
	private void excInitView() {
		imageAdapter = new ImageAdapter(this);
		imageAdapter.addAll(imgUrls);
		final float scale = getResources().getDisplayMetrics().density;
		final int pagerMarginPixels = (int) (PAGER_MARGIN_DP * scale + 0.5f);
		mViewPager.setPageMargin(pagerMarginPixels);
		mViewPager.setPageMarginDrawable(new ColorDrawable(0xff000000));

		// init adapter and view
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(mViewPager);

		mViewPager.setCurrentItem(mPosition); // 设置当前位置，否则是从第1个图开始显示
		updateShowInfo();
		
		// Controls start hidden, so the first single tap shows them.
		hideControls();
		button_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons bound-check mPosition against the first and last page, so they do
				// nothing at either end.
				if( mPosition > 0){
					mViewPager.setCurrentItem(mPosition - 1);
				}
			}
		});
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( mPosition < mPagerAdapter.getCount()-1 ){
					mViewPager.setCurrentItem(mPosition + 1);
				}
			}
		});

	}

	@Override
	protected void initData() {
	}

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOnPagerScoll = true;
		}

		// This pager's callback also passes the previous position. The previous page is reset to
		// its base zoom, so going back to it shows the image unzoomed. A missing map entry makes
		// the lookup throw; that is caught and treated as no view.
		public void onPageSelected(int position, int preposition) {

			ImageViewTouch previousView = null;
			try {
				previousView = mPagerAdapter.views.get(preposition).get();
			} catch (Exception e) {

			}
			if (previousView != null) {
				previousView.setImageBitmapResetBase(previousView.mBitmapDisplayed.getBitmap(), true);
			}
			mPosition = position;
			updateShowInfo();
		}

		// Only dragging sets the flag. Settling and idle both clear it, so the detectors run again
		// once the finger lets go.
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 拖动中
				mOnPagerScoll = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) { // 自动滑动中
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}
	};

	/**
	 * Counter uses a 1-based index over the number of URLs: page 0 of 4 shows "1/4".
	 */
	private void updateShowInfo() {
		if (imgUrls.size() > 0) {
			int postext = mPosition + 1;
			mPageShow.setText(String.format("%d/%d", postext, imgUrls.size()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	@SuppressWarnings("deprecation")
	private void setupOnTouchListeners(View rootView) {

		// The scale detector exists only on API 7 and up, and the same check guards its use in the
		// touch listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) { // 判断手机版本是否是2.1及以上
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && !mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(event);
				}

				ImageViewTouch imageView = getCurrentImageView();

				if (!mOnScale) {

					Matrix matrix = imageView.getImageViewMatrix();

					// The bitmap's bounds are mapped through the view matrix, which gives where
					// the image sits on screen.
					if (imageView.mBitmapDisplayed != null && imageView.mBitmapDisplayed.getBitmap() != null) {
						RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());

						matrix.mapRect(rect);
						// If the image overflows both edges by more than 0.1 px, the event is left
						// for panning. Otherwise the pager gets it and can swipe: in a 480 px
						// view, a rect of -100..700 pans, while 0..480 swipes.
						if (rect.right > (imageView.getWidth() + 0.1) && rect.left < -0.1) {// 当左右都满足条件才认为imageView左右无空间，再交给viewpager去拖动

						} else {
							try {
								// An ArrayIndexOutOfBoundsException from the pager is swallowed,
								// and that event is dropped.
								mViewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
							}

						}
					}
				}

				// Every event is consumed, so the pager receives touches only through the explicit
				// call above.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPaused) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * <p>
	 * 在此recycle bitmap
	 */
	@Override
	protected void onDestroy() {
		// Only the current page's bitmap is recycled here.
		ImageViewTouch imageView = getCurrentImageView();
		if (imageView != null) {
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();
		}
		super.onDestroy();
	}

	/**
	 * Returns null while the adapter, its map or the pager is missing, or when the current index
	 * has no entry. It can also return null if the soft reference has been cleared.
	 */
	private ImageViewTouch getCurrentImageView() {
		ImageViewTouch imageView = null;
		if (mPagerAdapter != null && mPagerAdapter.views != null && mViewPager != null && mPagerAdapter.views.get(mViewPager.getCurrentItem()) != null) {
			imageView = mPagerAdapter.views.get(mViewPager.getCurrentItem()).get();
		}
		return imageView;
	}

	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Filled in instantiateItem and emptied in destroyItem. Soft references let the garbage
		 * collector reclaim page views under memory pressure.
		 */
		public HashMap<Integer, SoftReference<ImageViewTouch>> views = new HashMap<Integer, SoftReference<ImageViewTouch>>();

		public ImagePagerAdapter() {
		}

		public int getCount() {
			return imgUrls.size();
		}

		public Object instantiateItem(View container, int position) {
			ImageViewTouch imageView = new ImageViewTouch(BigImgActivity2.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setBackgroundColor(0xff000000);
			imageView.setFocusableInTouchMode(true);

			String imgUrl = imgUrls.get(position);
			// No-image mode is disabled only around these loads, so big images load either way,
			// and it is restored afterwards.
			hfbbs.setEnableNoImgModeUnact(true); // 查看大图时不受无图模式影响
			// A placeholder drawable is set first with no URL, before the real load.
			setTouchImage(imageView, null, R.drawable.img_default_vi_big, 1);
			// The first ".thumb.jpg" and everything after it are cut off, so
			// "pic/123.jpg.thumb.jpg" loads "pic/123.jpg".
			if (imgUrl.endsWith(".thumb.jpg")) { // 已经作处理
				setTouchImage(imageView, imgUrl.substring(0, imgUrl.indexOf(".thumb.jpg")), R.drawable.img_default_big, 1);
			} else { // 外链或者贴图
				setTouchImage(imageView, imgUrl, R.drawable.img_default_vi_big, 1);
			}

			hfbbs.setEnableNoImgModeUnact(false); // 大图看完恢复无图模式的影响
			((ViewPager) container).addView(imageView);
			// 使用软引用
			views.put(position, new SoftReference<ImageViewTouch>(imageView));
			return imageView;
		}

		/**
		 * The page's bitmap is recycled and the view cleared before it is detached. Its map entry
		 * is removed so lookups stop finding it.
		 */
		public void destroyItem(View container, int position, Object object) {
			ImageViewTouch view = (ImageViewTouch) object;
			view.mBitmapDisplayed.recycle();
			view.clear();
			((ViewPager) container).removeView(view);
			views.remove(position);
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}

		/**
		 * The page view itself is the key object returned by instantiateItem.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == ((ImageViewTouch) object);
		}

		public Parcelable saveState() {
			return null;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Pans the current image opposite to the reported distance, then centers it. Nothing moves
		 * during a pinch, and the call returns false while paused.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mOnScale) {
				if (mPaused) {
					return false;
				}
				ImageViewTouch imageView = getCurrentImageView();
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
				imageView.center(true, true);
			}
			return true;
		}

		/**
		 * A single tap shows the controls if hidden and hides them if shown.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mControlsShow) {
				hideControls();
			} else {
				showControls();
			}
			return true;
		}

		/**
		 * If the base zoom is below 1 (the image was fitted down), the tap toggles between 1× and
		 * 3× at the tap point, with 2× as the threshold. Otherwise it toggles between min and max
		 * zoom around their midpoint: with min 1 and max 4 the midpoint is 2.5, so a scale of 3
		 * goes to 1 and a scale of 1.5 goes to 4.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused) {
				return false;
			}
			ImageViewTouch imageView = getCurrentImageView();

			if (imageView.mBaseZoom < 1f) {
				if (imageView.getScale() > 2F) {
					imageView.zoomTo(1f);
				} else {
					imageView.zoomToPoint(3f, e.getX(), e.getY());
				}
			} else {
				if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
					imageView.zoomTo(imageView.mMinZoom);
				} else {
					imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
				}
			}

			return true;
		}

	}

	/**
	 * Only mHeader fades in; head_view and the page buttons appear at once.
	 */
	private void showControls() {
		AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mHeader.startAnimation(showAnimation);
		mControlsShow = true;
		mHeader.setVisibility(View.VISIBLE);
		head_view.setVisibility(View.VISIBLE);
		button_pre_next_layout.setVisibility(View.VISIBLE); // 显示底部的分页按钮
	}

	/**
	 * The fade is started, but the views are set GONE immediately along with the header view and
	 * buttons.
	 */
	private void hideControls() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setFillAfter(true);
		animation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mHeader.startAnimation(animation);
		mControlsShow = false;
		mHeader.setVisibility(View.GONE);
		head_view.setVisibility(View.GONE);
		button_pre_next_layout.setVisibility(View.GONE); //隐藏底部的分页按钮
		
	}

	@SuppressWarnings("deprecation")
	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		float currentMiddleX;
		float currentMiddleY;
		float currentScale;

		/**
		 * Target scale is the view's scale times the detector factor, e.g. 2 × 1.1 = 2.2. It is
		 * applied at the focus point without centering, only while a pinch is in progress.
		 */
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {

			ImageViewTouch imageView = getCurrentImageView();
			float scale = imageView.getScale() * detector.getScaleFactor();
			currentScale = scale;
			currentMiddleX = focusX;
			currentMiddleY = focusY;
			if (detector.isInProgress()) {
				imageView.zoomToNoCenter(scale, focusX, focusY);
			}
			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		/**
		 * Clamps the final scale. Above max, it animates from the ratio down to 1, then sets max:
		 * with max 4 and a final 5, it goes from 1.25 to 1. Below min, it animates from the final
		 * scale up to min, then sets min. The image is then centered, and panning and paging stay
		 * blocked for 300 ms.
		 */
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();
			if (currentScale > imageView.mMaxZoom) {
				imageView.zoomToNoCenterWithAni(currentScale / (imageView.mMaxZoom), 1f, currentMiddleX, currentMiddleY);
				//修改开始缩放时m的值
				currentScale = imageView.mMaxZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				
			} else if (currentScale < imageView.mMinZoom) {
				imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
				//修改开始缩放时m的值
				currentScale = imageView.mMinZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
			} else {
				imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
			}
			imageView.center(true, true);
			imageView.postDelayed(new Runnable() {

				public void run() {
					mOnScale = false;
				}
			}, 300L);

		}
	}

	/**
	 * Creates one folder level if it is missing and writes the bitmap as JPEG at quality 100. It
	 * then registers the file in the media store, broadcasts the new picture and shows a toast.
	 * Any exception shows the save-error toast and closes the stream if it was opened.
	 */
	private void bitmapToFile(Bitmap photo, String filename) {
		FileOutputStream out = null;
		File file = null;
		try {
			File dirfile = new File(DOWNLOAD_IMG_PATH);
			if(!dirfile.exists()){
				dirfile.mkdir();
			}
			file = new File(dirfile, filename);
			
			CorePreferences.DEBUG("################# bitmapToFile :"+filename);
			CorePreferences.DEBUG("################# bitmapToFile :"+file.getAbsolutePath());
			out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			Uri newuri = addImageGallery(file);
			sendBroadcast(new Intent(
					"com.android.camera.NEW_PICTURE", newuri)); // 刷新相册
			showToast("图片已保存到本机相册"+DOWNLOAD_IMG_RELA_PATH);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.save_pic_error);
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e1) { 
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * Inserts the file path and MIME type into the external images table and returns the Uri of
	 * the new row.
	 */
	private Uri addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

		return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
