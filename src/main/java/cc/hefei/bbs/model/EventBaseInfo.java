/*
 * Carries one entry of an event list: id, name, description, picture, time text, URL, a tip string
 * and two int flags. It extends SharedPreferencesDTO and only stores and returns these values
 * through getters and setters.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.util.store.SharedPreferencesDTO;

/**
 * 活动列表信息.
 */
public class EventBaseInfo extends SharedPreferencesDTO<EventBaseInfo> {

	/**
	 * A fixed version number for Java serialization; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 活动ID
	 */
	private String e_id;

	/**
	 * 活动名称
	 */
	private String e_name;

	/**
	 * 活动简介
	 */
	private String e_description;

	/**
	 * 活动图片
	 */
	private String e_pic;

	/**
	 * 活动显示时间
	 */
	private String e_start_end_time;

	/**
	 * 活动URL
	 */
	private String e_url;

	/**
	 * 活动结束标志 0未结束 1已结束
	 */
	private int e_isended;

	private String e_tip;

	/**
	 * e.is_need_apply 是否需要申请加入活动 0不需要 1需要
	 */
	private int is_need_apply;

	public String getE_url() {
		return e_url;
	}

	public void setE_url(String e_url) {
		this.e_url = e_url;
	}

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

	public String getE_description() {
		return e_description;
	}

	public void setE_description(String e_description) {
		this.e_description = e_description;
	}

	public String getE_start_end_time() {
		return e_start_end_time;
	}

	public void setE_start_end_time(String e_start_end_time) {
		this.e_start_end_time = e_start_end_time;
	}

	/**
	 * Per the field note, 0 means the event has not ended and 1 means it has. Event keeps the same
	 * flag as a String.
	 */
	public int getE_isended() {
		return e_isended;
	}

	public void setE_isended(int e_isended) {
		this.e_isended = e_isended;
	}

	public String getE_tip() {
		return e_tip;
	}

	public void setE_tip(String e_tip) {
		this.e_tip = e_tip;
	}

	/**
	 * Per the field note, 0 means joining needs no application and 1 means an application is
	 * required.
	 */
	public int getIs_need_apply() {
		return is_need_apply;
	}

	public void setIs_need_apply(int is_need_apply) {
		this.is_need_apply = is_need_apply;
	}

	@Override
	public boolean isSame(EventBaseInfo o) {
		return false;
	}
}
