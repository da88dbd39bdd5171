/*
 * Represents one post in a thread, filled from a JSON object. Author data comes from an Author
 * built from the same object, and the ids, subject, body, floor position, timestamp and quoted
 * text are copied. getPositionName and getTimeText turn the raw position and dateline into display
 * text through TextUtil and TimeUtil. Image URLs are not read from the JSON; they are gathered
 * later through addImageUrl, which skips duplicates.
 */
package cc.hefei.bbs.model;

import cc.hefei.bbs.util.TextUtil;
import cc.hefei.bbs.util.TimeUtil;

import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Post implements Serializable{
	private static final long serialVersionUID = 2361187385171435213L;

	private String tid;
	private String pid;
	private String subject;
	private String message;
	private String totals;
	private String position;
	private Author author;
	/**
	 * Stays 0 when the JSON has no dateline, and in that case getTimeText passes 0 to TimeUtil.
	 */
	private long dateline;
	private String quote;
	private List<String> imageUrls = new ArrayList<String>();
	public Post(JSONObject json) {
		author = new Author(json);
		try {
			if (json.has("tid")) {
				tid = json.getString("tid");
			}
			if (json.has("pid")) {
				pid = json.getString("pid");
			}
			if (json.has("subject")) {
				subject = json.getString("subject");
			}
			if (json.has("message")) {
				message = json.getString("message");
			}
			if (json.has("totals")) {
				totals = json.getString("totals");
			}
			if (json.has("position")) {
				position = json.getString("position");
			}
			if (json.has("dateline")) {
				dateline= json.getLong("dateline");
			}
			if (json.has("quote")) {
				quote= json.getString("quote");
			}
		} catch (JSONException e) {
			
		}
	}
	public String getTid() {
		return tid;
	}
	public String getPid() {
		return pid;
	}
	public String getSubject() {
		return subject;
	}
	public String getMessage() {
		return message;
	}
	public String getTotals() {
		return totals;
	}
	public String getPosition() {
		return position;
	}
	public Author getAuthor() {
		return author;
	}
	public long getDateline() {
		return dateline;
	}
	public String getPositionName() {
		return TextUtil.getPostionAlias(position);
	}
	public String getTimeText() {
		return TimeUtil.getBetween(dateline);
	}
	public String getQuote() {
		return quote;
	}
	public List<String> getImageUrls() {
		return imageUrls;
	}
	/**
	 * contains scans the whole list, so each add takes time in proportion to the number of stored
	 * URLs. Adding the same URL twice leaves a single entry.
	 */
	public void addImageUrl(String imageUrl) {
		if(!imageUrls.contains(imageUrl)){
			imageUrls.add(imageUrl);
		}
	}
	
}
