/*
 * Collects the remote endpoints the app calls as static strings, plus redirect, which maps any of
 * them onto a base read from a system property. Most are final constants. CNKILAW_ANDROID,
 * OCR_SEVER and URL_USER_TOKEN_CLOUD are not final, so code can reassign them at runtime, and
 * every later read sees the new value.
 */
package com.drarorel.android.data;

/**
 * 服务器地址
 * 
 */
public class ServerAddr {
	/**
	 * UpdateInfo.checkUpdateDownLoad fetches this update feed and parses it as XML.
	 */
	public static String	CNKILAW_ANDROID			= "https://viewer.vendor.example/download/law_android.xml";
	public final static String	DICTIONARY				= "https://viewer.vendor.example/link/redirect.aspx?r=SWORDS&cls=A001&words=";
	public final static String	FEEDBACK				= "https://viewer.vendor.example/feedback/feedback.aspx?appkey=YOUR_APP_KEY";
	public final static String	GetUid					= "https://cloud.vendor.example/mobilems/users/getuid";
	public final static String	HTTPPOSTURI				= "https://viewer.vendor.example/link/redirect.aspx?r=DUINFO";
	public final static String	IMAGE_SEARCH			= "https://image.vendor.example/cajpost.ashx?fileName=&Description=";
	public final static String	IMAGE_URL_PRE			= "https://api.vendor.example/image/journals/";
	public final static String	LICENSE_AGREEMENT = "https://account.vendor.example/elibregister/RegisterStruction.htm";
	public final static String	MyCnki					= "https://account.vendor.example";
	public static String		OCR_SEVER				= "https://viewer.vendor.example/ocronline/gettext.ashx";
	public final static String	PY_SOURCE_URL_PRE		= "https://api.vendor.example/data/journals?fields=dc:source@py&filter=dc:source eq ";
	public final static String	RECHARGE = "https://account.vendor.example/Recharging/czzx.html";
	public final static String	URL_ROOT				= "https://api.vendor.example/";
	/**
	 * Built from URL_ROOT when the class initialises; because both are final constants, editing
	 * URL_ROOT moves this endpoint too.
	 */
	public final static String	URL_OAUTH_TOKEN			= URL_ROOT + "OAuth/OAuth/Token";

	public static String		URL_USER_TOKEN_CLOUD	= "https://cloud.vendor.example/mobilems";
	public final static String	WORDS_SEGMENTATION		= "https://viewer.vendor.example/swords/default.aspx?";			// 切词
	public final static String outLogOff = "https://law.vendor.example/Law/account/OutLogOff";
	public final static String outLoginByToken = "https://law.vendor.example/Law/account/OutLoginByToken";

	/**
	 * The one setting that points the app at another server: when the system property
	 * cnkilaw.server holds a base such as http://127.0.0.1:8080, every request goes there,
	 * keeping its path and query. Unset in real use.
	 */
	public static String redirect(String url) {
		String base = System.getProperty("cnkilaw.server");
		// A null url or one without "://" gets -1 here and is returned unchanged, as is every url
		// when the property is unset.
		int scheme = url == null ? -1 : url.indexOf("://");
		if (base == null || scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		return base + (path < 0 ? "" : url.substring(path));
	}
}
