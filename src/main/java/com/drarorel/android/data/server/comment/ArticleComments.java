/*
 * Fetches, adds and counts the comments of one article on the comment server, and keeps the loaded
 * comments in the inherited list. setArticleInfo picks the article by file and type id and should
 * run before any request. Each public request method starts a new thread that posts JSON to a
 * /comment endpoint, parses the reply and reports through ComentsListener on that worker thread.
 * Paged loads append to the end of the list, while the newest-comment load inserts at the front.
 * getComments and getNewComment return at once while mGetFlag is set.
 */
package com.drarorel.android.data.server.comment;

import android.util.Log;

import com.drarorel.android.util.Httputil;
import com.drarorel.android.util.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 文章评论数据访问
 */
public class ArticleComments extends Comments{
	private static final String TAG = "ArticleComments";
	/**
	 * File and type id of the current article, sent with every request; null until setArticleInfo
	 * runs.
	 */
	private String mFileId;
	private String mTypeId;
	/**
	 * Called from the worker threads, so an implementation that touches views has to pass work to
	 * the UI thread; it must be set before a request method that reports results.
	 */
	private ComentsListener mListener;
	/**
	 * True while a getComments or getNewComment thread is running; that thread clears it after the
	 * callback, and the getCommentsCount thread also clears it.
	 */
	private boolean mGetFlag = false;
	/**
	 * Title, score and content are sent only by the add request; score and content are stored by
	 * addComments just before its thread reads them.
	 */
	private String mTitle;
	private String mScore;
	private String mContent;
	
	public static interface ComentsListener{
		public void OnGetComments(boolean getOK);
		public void OnGetCommentsCount(int count);
		public void OnAddComments(boolean addOK);
	}
	
	public void setListener(ComentsListener listener){
		mListener = listener;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public void setArticleInfo(String fileId, String typeId){
		// Empties the list and the count on every call, even for the same article, so the next
		// getComments asks again from the first comment.
		clear();
		if(mFileId == null){
			mFileId = fileId;
			mTypeId = typeId;
		}
		else{
			if(!fileId.equals(mFileId) || !typeId.equals(mTypeId)){
				mFileId = fileId;
				mTypeId = typeId;
			}
		}
	}
	
	//查询是否有判断
	private JSONTokener getCommentsIsShowFunction(){
		JSONObject param = new JSONObject();
		JSONTokener tokener = null;
		try {
			param.put("usertoken", mUserToken);
			param.put("typeid", mTypeId);
			param.put("fileid", mFileId);
			// The tokener stays null when building the parameters throws, and the callers test for
			// null before parsing.
			tokener = Httputil.httpPost(mServer + "/comment/isshow", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	public void getCommentsIsShow(){
		new Thread(){
			public void run(){
				try {
					JSONTokener tokener = getCommentsIsShowFunction();
					if(tokener != null){
						Object obj = tokener.nextValue();
						if(obj == null)
							return;
						if(JSONArray.class.isInstance(obj)){
							JSONArray array = (JSONArray)obj;
							int len = array.length();
							for(int i = 0; i < len; i++){
								JSONObject tmp = array.getJSONObject(i);
								String isFinish = tmp.getString("iscompleted");
								if(!isFinish.equals("1"))
									continue; //未完成
								String fileid = tmp.getString("fileid");
								String filename = tmp.getString("filename");
								Integer filesize = tmp.getInt("filesize");
							}
						}
						else
							return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	//添加评论
	private JSONTokener addCommentsFunction(){
		JSONObject param = new JSONObject();
		JSONTokener tokener = null;
		try {
			param.put("usertoken", mUserToken);
			param.put("typeid", mTypeId);
			param.put("fileid", mFileId);
			param.put("title", mTitle);
			param.put("score", mScore);
			param.put("content", mContent);
			Log.d(TAG, param.toString());
			tokener = OkHttpUtils.httpPost(mServer + "/comment/add", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	/**
	 * Any reply other than an object with a true "result", a null tokener or a JSON error falls
	 * through to OnAddComments(false).
	 */
	public void addComments(String score, String content){
		mScore = score;
		mContent = content;
		new Thread(){
			public void run(){
				try{
					JSONTokener tokener = addCommentsFunction();
					if(tokener != null){
						Log.d(TAG, tokener.toString());
						Object obj = tokener.nextValue();
						if(obj != null && JSONObject.class.isInstance(obj)){
							JSONObject jobj = (JSONObject)obj;
							if(jobj.getBoolean("result") == true){
								// Fetches the count on this same thread so that getCount is
								// current before OnAddComments(true) fires; the new count is only
								// stored through setCount and is not sent to OnGetCommentsCount.
								JSONTokener tmp = getCommentsCountFunction();
								readCountJosn(tmp);
								mListener.OnAddComments(true);
								return;
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				mListener.OnAddComments(false);
			}
		}.start();
	}
	
	//获取评论
	private JSONTokener getCommentsFunction(){
		JSONObject param = new JSONObject();
		JSONTokener tokener = null;
		try {
			param.put("typeid", mTypeId);
			param.put("fileid", mFileId);
			// start is a 1-based offset for the next page: with 20 comments loaded it is "21", and
			// with length "20" it asks for comments 21 to 40.
			param.put("start", String.valueOf(size() + 1));
			param.put("length", "20");
			tokener = Httputil.httpPost(mServer + "/comment/get", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	//获取最新一条评论
	private JSONTokener getNewCommentFunction(){
		JSONObject param = new JSONObject();
		JSONTokener tokener = null;
		try {
			param.put("typeid", mTypeId);
			param.put("fileid", mFileId);
			// Always asks for only the first comment, which readJosn then inserts at index 0.
			param.put("start", String.valueOf(1));
			param.put("length", "1");
			tokener = Httputil.httpPost(mServer + "/comment/get", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	public void getComments(){
		if(mGetFlag)
			return;

		mGetFlag = true;
		new Thread(){
			public void run(){
				JSONTokener tokener = getCommentsFunction();
				// Reports true once the reply has been read, then clears mGetFlag so that another
				// load can start.
				mListener.OnGetComments(readJosn(tokener, false));
				mGetFlag = false;
			}
		}.start();
	}
	
	public void getNewComment(){
		if(mGetFlag)
			return;

		mGetFlag = true;
		new Thread(){
			public void run(){
				JSONTokener tokener = getNewCommentFunction();
				mListener.OnGetComments(readJosn(tokener, true));
				mGetFlag = false;
			}
		}.start();
	}
	
	//获取评论数量
	public void getCommentsCount(){
		new Thread(){
			public void run(){
				JSONTokener tokener = getCommentsCountFunction();
				// Reports -1 when the reply cannot be read.
				mListener.OnGetCommentsCount(readCountJosn(tokener));
				mGetFlag = false;
			}
		}.start();
	}
	
	//获取评论数量
	private JSONTokener getCommentsCountFunction(){
		// The count endpoint takes a JSON array holding one object, [{"typeid":…,"fileid":…}],
		// while the other endpoints take a single object.
		JSONObject obj = new JSONObject();
		JSONArray param = new JSONArray();
		JSONTokener tokener = null;
		try {
			obj.put("typeid", mTypeId);
			obj.put("fileid", mFileId);
			param.put(obj);
			tokener = Httputil.httpPost(mServer + "/comment/count", param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tokener;
	}
	
	/**
	 * Adds the entries of "data" only when "result" is true, appending them in order, or with
	 * atTop inserting each one at index 0, so several entries would come out reversed.
	 */
	private boolean readJosn(JSONTokener tokener, boolean atTop){
		try {
			if(tokener != null){
				Object obj = tokener.nextValue();
				if(obj == null)
					return false;
				if(JSONObject.class.isInstance(obj)){
					JSONObject jobj = (JSONObject)obj;
					Log.d(TAG, jobj.toString());
					if(jobj.getBoolean("result") == true){
						if(JSONArray.class.isInstance(jobj.get("data"))){
							JSONArray array = (JSONArray) jobj.get("data");
							int count = array.length();
							
							if(count > 0){
								for(int i = 0; i < count; i++){
									JSONObject tmp = array.getJSONObject(i);
									String content = tmp.getString("content");
									String username = tmp.getString("username");
									String time = tmp.getString("time");
									String tablename = tmp.getString("tablename");
									String id = tmp.getString("id");
									int score = tmp.getInt("score");
									// Entries with a missing text field are skipped rather than
									// stored.
									if(content == null || username == null || 
											time == null || tablename == null || 
											id == null)
										continue;
									if(atTop)
										add(0, content, username, time, tablename, id, score);
									else
										add(content, username, time, tablename, id, score);
								}
							}
						}
					}
					// Also returns true when "result" is false or "data" is not an array, so the
					// callback's true means the reply was read, not that comments were added.
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * For {"result":true,"data":[42]} this calls setCount(42) and returns 42; a null tokener or
	 * value, a non-object reply, a false result, empty data or a JSON error returns -1 and leaves
	 * the count unchanged.
	 */
	protected int readCountJosn(JSONTokener tokener){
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
								setCount(array.getInt(0));
								return getCount();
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
}
