package com.drarorel.android.cajreader.pageview;

/** One catalog row: its title, depth and where it points (page, x, y in page units). */
public class CatalogElement {
	public String Title;
	public int Level;
	public int Page;
	public int x;
	public int y;
}
