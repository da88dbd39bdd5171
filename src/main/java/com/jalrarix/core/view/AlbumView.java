/*
 * Keeps a full-size ViewPager and a bottom thumbnail Gallery on the same position, and turns
 * single taps on the pager into full-screen toggles. A page change moves the strip and tells the
 * listener. A thumbnail click moves the pager. Every touch passes through dispatchTouchEvent,
 * which feeds the GestureDetector only for gestures that began above a visible strip. The
 * detector's tap runs toggleFullScreen, which flips mFullScreen, shows or hides the strip and
 * reports the new state. setAdapter takes both widgets' adapters from one BaseAlbumAdapter, so
 * position n means the same picture in each.
 */
package com.jalrarix.core.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.jalrarix.core.R;
import com.jalrarix.core.adapter.BaseAlbumAdapter;

/**
 * A picture pager with a thumbnail strip along the bottom. The pager and the strip follow each
 * other; a tap on the pager toggles full screen, which hides the strip. The album starts in full
 * screen.
 */
public class AlbumView extends RelativeLayout {

    /**
     * onFullScreen receives the new full-screen state and the pager's current page. onChange
     * receives every page the pager selects, including pages reached from a thumbnail click.
     */
    public interface AlumViewListener {
        void onFullScreen(boolean full, int position);

        void onChange(int position);
    }

    private ViewPager mPager;
    private Gallery mGallery;
    private AlumViewListener mListener;
    private GestureDetector mTapDetector;
    /**
     * Starts true to match the strip being GONE in init; toggleFullScreen changes the flag and the
     * strip's visibility together, so the two stay in step.
     */
    private boolean mFullScreen = true;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture, so the detector sees all
     * of a gesture's events or none of them.
     */
    private boolean mTapOnPager;

    public AlbumView(Context context) {
        super(context);
        init(context);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(context);
        // The pager is added first and the strip after it, so the strip is drawn on top of the
        // pictures along the bottom edge.
        addView(mPager, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        mGallery = new Gallery(context);
        mGallery.setBackgroundResource(R.drawable.core_album_gallery_bg);
        // Converts 4dp to pixels: at density 2.0 this gives 8px, and at 1.5 it gives 6px, since
        // the cast truncates.
        mGallery.setSpacing((int) (4 * context.getResources().getDisplayMetrics().density));
        LayoutParams galleryParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        galleryParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mGallery, galleryParams);
        // Hidden because the album starts in full screen.
        mGallery.setVisibility(View.GONE);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The strip is only moved when it is not already on that page, for example after
                // the page change came from a thumbnail click.
                if (mGallery.getSelectedItemPosition() != position) {
                    mGallery.setSelection(position);
                }
                if (mListener != null) {
                    mListener.onChange(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on the thumbnail of the page already shown does nothing; any other click
                // scrolls the pager, whose onPageSelected then informs the listener.
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });

        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggleFullScreen();
                // The return value does not matter, because dispatchTouchEvent ignores what the
                // detector reports.
                return false;
            }
        });
    }

    public void setAdapter(BaseAlbumAdapter adapter) {
        // Both widgets get adapters from the same object, and the adapter is given the strip
        // before either widget receives its adapter.
        adapter.setGallery(mGallery);
        mGallery.setAdapter(adapter.getGalleryAdapter());
        mPager.setAdapter(adapter.getPageAdapter());
    }

    public void setCurrentPosition(int position) {
        // Jumps without animation and sets the strip directly, so both show the position at once
        // instead of waiting for a scroll to settle.
        mPager.setCurrentItem(position, false);
        mGallery.setSelection(position);
    }

    public void setAlbumViewListener(AlumViewListener listener) {
        mListener = listener;
    }

    private void toggleFullScreen() {
        mFullScreen = !mFullScreen;
        mGallery.setVisibility(mFullScreen ? View.GONE : View.VISIBLE);
        if (mListener != null) {
            // The listener is told the new state together with the page being shown.
            mListener.onFullScreen(mFullScreen, mPager.getCurrentItem());
        }
    }

    /** Keeps receiving the gesture when no page takes it, so a tap still toggles. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Taps are watched here, before the pages see them, so a tap toggles full screen whatever
     * the page does with it; taps on the thumbnail strip are left to the strip.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A gesture belongs to the strip only while the strip is visible and the down event is
            // at or below its top. For example, with the strip's top at 700px, a down at y=720
            // goes to the strip and a down at y=400 goes to the pager. In full screen the strip is
            // GONE, so every gesture counts as on the pager.
            mTapOnPager = !(mGallery.getVisibility() == View.VISIBLE
                    && ev.getY() >= mGallery.getTop());
        }
        if (mTapOnPager) {
            // The detector sees each event before the children do, so a page that consumes the
            // touch cannot stop the tap from being detected.
            mTapDetector.onTouchEvent(ev);
        }
        // Events are still dispatched normally, so the pages keep swiping and the strip keeps
        // scrolling.
        return super.dispatchTouchEvent(ev);
    }
}
