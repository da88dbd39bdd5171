package cc.hefei.bbs.model;

import android.text.TextUtils;

import com.jalrarix.core.bean.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscribed forum or topic (type "forum" or "topic") shown as a home-screen cell. Two beans are
 * equal when id and type match; the name is ignored.
 */
public class SubscribeBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String id;

	private String type;

	private String name;

	public SubscribeBean() {}

	public SubscribeBean(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public SubscribeBean(String id, String type, String name) {
		this(id, type);
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * Cell icon, chosen by type.
	 */
	public int getIcon_id() {
		// Any type other than "topic", null included, gets ic_menu_agenda.
		return "topic".equals(type) ? android.R.drawable.ic_menu_edit
				: android.R.drawable.ic_menu_agenda;
	}

	/**
	 * {"id":…,"type":…,"name":…}; null values are left out.
	 */
	public String getJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("type", type);
			json.put("name", name);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SubscribeBean)) {
			return false;
		}
		SubscribeBean other = (SubscribeBean) o;
		// TextUtils.equals treats two nulls as equal, so beans whose id and type are both null are
		// equal.
		return TextUtils.equals(id, other.id) && TextUtils.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal beans hash alike; e.g. id "12", type
		// "forum" hashes "12|forum". A null field becomes the text "null".
		return (id + "|" + type).hashCode();
	}
}
