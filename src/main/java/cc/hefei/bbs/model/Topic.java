/*
 * Reads a topic's id and name from a JSON object. Both default to an empty string, so a missing
 * key yields "" rather than null, and a JSONException is swallowed, keeping whatever was read
 * before it.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;

/**
 * Discussion topic (话题) from topic.all.
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";

	private String name = "";

	public Topic(JSONObject json) {
		try {
			if (json.has("id")) {
				this.id = json.getString("id");
			}
			if (json.has("name")) {
				this.name = json.getString("name");
			}
		} catch (JSONException e) {
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
