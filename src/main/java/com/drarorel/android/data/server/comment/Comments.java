/*
 * Holds the comments loaded for an article in order, together with a separate total count from the
 * server, for subclasses to fill and readers to access by index.
 */
package com.drarorel.android.data.server.comment;

import com.drarorel.android.data.server.CnkiWebData;

import java.util.ArrayList;
import java.util.List;

public class Comments extends CnkiWebData{
	private List<Comment> mCommentsList = new ArrayList<Comment>();
	/**
	 * Total reported by the server, separate from size(), which counts only the comments loaded so
	 * far.
	 */
	private int mCount;
	
	public class Comment{
		public String content; //内容
		public String username;//用户名
		public String time; //时间
		public String tablename;
		public String id; //id
		public int score; //评论的分数

		Comment(String c, String u, String t, String ta, String id, int s){
			content = c;
			username = u;
			time = t;
			score = s;
			tablename = ta;
			this.id = id;
		}
	}
	
	public void add(String c, String u, String t, String tn, String id, int s){
		Comment comment = new Comment(c, u, t, tn, id, s);
		mCommentsList.add(comment);
	}
	
	/**
	 * pos must be between 0 and size(), or the list throws IndexOutOfBoundsException.
	 */
	public void add(int pos, String c, String u, String t, String tn,String id, int s){
		Comment comment = new Comment(c, u, t, tn, id, s);
		mCommentsList.add(pos, comment);
	}
	
	public void setCount(int count){
		mCount = count;
	}
	
	public int getCount(){
		return mCount;
	}
	
	public int size(){
		return mCommentsList.size();
	}
	
	public Comment get(int index){
		return mCommentsList.get(index);
	}
	
	/**
	 * Resets both the list and the total, so a later paged load starts again from the first
	 * comment.
	 */
	public void clear(){
		mCommentsList.clear();
		mCount = 0;
	}
}
