package cc.hefei.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery of the composer's uploaded pictures.
 */
public class MyGallery extends Gallery {

	/**
	 * Only the inflation constructor exists, so it is built from XML layouts.
	 */
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
