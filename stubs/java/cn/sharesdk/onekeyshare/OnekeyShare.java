package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's one-key share panel (not rebuilt): show() lets the customize callback
 * adjust the parameters, then reports them to the callback as shared on the chosen platform.
 */
public class OnekeyShare {
	private String mPlatform;
	private String[] mImageArray;
	private ShareContentCustomizeCallback mCustomize;
	private PlatformActionListener mCallback;

	public void setActivity(Activity activity) {
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setImageArray(String[] images) {
		mImageArray = images;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCustomize = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		if (mPlatform == null) {
			return;
		}
		Platform platform = ShareSDK.getPlatform(mPlatform);
		Platform.ShareParams params = new Platform.ShareParams();
		if (mCustomize != null) {
			mCustomize.onShare(platform, params);
		}
		if (mCallback != null) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("images", mImageArray);
			mCallback.onComplete(platform, Platform.ACTION_SHARE, result);
		}
	}
}
