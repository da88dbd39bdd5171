/*
 * Inflates the title bar layout into itself and keeps its left button, right button and centre
 * title. Screens then set text, click listeners and visibility through the getters. setTvTitleText
 * only sets the centre text.
 */
package com.jalrarix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarix.core.R;

/**
 * The screens' title bar: a left (back) button, a centred title and a right button.
 */
public class HeadNavigateView extends RelativeLayout {
    private Button btn_left;
    private Button btn_right;
    private TextView tv_center;

    public HeadNavigateView(Context context) {
        super(context);
        init(context);
    }

    public HeadNavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Passing true attaches the inflated children to this view, so the findViewById calls
        // below find them on this layout.
        LayoutInflater.from(context).inflate(R.layout.core_head_navigate, this, true);
        // The default background applies only when none is set yet, so a background given in the
        // layout attributes passed to the super constructor is kept.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.core_head_bg);
        }
        btn_left = (Button) findViewById(R.id.core_head_btn_left);
        btn_right = (Button) findViewById(R.id.core_head_btn_right);
        tv_center = (TextView) findViewById(R.id.core_head_tv_center);
    }

    public Button getBtn_left() {
        return btn_left;
    }

    public Button getBtn_right() {
        return btn_right;
    }

    public TextView getTv_center() {
        return tv_center;
    }

    public void setTvTitleText(String text) {
        tv_center.setText(text);
    }
}
