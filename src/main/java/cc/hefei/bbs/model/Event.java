/*
 * Holds one event's id, picture, name, display time and ended flag, all as strings, with a getter
 * and setter for each. It extends SharedPreferencesDTO and declares Parcelable.
 */
package cc.hefei.bbs.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

public class Event extends SharedPreferencesDTO<Event> implements Parcelable {

	/**
	 * 活动ID
	 */
	private String e_id;
	/**
	 * 活动图片
	 */
	private String e_pic;
	/**
	 * 活动名称
	 */
	private String e_name;
	/**
	 * 活动显示时间
	 */
	private String e_start_end_time;
	/**
	 * 活动结束标志 0未结束 1已结束
	 */
	private String e_isended;

	public String getE_id() {
		return e_id;
	}

	public void setE_id(String e_id) {
		this.e_id = e_id;
	}

	public String getE_pic() {
		return e_pic;
	}

	public void setE_pic(String e_pic) {
		this.e_pic = e_pic;
	}

	public String getE_name() {
		return e_name;
	}

	public void setE_name(String e_name) {
		this.e_name = e_name;
	}

	public String getE_start_end_time() {
		return e_start_end_time;
	}

	public void setE_start_end_time(String e_start_end_time) {
		this.e_start_end_time = e_start_end_time;
	}

	/**
	 * Per the field note, the flag is "0" (not ended) or "1" (ended) as text, so compare with
	 * equals, not ==. EventBaseInfo keeps the same flag as an int.
	 */
	public String getE_isended() {
		return e_isended;
	}

	public void setE_isended(String e_isended) {
		this.e_isended = e_isended;
	}

	@Override
	public boolean isSame(Event o) {
		return false;
	}

	/**
	 * Returning 0 tells the Parcelable framework that the parcel holds no special objects such as
	 * file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
