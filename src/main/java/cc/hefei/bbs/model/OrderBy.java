/*
 * One sort option, made of an id and a display name. It is built either directly or from a JSON
 * object string, and any key that is missing leaves its field null.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

public class OrderBy {

	private String o_id;
	private String o_name;

	public String getO_id() {
		return o_id;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}

	public String getO_name() {
		return o_name;
	}

	public void setO_name(String o_name) {
		this.o_name = o_name;
	}

	/**
	 * LifeBaseInfo uses this constructor for its default entry, which has a null id.
	 */
	public OrderBy(String o_id, String o_name) {
		this.o_id = o_id;
		this.o_name = o_name;
	}

	/**
	 * Throws JSONException when the string does not parse as a JSON object.
	 */
	public OrderBy(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (json.has("o_id")) {
			this.o_id = json.getString("o_id");
		}
		if (json.has("o_name")) {
			this.o_name = json.getString("o_name");
		}
	}
}
