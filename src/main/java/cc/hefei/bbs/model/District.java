/*
 * Models a district tree with optional subdistricts, built directly or from a JSON string. It
 * follows the same rules as the category tree: the JSON constructor recurses into d_subdists,
 * places a synthetic "全部" + name entry first, and clears the list when it only repeats the
 * district itself.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.bean.BaseBean;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class District extends BaseBean {

	/** 创建一般分类 */
	public District(String d_id, String d_name, String d_tag) {
		// d_subdists stays null for districts made this way.
		super();
		this.d_id = d_id;
		this.d_name = d_name;
		this.d_tag = d_tag;
	}

	/** 创建二级分类 */
	public District(String d_id, String d_name, String d_tag, District d_subdist) {
		super();
		this.d_id = d_id;
		this.d_name = d_name;
		this.d_tag = d_tag;
		// The list always exists here, and it is empty when d_subdist is null.
		this.d_subdists = new ArrayList<District>(1);
		if (d_subdist != null)
			this.d_subdists.add(d_subdist);
	}

	/**
	 * 构造函数
	 * 
	 * @param jsonStr
	 *            json字符
	 * @throws JSONException
	 */
	public District(String jsonStr) throws JSONException {
		// Any missing key leaves its field null, and the synthetic first entry copies that value.
		JSONObject json = new JSONObject(jsonStr);
		if (json.has("d_id"))
			d_id = json.getString("d_id");

		if (json.has("d_name"))
			d_name = json.getString("d_name");

		if (json.has("d_tag"))
			d_tag = json.getString("d_tag");

		// Without a d_subdists key, the list holds only this "全部" entry.
		d_subdists = new ArrayList<District>();
		// 建立一个子分类
		d_subdists.add(new District(d_id, "全部" + d_name, d_tag));

		if (json.has("d_subdists")) {
			// Each child is parsed as a string by this same constructor, so nested districts also
			// start with their own "全部" entry.
			JSONArray jsonArr = new JSONArray(json.getString("d_subdists"));
			if (jsonArr.length() > 0)
				for (int i = 0; i < jsonArr.length(); i++) {
					d_subdists.add(new District(jsonArr.getJSONObject(i).toString()));
				}
			// Example: d_id "12" with a single child "12" gives two entries with a matching second
			// one, so the list is cleared. An empty array leaves one entry with the same id, which
			// the next check clears.
			if (d_subdists.size() == 2 && d_id.equals(d_subdists.get(1).getD_id()))// 自分类只有一个
																			// 全部+分类名字的不要
				d_subdists.clear();
			if (d_subdists.size() == 1 && d_id.equals(d_subdists.get(0).getD_id()))// 自分类只有一个
																			// 分类名字的不要
				d_subdists.clear();
		}

	}

	private String d_id;

	private String d_name;

	private String d_tag;

	private List<District> d_subdists;

	public String getD_id() {
		return d_id;
	}

	public void setD_id(String d_id) {
		this.d_id = d_id;
	}

	public String getD_name() {
		return d_name;
	}

	public void setD_name(String d_name) {
		this.d_name = d_name;
	}

	public String getD_tag() {
		return d_tag;
	}

	public void setD_tag(String d_tag) {
		this.d_tag = d_tag;
	}

	/**
	 * Returns null for districts built by the three-argument constructor.
	 */
	public List<District> getD_subdists() {
		return d_subdists;
	}

	public void setD_subdists(List<District> d_subdists) {
		this.d_subdists = d_subdists;
	}
}
