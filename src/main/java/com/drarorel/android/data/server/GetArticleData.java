/*
 * Looks up one record by an instance string, or keeps paging through search results, and reports
 * what it finds to an OnRevDataListener. Each search method stores the listener, puts a new
 * CnkiServerDataSet in mSearchResult, tags it with the type id and queues a DataQueryWebApi
 * request that names mHandler and a message code. The reply comes back to mHandler, which parses
 * it into the data set through JSONReader, may queue a follow-up request, and then calls the
 * listener. mStatus holds paging at one request at a time: a paging call sets it to LOADING, and
 * the page reply puts it back to NORMAL.
 */
package com.drarorel.android.data.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarorel.android.util.DataQueryWebApi;
import com.drarorel.android.util.JSONReader;

public class GetArticleData {
	
	/**
	 * Replies from DataQueryWebApi arrive here as messages, with msg.what set to the code that was
	 * queued. Every branch drops the reply if it no longer belongs to the current mSearchResult,
	 * so a search started later is never overwritten by an earlier reply.
	 */
	private Handler mHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
            switch(msg.what)
            {                                     
            case NEXT_PAGE:
            	//TODO 是否之前的搜索已经存在？
                mStatus = STATUS_NORMAL;
            	String nextResult = msg.getData().getString("result");
            	if(null == nextResult || nextResult.isEmpty())
                {
            		break;
                }
            	// The page is parsed only when the reply's "String" entry matches the set's
            	// current nextPage(), so a reply for an older page or a replaced set is ignored.
            	if(mSearchResult.nextPage() != null && mSearchResult.nextPage().equals(msg.getData().getString("String")))
            	{
            		JSONReader.parseJsonForSearch(nextResult, mSearchResult);
            	}
            	break;
            case NEXT_ALL_PAGE:
            	//TODO 是否之前的搜索已经存在？
                mStatus = STATUS_NORMAL;
            	String nextAllResult = msg.getData().getString("result");
            	if(null == nextAllResult || nextAllResult.isEmpty())
                {
            		break;
                }
            	if(mSearchResult.nextPage() != null && mSearchResult.nextPage().equals(msg.getData().getString("String")))
            	{
            		JSONReader.parseJsonForSearch(nextAllResult, mSearchResult);
            	    // This re-enters getAllData, which queues the next page. The chain runs until
            	    // the local count reaches getCount() or nextPage() returns null.
            	    getAllData();
            	}
            	break;
            case WEBAPI_MSG_FOR_DOWNLOAD:
            {
            	String str = msg.getData().getString("result");
            	// msg.obj is the set that was passed to addQuery, so an identity check tells
            	// whether a newer search has replaced it since the request went out.
            	if(mSearchResult != msg.obj || null == str)
            	{
            		break;
            	}
            	
        		mSearchResult.clear();
        		JSONReader.parseJsonForSearch(str, mSearchResult);
        		// A record count of -1 or an empty list is reported as (null, null). A missing
        		// download URL further down breaks out without calling the listener.
        		if(mSearchResult.getRecordCount() == -1 || mSearchResult.getData().isEmpty()) 
        		{
        			mDataRevListener.onRevData(null, null);
        		}
        		else
        		{
        			CnkiServerData srData = mSearchResult.getData().get(0);
        			srData.setTypeId(mSearchResult.getTypeId());
        			String url = srData.getDownloadUrl();
        			if(null == url || url.isEmpty() == true)
        			{
        				break;
        			}
        			// The first record itself is the request token, and the
        			// DOWNLOAD_CNKI_FOR_INSTANCE branch checks for that same object.
        			DataQueryWebApi.addQuery(url, mHandler, DOWNLOAD_CNKI_FOR_INSTANCE, srData);
        		}
            	break;
            }
            case DOWNLOAD_CNKI_FOR_INSTANCE:
            {
            	String str = msg.getData().getString("result");
            	// The reply counts only if the first record of the current set is the object that
            	// was sent with the request.
            	if(mSearchResult.getData().get(0) != msg.obj || null == str)
            	{
            		break;
            	}
            	
            	String url = JSONReader.parseJsonForDownloadUrl(str);
            	if(url != null)
            	{
            		mDataRevListener.onRevData(mSearchResult, url);
            	}
            	break;
            }
            case WEBAPI_MSG_FOR_DATA:
            {
            	String str = msg.getData().getString("result");
            	if(mSearchResult != msg.obj || null == str)
            	{
            		break;
            	}
            	
            	Log.d(TAG, "WEBAPI_MSG_FOR_DATA " + str);
            	
            	mSearchResult.clear();
        		JSONReader.parseJsonForSearch(str, mSearchResult);
        		// In this branch a count of 0 or below means no result. The listener then receives
        		// the filled set with a null URL.
        		if(mSearchResult.getRecordCount() <= 0) 
        		{
        			mDataRevListener.onRevData(null, null);
        		}
        		else
        		{
        			CnkiServerData srData = mSearchResult.getData().get(0);
        			srData.setTypeId(mSearchResult.getTypeId());
        			mDataRevListener.onRevData(mSearchResult, null);
        		}
        		break;
            }
            
            }
    	}
    };
    
	/**
	 * This stays null after the no-argument constructor, so the count and paging methods need a
	 * search method or the other constructor to run first.
	 */
	private CnkiServerDataSet mSearchResult;
	final int NEXT_PAGE = 0;
    final int NEXT_ALL_PAGE = 1;
    /**
     * Once STATUS_COMPLETE is set, both paging methods refuse new requests, because each of them
     * requires STATUS_NORMAL.
     */
    final int STATUS_NORMAL = 0;
    final int STATUS_LOADING = 1;
    final int STATUS_COMPLETE = 2;
    final int WEBAPI_MSG_FOR_DOWNLOAD = 3;
    final int DOWNLOAD_CNKI_FOR_INSTANCE = 4;
    final int WEBAPI_MSG_FOR_DATA = 5;
	private int mStatus = STATUS_NORMAL;
    private int mPageNum = 20;
    private static final String TAG = "GetArticleData";
    private OnRevDataListener mDataRevListener;
    
    
    public GetArticleData(CnkiServerDataSet data)
    {
    	mSearchResult = data;
    }
    
    public GetArticleData()
    {
    }
 
    public void setPageNum(int num)
    {
    	mPageNum = num;
    }

    public long getCount()
    {
    	return mSearchResult.getRecordCount();
    }

    public long getLocalCount()
    {
    	return mSearchResult.getData().size();
    }    
    
    public boolean searchNextPage()
    {    	
    	// Returns true when a request was queued, and also when nextPage() was null and the status
    	// moved to COMPLETE. It returns false when everything is already loaded or a request is
    	// still pending.
    	if(getLocalCount() < getCount() && mStatus == STATUS_NORMAL)
    	{
    		mStatus = STATUS_LOADING;
    		String nextStr = mSearchResult.nextPage();
    		if(nextStr != null)
    		    DataQueryWebApi.addQuery(nextStr, mHandler, nextStr, NEXT_PAGE);
    		else mStatus=STATUS_COMPLETE;
    		return true;
    	}
    	return false;
    }
    
    public int getAllData()
    {
    	if(getLocalCount() < getCount() && mStatus == STATUS_NORMAL)
    	{
    		mStatus = STATUS_LOADING;
    		String nextStr = mSearchResult.nextPage();
    		if(nextStr != null)
    		    DataQueryWebApi.addQuery(nextStr, mHandler, nextStr, NEXT_ALL_PAGE);
    		else mStatus=STATUS_COMPLETE;
    		return 0;
    	}
    	// Return codes: 0 means a page request was started, 1 means records are still missing but
    	// loading is busy or complete, and -1 means every counted record is held locally.
    	if(getLocalCount() < getCount())
    	{
    		return 1;
    	}
    	else
    	{
    		return -1;
    	}
    }
    
    public interface OnRevDataListener
    {
    	void onRevData(CnkiServerDataSet data, String url);
    }
    
    public void searchDataDownloadByInstance(String instance, OnRevDataListener dataListener)
    {
    	mDataRevListener = dataListener;
    	
    	// For example, "abc:123" becomes "abc/123" and the type string is "abc". An instance with
    	// neither ':' nor '/' makes indexOf return -1, and substring then throws.
    	instance = instance.replace(':', '/');
    	String query = CnkiServerData.GetUrlByInstance(instance);
    	mSearchResult = new CnkiServerDataSet();
    	int pos = instance.indexOf('/');
    	String typeStr = instance.substring(0, pos);
    	mSearchResult.setTypeId(CnkiServerData.search_String2ID(typeStr));
    	DataQueryWebApi.addQuery(query, mHandler, WEBAPI_MSG_FOR_DOWNLOAD, mSearchResult);
    }
    
    public void searchDataByInstance(String instance, OnRevDataListener dataListener)
    {
    	mDataRevListener = dataListener;
    	
    	instance = instance.replace(':', '/');
    	String query = CnkiServerData.GetUrlByInstance(instance);
    	mSearchResult = new CnkiServerDataSet();
    	int pos = instance.indexOf('/');
    	String typeStr = instance.substring(0, pos);
    	mSearchResult.setTypeId(CnkiServerData.search_String2ID(typeStr));
    	Log.d(TAG, "searchDataByInstance " + query);
    	DataQueryWebApi.addQuery(query, mHandler, WEBAPI_MSG_FOR_DATA, mSearchResult);
        
    }
   
    }
