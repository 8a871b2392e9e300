/*
 * Keeps page images in an in-memory list capped at maxCacheObj and mirrors them to a disk LRU
 * cache of PNG files in a "thumbnails" cache directory. The constructor opens the disk cache on a
 * background task. bitmapInDiskCache and getBitmapFromDiskCache block on mDiskCacheLock until that
 * task clears mDiskCacheStarting, while addBitmapToCache simply skips writing if the cache is not
 * open. objectForPage searches the list first. On a disk hit it adds an empty placeholder and
 * starts BitmapWorkerTask, which decodes the PNG off the UI thread and asks PageRender to redraw
 * the page once a bitmap arrives.
 */
package com.drarorel.android.cajreader.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.drarorel.android.cajreader.PageRender;
import com.drarorel.android.cajreader.PixmapObject;
import com.drarorel.android.util.GeneralUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.jakewharton.disklrucache.DiskLruCache;

public class CacheQueue{
	
	private static final String TAG = "CacheQueue";

	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	/**
	 * Static, so the cap is shared by every instance; setMaxCacheObj rewrites it.
	 */
	public static int maxCacheObj = 500;
	List<ImageCacheObject> objs;
	public static int CACHE_TIME = 1500;
	/**
	 * 100 MiB (104,857,600 bytes), the size limit passed to DiskLruCache.open.
	 */
	public static int DISK_CACHE_SIZE = 1024 * 1024 * 100;
	private DiskLruCache mDiskLruCache;
	private final Object mDiskCacheLock = new Object();
	/**
	 * Stays true until InitDiskCacheTask finishes, whether or not the open succeeded, so threads
	 * waiting on mDiskCacheLock are always released.
	 */
	private boolean mDiskCacheStarting = true;

	public CacheQueue (Context c) {
		objs = new ArrayList<ImageCacheObject>();
		File ca = getDiskCacheDir(c, DISK_CACHE_SUBDIR);
		new InitDiskCacheTask().execute(ca);
	}
	/**
	 * 判断是否存在于缓存队列中，不在则尝试从磁盘缓存加载
	 * @param page
	 * @return
	 */
	public ImageCacheObject objectForPage(int page, float scale, boolean bAutoMode) {
		// Scans from the newest end, so the most recently added match wins; the match checks page
		// and mode only, not scale.
		for (int i = objs.size() - 1; i >= 0; i--) {
			ImageCacheObject obj = objs.get(i);
			if (obj != null && obj.Page == page 
					&& obj.mAutoMode == bAutoMode) {
				return obj;
			}
		}

		// The key combines the file path, the page and the scale as a whole percent, e.g. scale
		// 1.5 gives 150; truncation makes 1.234 and 1.239 share key 123.
		final String imageKey = GeneralUtil.getHashKey(PageRender.Instance().getFileObject().getPathName(), page, (int)(scale * 100));
        // May block the calling thread until the disk cache has finished opening.
        if (bitmapInDiskCache(imageKey)) {	//如果存在在磁盘缓存中
        	Log.d(TAG, "in disk cache " + page + ", " + scale);
        	ImageCacheObject obj = new ImageCacheObject();
        	obj.Scale = scale;
			obj.Page = page;
			obj.mPriority = 1;
			obj.mAutoMode = bAutoMode;
			obj.Image = new PixmapObject();
			obj.key = imageKey;
			addObject(obj);
        	// The caller gets the object at once, usually before its bitmap has been decoded.
        	new BitmapWorkerTask().execute(obj);
        	return obj;
        }
		return null;	//缓存队列和磁盘缓存中都没有找到
	}
	/**
	 * 清除指定页范围之外的所有缓存
	 * @param startPage
	 * @param endPage
	 */
	public void clear(int startPage, int endPage) {
		// The index advances only when nothing was removed, because remove shifts the later items
		// down into slot i.
		for (int i = 0; i < objs.size();) {
			ImageCacheObject obj = objs.get(i);
			// The kept range is inclusive, e.g. clear(3, 5) keeps pages 3, 4 and 5.
			if (obj.Page < startPage || obj.Page > endPage) {
				obj.Image.recycle();
				objs.remove(i);
				continue;
			}
			i ++;
		}
	}	
	/**
	 * 清除所有缓存
	 */
	public void clearAll() {
		while (objs.size() > 0) {
			ImageCacheObject obj = objs.get(0);
			obj.Image.recycle();
			objs.remove(0);
		}
	}
	
	/**
	 * 向缓存中添加Page对象，超过缓存长度则自动删除一个不在视图中的对象
	 * @param obj
	 */
	public void addObject(ImageCacheObject obj) {
		objs.add(obj);
		
		//添加磁盘缓存
		if(obj.Image.getKey() != null){
			addBitmapToCache(obj.Image.getKey(), obj.Image.getBitmap());
		}
		// At most one object is evicted per add: the oldest one whose page is not in view. The
		// loop stops before the last element, so the object just added is never chosen. If every
		// older page is in view, the list stays over the cap.
		if (objs.size() > maxCacheObj ) {
			for (int i = 0; i < objs.size() - 1; i++) {
				obj = objs.get(i);
				if (!PageRender.Instance().pageInView(obj.Page)) {
					obj.Image.recycle();
					objs.remove(i);
					break;
				}
			}
			return;
		}
	}
	/**
	 * 设置缓存的最大值
	 * count 缓存的页数
	 * @param count
	 */
	public void setMaxCacheObj(int count) {
		// Two objects per page, e.g. count 10 gives 20, and count 0 or 1 gives the floor of 3.
		maxCacheObj = count * 2;
		if (maxCacheObj < 3) {
			maxCacheObj = 3;
		}
	}	
	/**
	 * 
	 * @param obj
	 * @return
	 */
	public boolean inCacheQueue(ImageCacheObject obj) {
		return objs.contains(obj);
	}
	/**
	 * 获得磁盘缓存路径
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        File cacheDir = null;
        // Uses the external cache directory when storage is mounted or built in, and falls back to
        // the internal one when getExternalCacheDir returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
        	cacheDir = context.getCacheDir();
        }
        return new File(cacheDir.getPath() + File.separator + uniqueName);
    }
	
	class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
        @Override
        protected Void doInBackground(File... params) {
            synchronized (mDiskCacheLock) {
                File cacheDir = params[0];
                try {
					// App version 1 and one value per entry; on failure mDiskLruCache stays null
					// and every disk operation is skipped.
					mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, DISK_CACHE_SIZE);
				} catch (IOException e) {
					e.printStackTrace();
				}
                mDiskCacheStarting = false; // Finished initialization
                mDiskCacheLock.notifyAll(); // Wake any waiting threads
            }
            return null;
        }
    }
	/**
	 * 二级缓存中是否存在指定文件
	 * @param key
	 * @return
	 */
	public boolean bitmapInDiskCache(String key) {
        // Wait for disk cache to initialize
        synchronized (mDiskCacheLock) {
            // Waits in a loop to survive spurious wakeups; interruptions are swallowed and the
            // wait continues.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            if (mDiskLruCache != null) {
                try {
					DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
					if (snapshot == null) {
						return false;
					} else {
						// Only presence matters, so the snapshot is closed at once to release its
						// stream.
						snapshot.close();
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        return false;
    }
	/**
	 * 将页面图片放入二级缓存
	 * @param imageKey
	 * @param bitmap
	 */
	public void addBitmapToCache(String imageKey, Bitmap bitmap) {
		synchronized (mDiskCacheLock) {
			try {
				// Existing entries are never overwritten. When edit returns null, nothing is
				// written but the cache is still flushed.
				if (mDiskLruCache != null && mDiskLruCache.get(imageKey) == null) {
					DiskLruCache.Editor editor = mDiskLruCache.edit(imageKey);
					if (editor != null) {
						OutputStream out = editor.newOutputStream(0);
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
						editor.commit();
					}
					mDiskLruCache.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * 从二级缓存中取出图片，内存不足时清空缓存并返回null
	 * @param imageKey
	 * @return
	 */
	public Bitmap getBitmapFromDiskCache(String imageKey) {
        synchronized (mDiskCacheLock) {
            // Wait for disk cache to initialize
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            if (mDiskLruCache != null) {
                try {
                	DiskLruCache.Snapshot snapshot = mDiskLruCache.get(imageKey);
                	if (snapshot == null) {
						return null;
					}
					// memory check
					long availMem = GeneralUtil.getAvailMem();
					
					//取出Bitmap内存信息
					BitmapFactory.Options op = new BitmapFactory.Options(); 
					// A bounds-only decode fills outWidth and outHeight without allocating pixels,
					// so the memory need can be checked first.
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(snapshot.getInputStream(0), null, op);
					snapshot.close();
					if (op.outHeight <= 0) {
						return null;
					}
					// Assumes 4 bytes per pixel, e.g. a 1000 x 1400 page needs 5,600,000 bytes.
					long need = 4 * op.outWidth * op.outHeight;
					Log.d(TAG, "availmem=" + availMem + ", need=" + need);
					if (availMem >= need) {
						// A second snapshot is taken because the first stream was consumed by the
						// bounds decode.
						DiskLruCache.Snapshot whole = mDiskLruCache.get(imageKey);
						InputStream in = whole.getInputStream(0);
						op.inPurgeable = true;
						// The same options object is reused with the bounds flag off, so this pass
						// decodes the full pixels.
						op.inJustDecodeBounds = false;
						try {
							return BitmapFactory.decodeStream(in, null, op);
						} finally {
							whole.close();
						}
					} else {
						// no memory, clear
						PageRender.Instance().clearCache();
						return null;
					}
                } catch (IOException e) {
    				e.printStackTrace();
    			}
            }
            return null;
        }
    }
	/**
	 * 从磁盘缓存加载图片并刷新页面
	 */
	class BitmapWorkerTask extends AsyncTask<ImageCacheObject, Void, ImageCacheObject> {

        @Override
        protected ImageCacheObject doInBackground(ImageCacheObject... params) {
        	ImageCacheObject obj = params[0];
        	// If the object was evicted from the list before the task ran, decoding is skipped.
        	if (!CacheQueue.this.inCacheQueue(obj)) {
        		return obj;
        	}
        	Bitmap b = getBitmapFromDiskCache(obj.key);
        	if (b != null) {
        		Log.d(TAG, "getBitmapFromDiskCache success");
        	}
			// Stores the result even when it is null.
			obj.Image.setBitmap(b);
			return obj;
        }

        @Override
        protected void onPostExecute(ImageCacheObject obj) {
        	// Runs on the UI thread and redraws only when a bitmap was loaded.
        	if (obj.Image.getBitmap() != null) {
        		PageRender.UpdatePage(obj.Page);
			}
        }
    }
}
