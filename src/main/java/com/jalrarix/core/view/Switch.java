/*
 * Turns a TextView into an on/off toggle. mChecked holds the state, and refreshState keeps the
 * ON/OFF text and background in step with it. setChecked notifies the listener only when the value
 * changes. performClick routes every click through setChecked, so a tap and a call from code
 * behave the same way.
 */
package com.jalrarix.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * An on/off toggle showing ON or OFF. A click toggles it; the listener hears only real changes.
 */
public class Switch extends TextView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch switchView, boolean isChecked);
    }

    /**
     * Starts false, so init's refreshState shows the off text and background.
     */
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public Switch(Context context) {
        super(context);
        init();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Turns 14dp and 4dp into pixels: at density 1.5 these are 21px across and 6px down.
        int padH = (int) (14 * getResources().getDisplayMetrics().density);
        int padV = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padH, padV, padH, padV);
        refreshState();
    }

    private void refreshState() {
        setText(mChecked ? R.string.core_ui_switch_on : R.string.core_ui_switch_off);
        setBackgroundResource(mChecked ? R.drawable.core_switch_on : R.drawable.core_switch_off);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value is a no-op: no redraw and no callback.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        refreshState();
        if (mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener set on the view already
        // sees the new value.
        setChecked(!mChecked);
        return super.performClick();
    }
}
