/*
 * Notification id constants: one fixed id for missing books and a block of ids for downloads
 * derived from the download URL.
 */
package org.geometerplus.android.fbreader;

public abstract class NotificationIds {
	
	private static final int DOWNLOAD_ID_MIN = 0x10000000;
	private static final int DOWNLOAD_ID_MAX = 0x1fffffff;

	public static final int MISSING_BOOK_ID = 0x0fffffff;

	private NotificationIds() {
	}

	public static int getDownloadId(String url) {
		// The remainder of the absolute hash lies below DOWNLOAD_ID_MIN. Adding DOWNLOAD_ID_MIN
		// lifts it into the download block, above MISSING_BOOK_ID. The same URL keeps the same id.
		return Math.abs(url.hashCode()) % DOWNLOAD_ID_MIN + DOWNLOAD_ID_MIN;
	}

}
