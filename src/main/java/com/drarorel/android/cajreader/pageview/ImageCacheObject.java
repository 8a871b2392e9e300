package com.drarorel.android.cajreader.pageview;

import com.drarorel.android.cajreader.PixmapObject;

/** A page image to render or in the cache: page, scale, priority (1 = in view) and the image. */
public class ImageCacheObject {
	public int Page;
	public float Scale;
	public int mPriority;
	public boolean mAutoMode;
	public PixmapObject Image;
	public String key;
}
