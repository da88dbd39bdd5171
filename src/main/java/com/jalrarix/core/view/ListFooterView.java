package com.jalrarix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalrarix.core.R;

/**
 * A "load more" row (text plus a small spinner, hidden until loading) for the end of a list.
 */
public class ListFooterView extends LinearLayout {

    public ListFooterView(Context context) {
        super(context);
        init(context);
    }

    public ListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp on each side; at density 2.0 that is 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Inflated into this row, so the layout's views line up horizontally and centred.
        LayoutInflater.from(context).inflate(R.layout.core_list_footer, this, true);
    }
}
