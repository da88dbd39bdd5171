/*
 * Collects pictures chosen for upload in insertion order, and derives parallel lists of their
 * paths and thumbnails plus a JSON array string of the whole list.
 */
package cc.hefei.bbs.model;

import com.jalrarix.core.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class UploadPictures {
	private List<UploadPicture> pics;
	
	
	public UploadPictures(){
		pics = new ArrayList<UploadPicture>(3);
	}
	
	public void addPic(UploadPicture pic){
		pics.add(pic);
	}
	
	public void removePic(int i){
		pics.remove(i);
	}
	
	public List<UploadPicture> getPics(){
		return pics;
	}
	
	/**
	 * Builds a fresh list on each call; index i here matches index i in getPics and
	 * getPicThumbUrls.
	 */
	public List<String> getPicUrls(){
		List<String> picUrls = new ArrayList<String>(3);
		for(UploadPicture  upPic : pics){
			picUrls.add(upPic.getPath());
		}
		return picUrls;
	}
	public List<String> getPicThumbUrls(){
		List<String> thumbUrls = new ArrayList<String>(3);
		for(UploadPicture  upPic : pics){
			thumbUrls.add(upPic.getThumb());
		}
		return thumbUrls;
	}
	
	public String getPicsJsonString(){
		JSONArray jsonArray = new JSONArray(pics);
		return jsonArray.toString();
	}

}
