/*
 * Runs a header-refresh state machine over one child view. The state moves from RESET to PULL or
 * RELEASE while dragging, then to REFRESHING when released past mHeaderHeight, and back to RESET
 * in onRefreshComplete. onInterceptTouchEvent takes a gesture from the child once a downward move
 * passes the touch slop while isReadyForPull holds. onTouchEvent then sizes the header from the
 * pull distance divided by FRICTION. Footer loading is a separate flag that startFooterRefresh
 * sets, and onRefreshComplete clears both. Subclasses supply createRefreshableView, isReadyForPull
 * and optionally updateFooter.
 */
package com.jalrarix.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * A vertical LinearLayout holding a refresh header above a refreshable view. Pulling down past
 * the header's height while the view is at its top and releasing asks the listener for a header
 * refresh; the subclass asks for a footer refresh (the next page) through startFooterRefresh.
 * onRefreshComplete ends either.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    /**
     * Each callback must be answered with a call to onRefreshComplete, which is the only way out
     * of REFRESHING and out of footer loading.
     */
    public interface OnRefreshListener {
        /** Reload from the first page. */
        void onHeaderRefresh();

        /** Load the next page. */
        void onFooterRefresh();
    }

    /**
     * The header grows by half the finger's travel.
     */
    private static final float FRICTION = 2.0f;
    /**
     * The header's height while refreshing, and also the pull height that arms a refresh on
     * release.
     */
    private static final int HEADER_HEIGHT_DP = 60;

    /**
     * RESET means the header is closed, and PULL means it is open below the threshold. RELEASE
     * means it is at or past the threshold, and REFRESHING means it is held open waiting for
     * onRefreshComplete.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    protected V mRefreshableView;

    private View mHeaderView;
    private TextView mHeaderText;
    private TextView mHeaderUpdated;
    private ProgressBar mHeaderProgress;
    /**
     * 60dp in pixels, so 120px at density 2.0.
     */
    private int mHeaderHeight;
    private int mTouchSlop;

    private int mState = STATE_RESET;
    private boolean mBeingDragged;
    /**
     * Reset to the finger's position when a drag starts, so the distance passed to pullTo excludes
     * the touch slop.
     */
    private float mInitialY;

    private boolean mLoadMoreEnabled;
    private boolean mFooterLoading;
    private OnRefreshListener mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        mHeaderView = LayoutInflater.from(context).inflate(R.layout.core_pull_header, this, false);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.core_pull_text);
        mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.core_pull_updated);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.core_pull_progress);
        // Added at zero height, so the header takes no space until a pull opens it; it sits above
        // the refreshable view.
        addView(mHeaderView, new LayoutParams(LayoutParams.FILL_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
    }

    /** Called from the constructor, before the subclass's own fields are set. */
    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    /** Called when the load-more or footer-loading state changes. */
    protected void updateFooter() {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** Whether there is a next page to load from the footer. */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        // The footer hook runs at once, so the subclass's footer follows the new setting.
        updateFooter();
    }

    protected boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    protected boolean isFooterLoading() {
        return mFooterLoading;
    }

    /** Ends a header or footer refresh. */
    public void onRefreshComplete() {
        // Resets the header and the footer state together, so one call ends whichever refresh is
        // running; a drag in progress is also dropped.
        mState = STATE_RESET;
        mBeingDragged = false;
        setHeaderHeight(0);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText.setText(R.string.core_ui_pull_to_refresh);
        mFooterLoading = false;
        updateFooter();
    }

    /** Ends a refresh and shows the label as the last update time. */
    public void onRefreshComplete(String lastUpdatedLabel) {
        // The label is formatted into the last-updated string. Nothing hides this view again
        // afterwards, so the label stays shown across later refreshes.
        mHeaderUpdated.setText(getContext().getString(R.string.core_ui_last_updated,
                lastUpdatedLabel));
        mHeaderUpdated.setVisibility(View.VISIBLE);
        onRefreshComplete();
    }

    /** Asks the listener for the next page unless load more is off or a refresh is running. */
    protected void startFooterRefresh() {
        // A footer request is refused while load more is off, while one is already loading, during
        // a header refresh, or when no listener is set, so the loading flag is never set with no
        // one to clear it.
        if (!mLoadMoreEnabled || mFooterLoading || mState == STATE_REFRESHING
                || mOnRefreshListener == null) {
            return;
        }
        // The flag and footer are updated before the listener runs. A listener that calls
        // onRefreshComplete synchronously therefore ends with the flag cleared, not set again
        // afterwards.
        mFooterLoading = true;
        updateFooter();
        mOnRefreshListener.onFooterRefresh();
    }

    private void startHeaderRefresh() {
        mState = STATE_REFRESHING;
        setHeaderHeight(mHeaderHeight);
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.core_ui_refreshing);
        // Without a listener the header still stays in REFRESHING until onRefreshComplete is
        // called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onHeaderRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        // The cast holds because init added the header with LinearLayout params; setLayoutParams
        // makes the new height take effect on the next layout.
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    private void pullTo(float distance) {
        // For example, with mHeaderHeight at 120px, a 150px pull gives a 75px header and PULL, and
        // a 240px pull gives 120px and RELEASE. Moving back above the start point gives a negative
        // distance, which is clamped to 0.
        int height = Math.max(0, (int) (distance / FRICTION));
        setHeaderHeight(height);
        int state = height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
        // The header text changes only when the pull crosses the threshold, not on every move.
        if (state != mState) {
            mState = state;
            mHeaderText.setText(state == STATE_RELEASE ? R.string.core_ui_release_to_refresh
                    : R.string.core_ui_pull_to_refresh);
        }
    }

    private void endPull(boolean released) {
        mBeingDragged = false;
        // A refresh starts only on a real release while at or past the threshold. A cancel, or a
        // release below the threshold, collapses the header.
        if (released && mState == STATE_RELEASE) {
            startHeaderRefresh();
        } else {
            mState = STATE_RESET;
            setHeaderHeight(0);
            mHeaderText.setText(R.string.core_ui_pull_to_refresh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, gestures go to the child untouched, so the list can still scroll.
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mInitialY = ev.getY();
            mBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only a downward move of more than the touch slop, while the child is at its top,
            // takes the gesture; upward moves and scrolling in the middle of the content stay with
            // the child.
            if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                mBeingDragged = true;
                mInitialY = ev.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mBeingDragged = false;
            break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the child receives a
        // cancel.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A down reaches here only when no child consumed it; the gesture is claimed only if a
            // pull could start.
            if (!isReadyForPull()) {
                return false;
            }
            mInitialY = ev.getY();
            mBeingDragged = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            // Covers gestures whose down came straight here and not through interception: the drag
            // starts once the slop is passed, measured from the new point.
            if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop) {
                mBeingDragged = true;
                mInitialY = ev.getY();
            }
            if (mBeingDragged) {
                pullTo(ev.getY() - mInitialY);
            }
            // True keeps the rest of the gesture coming here.
            return true;
        case MotionEvent.ACTION_UP:
            if (mBeingDragged) {
                endPull(true);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mBeingDragged) {
                endPull(false);
            }
            return true;
        }
        // Other actions, such as extra pointers, are not handled.
        return false;
    }
}
