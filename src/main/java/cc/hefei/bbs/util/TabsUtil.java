/*
 * Sets a tab's indicator, choosing the branch by the platform API level parsed from the
 * Build.VERSION.SDK string.
 */
package cc.hefei.bbs.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TabHost;

public class TabsUtil {

	/**
	 * @param spec
	 * @param label
	 * @param icon
	 * @param indicatorView
	 */
	public static void setTabIndicator(TabHost.TabSpec spec, String label, Drawable icon,View indicatorView) {  
	       String sysVersion=Build.VERSION.SDK; 
	       
	        // Below level 4 a label-and-icon indicator is set first when an icon exists, but
	        // indicatorView is set last in both branches.
	        if(new Integer(sysVersion)<4) {  
	        	if(icon!=null){
	        		spec.setIndicator(label, icon);
	        	}
	        	spec.setIndicator(indicatorView);
	        }else{
	        	spec.setIndicator(indicatorView);
	        }
	    } 
}
