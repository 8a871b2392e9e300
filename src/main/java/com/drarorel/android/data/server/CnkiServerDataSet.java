/*
 * Accumulates result records fetched page by page from one query URL, together with the total
 * count the server reports. It builds the URL for the next page while fewer records are loaded
 * than that total.
 */
package com.drarorel.android.data.server;

import java.util.ArrayList;
import java.util.List;

public class CnkiServerDataSet {
	private List<CnkiServerData> mData = new ArrayList<CnkiServerData>();
	/**
	 * Stays -1 until a recordCount value arrives, so nextPage returns null before then.
	 */
	private long mRecordCount = -1;
	private String mUrl;
	private int mTypeId = -1;
	private int mPage = 0;
	
	public static final String RECORDCOUNT = "recordCount";
	
	public CnkiServerDataSet() {
	}
	
	public CnkiServerDataSet(String Url) {
		mUrl = Url;
	}
	
	public void addPage() {
		mPage += 1;
	}
	
	public void setPage(int page) {
		mPage = page;
	}
	
	public void setUrl(String Url) {
		mUrl = Url;
	}
	/**
	 * Does not advance mPage. With 20 records loaded, mRecordCount 45 and mPage 1, it returns the
	 * URL plus &page=2; addPage must be called separately.
	 */
	public String nextPage() {
		if (mData.size() < mRecordCount) {
			return mUrl + "&page=" + (mPage + 1);
		}
		
		return null;
	}
	
	public void setTypeId(int typeId) {
		mTypeId = typeId;
	}
	
	public int getTypeId() {
		return mTypeId;
	}
	
	public List<CnkiServerData> getData() {
		return mData;
	}
	
	public long getRecordCount() {
		return mRecordCount;
	}
	
	public void add(CnkiServerData cnkiServerData) {
		mData.add(cnkiServerData);	
	}
	
	public void add(String name, String value) {
		if (name.equals(RECORDCOUNT)) {
			// Integer.parseInt throws on non-numeric text or on counts beyond int range.
			mRecordCount = Integer.parseInt(value);
		}
	}
	
	public int size() {
		return mData.size();
	}
	
	public void clear() {
		// The record count, URL and type id are kept.
		mPage = 0;
		mData.clear();
	}
	
	public String outputAllContent() {
		String content = "recordCount:" + mRecordCount;
		int size = mData.size();
		for (int i = 0; i < size; i++) {
			content += "\n\n" + (i + 1) + ":\n";
			content += mData.get(i).outputAllContent();
		}
		
		return content;
	}
}
