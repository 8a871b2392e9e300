/*
 * Public-field holder for one downloadable item's details; isOk accepts it only when url is set.
 */
package com.drarorel.android.data;

public class JournalQrDown {
	public String id;
	public String filename;
	public String title;
	public String issue;
	public String year;
	public String url;
	public String password;
	public int cam;
	public int block;
	public int validity;
	
	public boolean isOk() {
		return url != null;
	}
}
