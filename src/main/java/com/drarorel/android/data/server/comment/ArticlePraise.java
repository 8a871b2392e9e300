/*
 * Reads and adds likes for one article on the comment server. setArticleInfo picks the article;
 * getPraiseCount and addPraise each run on a new thread and hand a count to PraiseListener on that
 * thread, where -1 means the reply could not be read. addPraise first asks the server whether the
 * user has already liked the article, and it only posts a like and reports the new count when the
 * answer is no.
 */
package com.drarorel.android.data.server.comment;

import com.drarorel.android.data.server.CnkiWebData;
import com.drarorel.android.util.Httputil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 文章点赞数据访问
 */
public class ArticlePraise extends CnkiWebData{
	private String mFileId;
	private String mTypeId;
	private PraiseListener mListener;
	/**
	 * Last count read by either path; it is -1 after a failed read.
	 */
	private long mPraiseCount = 0;
	private String mTitle = null;
	/**
	 * States for mGetStatus: addPraise sets GETING when it starts, and its thread sets ALREADY_GET
	 * when it finishes, whether or not a like was posted.
	 */
	public static final int NO_GET = 0;
	public static final int GETING = 1;
	public static final int ALREADY_GET = 2;
	private int mGetStatus = NO_GET;
	
	public static interface PraiseListener{
		public void OnGetPaiseCount(long count);
	}
	
	public void setListener(PraiseListener listener){
		mListener = listener;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public void clear(){
	}
	
	/**
	 * Calls clear only when the ids change.
	 */
	public void setArticleInfo(String fileId, String typeId){
		if(mFileId == null){
			mFileId = fileId;
			mTypeId = typeId;
		}
		else{
			if(!fileId.equals(mFileId) || !typeId.equals(mTypeId)){
				mFileId = fileId;
				mTypeId = typeId;
				clear();
			}
		}
	}
	
	public void getPraiseCount(){
		new Thread(){
			public void run(){
				JSONTokener tokener = getPraiseCountFunction(); 
				mPraiseCount = readCount(tokener);
				mListener.OnGetPaiseCount(mPraiseCount);
			}
		}.start();
	}
	
	public void addPraise(){
		mGetStatus = GETING;
		new Thread(){
			public void run(){
				// readHasPraise answers true on any failure, so an unreadable reply means that no
				// like is posted and the listener is not called.
				if(!readHasPraise(getHasPraiseFunction())){
					JSONTokener tokener = getPraiseFunction();
					// Takes "count" straight from the like reply; an int -1 on failure becomes a
					// long for the listener.
					mPraiseCount = readAfterPraiseCount(tokener);
					mListener.OnGetPaiseCount(mPraiseCount);
				}
				mGetStatus = ALREADY_GET;
			}
		}.start();
	}
	
	protected JSONTokener getPraiseFunction(){
		JSONObject param = new JSONObject();
		JSONTokener tokener = null;
		try {
			param.put("usertoken", mUserToken);
			param.put("typeid", mTypeId);
			param.put("fileid", mFileId);
			param.put("title", mTitle);
			tokener = Httputil.httpPost(mServer + "/comment/praise", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	//查看是否点击过赞
	protected JSONTokener getHasPraiseFunction(){
		JSONObject param = new JSONObject();
		JSONTokener tokener = null;
		try {
			param.put("usertoken", mUserToken);
			param.put("typeid", mTypeId);
			param.put("fileid", mFileId);
			param.put("title", mTitle);
			tokener = Httputil.httpPost(mServer + "/comment/haspraised", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	//获取赞数
	protected JSONTokener getPraiseCountFunction(){
		// Sends the same one-object array body as the comment count request.
		JSONObject obj = new JSONObject();
		JSONArray param = new JSONArray();
		JSONTokener tokener = null;
		try {
			obj.put("typeid", mTypeId);
			obj.put("fileid", mFileId);
			param.put(obj);
			tokener = Httputil.httpPost(mServer + "/comment/praisecount", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	//点击之后的数字
	public int readAfterPraiseCount(JSONTokener tokener){
		try {
			if(tokener != null){
				Object obj = tokener.nextValue();
				if(obj == null)
					return -1;
				if(JSONObject.class.isInstance(obj)){
					JSONObject jobj = (JSONObject)obj;
					if(jobj.getBoolean("result") == true){
						return jobj.getInt("count");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * {"result":true,"data":[7]} gives 7; a null tokener or value, a non-object reply, a false
	 * result, empty data or a JSON error gives -1.
	 */
	public int readCount(JSONTokener tokener){
		try {
			if(tokener != null){
				Object obj = tokener.nextValue();
				if(obj == null)
					return -1;
				if(JSONObject.class.isInstance(obj)){
					JSONObject jobj = (JSONObject)obj;
					if(jobj.getBoolean("result") == true){
						if(JSONArray.class.isInstance(jobj.get("data"))){
							JSONArray array = (JSONArray) jobj.get("data");
							int count = array.length();
							if(count > 0){
								return array.getInt(0);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Returns "isexist" when "result" is true; every other outcome, including errors, counts as
	 * already liked.
	 */
	public boolean readHasPraise(JSONTokener tokener){
		try {
			if(tokener != null){
				Object obj = tokener.nextValue();
				if(obj == null)
					return true;
				if(JSONObject.class.isInstance(obj)){
					JSONObject jobj = (JSONObject)obj;
					if(jobj.getBoolean("result") == true){
						return jobj.getBoolean("isexist");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
