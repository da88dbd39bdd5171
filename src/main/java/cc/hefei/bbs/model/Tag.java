package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;

/**
 * Thread category of a forum (typeid and its display name, which may carry HTML).
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeid;

	private String typename;

	/**
	 * Any JSONException is swallowed. Fields read before it keep their values, and the rest stay
	 * null.
	 */
	public Tag(JSONObject json) {
		try {
			if (json.has("typeid")) {
				this.typeid = json.getString("typeid");
			}
			if (json.has("typename")) {
				this.typename = json.getString("typename");
			}
		} catch (JSONException e) {
		}
	}

	public String getTypeid() {
		return typeid;
	}

	public String getTypename() {
		return typename;
	}
}
