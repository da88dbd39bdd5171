/*
 * Models a forum board that is parsed from JSON or built from a name, an id and a type. The JSON
 * constructor reads optional keys and recurses into the boards and sub_boards arrays, building a
 * Tag for each tags element. It stops quietly at the first JSON error. Fields start with defaults:
 * empty id and name, and type "forum".
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Forum implements Serializable {

	private static final long serialVersionUID = 2667871954872076949L;

	private String fid = "";

	private String name = "";

	/**
	 * JSON never sets the type. Only the three-argument constructor or setType changes it from
	 * "forum".
	 */
	private String type = "forum";

	private int isfav;

	private int status;

	/**
	 * These lists stay null unless their key is present, so callers must check for null before
	 * iterating.
	 */
	private ArrayList<Forum> boards;

	private ArrayList<Forum> sub_boards;

	private ArrayList<Tag> tags;

	public Forum(JSONObject json) {
		// Any JSONException is swallowed. Fields read before the failure keep their values, later
		// ones keep their defaults, and a list can end up only partly filled.
		try {
			if (json.has("fid")) {
				this.fid = json.getString("fid");
			}
			// This is read after "fid", so "id" wins when both exist. For example,
			// {"fid":"3","id":"9"} gives fid "9".
			if (json.has("id")) {
				this.fid = json.getString("id");
			}
			if (json.has("name")) {
				this.name = json.getString("name");
			}
			if (json.has("isfav")) {
				this.isfav = json.getInt("isfav");
			}
			if (json.has("status")) {
				this.status = json.getInt("status");
			}
			// Each element goes through this same constructor, so a board can carry its own nested
			// boards and tags.
			if (json.has("boards")) {
				boards = new ArrayList<Forum>();
				JSONArray ja = json.getJSONArray("boards");
				for (int i = 0; i < ja.length(); i++) {
					boards.add(new Forum(ja.getJSONObject(i)));
				}
			}
			if (json.has("sub_boards")) {
				sub_boards = new ArrayList<Forum>();
				JSONArray ja = json.getJSONArray("sub_boards");
				for (int i = 0; i < ja.length(); i++) {
					sub_boards.add(new Forum(ja.getJSONObject(i)));
				}
			}
			// The list holds one Tag per array element, in array order.
			if (json.has("tags")) {
				tags = new ArrayList<Tag>();
				JSONArray ja = json.getJSONArray("tags");
				for (int i = 0; i < ja.length(); i++) {
					tags.add(new Tag(ja.getJSONObject(i)));
				}
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * fid stays "" and type stays "forum".
	 */
	public Forum(String name) {
		super();
		this.name = name;
	}

	public Forum(String fid, String name) {
		super();
		this.fid = fid;
		this.name = name;
	}

	public Forum(String fid, String name, String type) {
		// Delegates to the two-argument constructor first, so only type is added here.
		this(fid, name);
		this.type = type;
	}

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** 板块相关的可依赖信息 */
	public ArrayList<Tag> getTags() {
		return tags;
	}

	/** 热门板块的子版块 */
	public ArrayList<Forum> getBoards() {
		return boards;
	}

	public void setBoards(ArrayList<Forum> boards) {
		this.boards = boards;
	}

	public ArrayList<Forum> getSub_boards() {
		return sub_boards;
	}

	public void setSub_boards(ArrayList<Forum> sub_boards) {
		this.sub_boards = sub_boards;
	}

	/** 是否收藏 */
	public int getIsfav() {
		return isfav;
	}

	public void setIsfav(int isfav) {
		this.isfav = isfav;
	}

	/** 板块状态 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
