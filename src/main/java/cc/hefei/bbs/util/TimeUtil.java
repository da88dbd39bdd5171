/*
 * Turns epoch-second timestamps into relative labels, falling back to month-day dates after three
 * days.
 */
package cc.hefei.bbs.util;

import java.text.SimpleDateFormat;

/**
 * @Description：时间转换类
 */
public class TimeUtil {
	public static String getBetween(long time){
		long now = System.currentTimeMillis()/1000;
		long timedeta = now-time;
		
		String s;
		if (timedeta<3600) {
			 // Integer division truncates before Math.round, so 3599 seconds gives 59 minutes, and
			 // anything under 60 seconds gives the first label.
			 int m = Math.round(timedeta/60);
			 if (m==0) {
				 s="刚刚";
			 }else{
			     s=m+"分钟前";
			 }
		}else if(timedeta<86400){
			s=Math.round(timedeta/3600)+"小时前";
		}else{
			int n=Math.round(timedeta/86400); 
			if (n<3) {
				s=n+"天前";
			}else{
				s=toDate(time);
			}
			
		}
		return s;		
	}
	
	public static String toDateAndTime(long time){
  		// Formats the value as milliseconds, unlike toDate, which multiplies seconds by 1000.
  		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		return sdf.format(time);
	}
	public static String toDate(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");		
		return sdf.format(time*1000);
	}
}
