/*
 * Parses one JSON object text into an id and a name. A key that is missing leaves its field null,
 * and text that is not valid JSON makes the constructor throw JSONException.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

/**
 * One "nearby" distance range: an id and its display name.
 */
public class NearbyRange {

	private String r_id;
	private String r_name;

	public String getR_id() {
		return r_id;
	}

	public String getR_name() {
		return r_name;
	}

	public NearbyRange(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (json.has("r_id")) {
			this.r_id = json.getString("r_id");
		}
		if (json.has("r_name")) {
			this.r_name = json.getString("r_name");
		}
	}
}
