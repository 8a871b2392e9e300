package com.drarorel.android.cajreader;

import android.app.Activity;

import java.io.Serializable;

/**
 * 点评接口
 */
public interface CommentListener {

	/**
	 * 显示点评对话框
	 */
	public void showComment(Activity a, Serializable o);

	/**
	 *  判断是否有点评权限
	 */
	public boolean canComment(Serializable o);
}
