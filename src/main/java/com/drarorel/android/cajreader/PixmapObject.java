/*
 * Holds a page image either as a decoded Bitmap or as encoded bytes that getBitmap decodes on
 * first use. SetPixmap turns an ARGB pixel array into PNG bytes and decodes them back with the
 * shared purgeable options. SetPixmap1 only stores a copy of the bytes.
 */
package com.drarorel.android.cajreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class PixmapObject
{
	private static final String TAG = "PixmapObject";
	Bitmap bitmap = null;
	String key = null;
	//缓存
	byte[] data = null;
	/**
	 * Shared by every instance; each decode sets the same two flags before using it.
	 */
	static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	
	public void SetPixmap(int w, int h, int top4x, int bottom4x, int[] pix)
	{
		Bitmap bitmap = Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
		
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bitmap.recycle();
		byte[] pngData = baos.toByteArray();
		
		
		mOptions.inPurgeable = true;
		mOptions.inScaled = false;
		this.bitmap = BitmapFactory.decodeByteArray(pngData, 0, pngData.length, mOptions );
	}
	
	public void SetPixmap1(byte[] b)
	{
		Log.d(TAG, "SetPixmap1 length=" + b.length);
    	data = new byte[b.length];
    	System.arraycopy(b, 0, data, 0, b.length);
	}
	
	
	public void setKey(String k)
	{
		key = k;
	}
	
	public String getKey(){return key;}
	
	/**
	 * Frees only the bitmap; the stored bytes stay, so a later getBitmap decodes them again.
	 */
	public void recycle()
	{
		if(this.bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void setBitmap(Bitmap b){this.bitmap = b;}
	
	public Bitmap getBitmap()
	{
		if(bitmap == null && data != null)
		{
			//解压
			mOptions.inPurgeable = true;
			mOptions.inScaled = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions );
			Log.d(TAG, "getBitmap length=" + data.length + ", size=" + bitmap.getByteCount());
		}
		return this.bitmap;
	}
}
