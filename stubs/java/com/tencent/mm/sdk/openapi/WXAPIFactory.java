package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's factory: the handle remembers the app id it was registered with;
 * there is no WeChat client here to talk to.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String mRegistered;

			@Override
			public boolean registerApp(String id) {
				mRegistered = id;
				return mRegistered != null;
			}
		};
	}
}
