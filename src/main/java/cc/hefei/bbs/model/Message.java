/*
 * Wraps one private-message JSON object. The party's fields go to a User built from the same
 * object, and the text, timestamp, new flag and id are copied when present. A JSONException stops
 * copying at the key that failed, so the fields after it stay unset.
 */
package cc.hefei.bbs.model;

import cc.hefei.bbs.util.TimeUtil;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = -3445543590971975969L;
	public static final int MESSAGE_FROM = 0;
	public static final int MESSAGE_TO = 1;

	private User user;

	private String message;
	private String dateline;
	private boolean isnew;
	private String pmid;

	public Message(JSONObject json) {
		user = new User(json);
		try {
			if (json.has("message")) {
				message = json.getString("message");
			}
			if (json.has("dateline")) {
				dateline = json.getString("dateline");
			}
			if (json.has("isnew")) {
				// The value is read as a string, so only the text "true", in any case, gives true;
				// "1" gives false.
				isnew = Boolean.parseBoolean(json.getString("isnew"));
			}
			if (json.has("pmid")) {
				pmid = json.getString("pmid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public User getUser() {
		return user;
	}

	public String getMessage() {
		return message;
	}

	public String getDateline() {
		return dateline;
	}

	public boolean isIsnew() {
		return isnew;
	}

	public String getPmid() {
		return pmid;
	}
	
	public String getTimeText() {
		// Parses dateline as a long before handing it to TimeUtil. A null or non-numeric dateline
		// makes Long.parseLong throw NumberFormatException.
		return TimeUtil.getBetween(Long.parseLong(dateline));
	}
	

}
