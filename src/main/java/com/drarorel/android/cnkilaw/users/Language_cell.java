/*
 * Holds a language name and a flag for whether it is shown, with plain getters and setters.
 */
package com.drarorel.android.cnkilaw.users;

public class Language_cell {
	private String mLanguage;
	private boolean mShow;
	
	public void setLanguage(String language)
	{
		mLanguage = language;
	}
	
	
	public void  setShow(boolean show)
	{
		mShow = show;
	}
	
	public boolean getShow()
	{
		return mShow;
	}
	
	public String getLanguage()
	{
		return mLanguage;
	}
}
