/*
 * One page of a thread. It holds an activity flag and link, a total count, the forum the thread
 * belongs to, a favourite flag, and the Post objects built from the posts array. posts is created
 * before any parsing, so it is an empty list rather than null when the key is missing.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Posts implements Serializable{
	private static final long serialVersionUID = 1L;
	private int is_active;
	private String active_url;
	private int total;
	private Forum forum;
	private int isfav;
	private List<Post> posts;
	public Posts(JSONObject json) {
		posts = new ArrayList<Post>();
		// Keys are read in order, and a JSONException at any of them is printed and ends parsing.
		// Posts already added stay in the list, and later fields keep their defaults.
		try {
			if (json.has("is_active")) {
				is_active = json.getInt("is_active");
			}
			if (json.has("active_url")) {
				active_url = json.getString("active_url");
			}
			if (json.has("total")) {
				total = json.getInt("total");
			}
			if (json.has("forum")) {
				forum = new Forum(json.getJSONObject("forum"));
			}
			if (json.has("isfav")) {
				isfav = json.getInt("isfav");
			}

			if (json.has("posts")) {
				JSONArray ja = json.getJSONArray("posts");
				for(int i=0;i<ja.length();i++){
					posts.add(new Post(ja.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getIs_active() {
		return is_active;
	}
	public String getActive_url() {
		return active_url;
	}
	public int getTotal() {
		return total;
	}
	public int getIsfav() {
		return isfav;
	}
	public List<Post> getPosts() {
		return posts;
	}
	public Forum getForum() {
		return forum;
	}
	
}
