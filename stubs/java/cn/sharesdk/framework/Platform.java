package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform: share() hands the parameters it was given to the listener's
 * onComplete instead of sending them anywhere.
 */
public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String mName;
	private PlatformActionListener mListener;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * This stub always gives true, whereas ShareSDK checks whether the platform's client app is
	 * installed.
	 */
	public boolean isClientValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		if (mListener != null) {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.values));
		}
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String url) {
			values.put("titleUrl", url);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String url) {
			values.put("imageUrl", url);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String url) {
			values.put("siteUrl", url);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setShareType(int type) {
			values.put("shareType", type);
		}
	}
}
