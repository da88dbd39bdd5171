/*
 * Reads a friend's id, name, avatar and last broadcast from a JSON object, each only when its key
 * exists. The values are exposed read-only, since there are no setters.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;

public class Friend implements Serializable {

	private static final long serialVersionUID = 7331990165917130265L;

	private String fuid;

	private String funame;

	private String avatar;

	private String last_broadcast;

	public Friend(JSONObject json) {
		try {
			if (json.has("fuid")) {
				this.fuid = json.getString("fuid");
			}

			if (json.has("funame")) {
				this.funame = json.getString("funame");
			}

			if (json.has("avatar")) {
				this.avatar = json.getString("avatar");
			}

			if (json.has("last_broadcast")) {
				this.last_broadcast = json.getString("last_broadcast");
			}

		} catch (JSONException e) {
			// On error the trace is printed, and fields not yet read stay null.
			e.printStackTrace();
		}
	}

	public String getFuid() {
		return fuid;
	}

	public String getFuname() {
		return funame;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLast_broadcast() {
		return last_broadcast;
	}

}
