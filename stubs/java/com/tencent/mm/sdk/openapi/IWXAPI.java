package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's API handle (not rebuilt). */
public interface IWXAPI {
	boolean registerApp(String appId);
}
