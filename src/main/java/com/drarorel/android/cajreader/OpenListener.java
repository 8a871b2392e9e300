package com.drarorel.android.cajreader;

/** Hears how opening a document goes, from the first step to the end of its download. */
public interface OpenListener {
	void onBeforeOpen(String pathname);

	void onDownload(CAJObject obj, int filesize, int cursize);

	void onOpenSuccess(CAJObject obj);

	void onOpenFailed(CAJObject obj);

	void onDownloadComplete(CAJObject obj);
}
