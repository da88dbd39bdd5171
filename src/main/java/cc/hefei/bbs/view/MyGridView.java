package cc.hefei.bbs.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The non-scrolling grid under the name the search screen uses.
 */
public class MyGridView extends UnableScrollGridView {

	/**
	 * Only the inflation constructor exists, so it is built from XML layouts.
	 */
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
