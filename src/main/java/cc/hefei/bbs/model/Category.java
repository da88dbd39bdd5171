/*
 * Models a category tree with optional subcategories, built directly or from a JSON string. The
 * JSON constructor recurses into c_subcats and always puts a synthetic "全部" + name entry first. It
 * then empties the list when the list would only repeat the category itself.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.bean.BaseBean;
import com.jalrarix.core.json.JSONArray;
import com.jalrarix.core.json.JSONException;
import com.jalrarix.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Category extends BaseBean {

	/** 创建一般分类 */
	public Category(String c_id, String c_name, String c_tag) {
		// This constructor leaves c_subcats null, unlike the two-argument-plus-subcategory form.
		super();
		this.c_id = c_id;
		this.c_name = c_name;
		this.c_tag = c_tag;
	}

	/** 创建二级分类 */
	public Category(String c_id, String c_name, String c_tag, Category c_subcat) {
		super();
		this.c_id = c_id;
		this.c_name = c_name;
		this.c_tag = c_tag;
		// The list is created even when c_subcat is null, so the getter returns an empty list
		// rather than null.
		this.c_subcats = new ArrayList<Category>(1);
		if (c_subcat != null)
			this.c_subcats.add(c_subcat);
	}

	/**
	 * 构造函数
	 * 
	 * @param jsonStr
	 *            json字符
	 * @throws JSONException
	 */
	public Category(String jsonStr) throws JSONException {
		// Any missing key leaves its field null. The synthetic entry below then copies those nulls
		// and names it "全部null".
		JSONObject json = new JSONObject(jsonStr);
		if (json.has("c_id"))
			c_id = json.getString("c_id");
		if (json.has("c_name"))
			c_name = json.getString("c_name");
		if (json.has("c_tag"))
			c_tag = json.getString("c_tag");

		// With no c_subcats key at all, the list keeps just the synthetic "全部" entry.
		c_subcats = new ArrayList<Category>();
		// 建立一个子分类
		c_subcats.add(new Category(c_id, "全部" + c_name, c_tag));

		if (json.has("c_subcats")) {
			// The array is read as a string and parsed again. Each child goes through this same
			// constructor, so every child also gets its own "全部" first entry.
			JSONArray jsonArr = new JSONArray(json.getString("c_subcats"));
			if (jsonArr.length() > 0)
				for (int i = 0; i < jsonArr.length(); i++) {
					c_subcats.add(new Category(jsonArr.getJSONObject(i).toString()));
				}
			// Example: c_id "7" with one child whose id is also "7" gives size 2 with a matching
			// second entry, so the list is emptied. An empty array leaves only the synthetic
			// entry, whose id always equals c_id; the next check clears that case.
			if(c_subcats.size()==2&&c_id.equals(c_subcats.get(1).getC_id()))//自分类只有一个 全部+分类名字的不要
				c_subcats.clear();
			if(c_subcats.size()==1&&c_id.equals(c_subcats.get(0).getC_id()))//自分类只有一个 分类名字的不要
				c_subcats.clear();
		}

	}

	private String c_id;

	private String c_name;

	private String c_tag;

	private List<Category> c_subcats;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_tag() {
		return c_tag;
	}

	public void setC_tag(String c_tag) {
		this.c_tag = c_tag;
	}

	/**
	 * Returns null for categories made by the three-argument constructor.
	 */
	public List<Category> getC_subcats() {
		return c_subcats;
	}

	public void setC_subcats(List<Category> c_subcats) {
		this.c_subcats = c_subcats;
	}
}
