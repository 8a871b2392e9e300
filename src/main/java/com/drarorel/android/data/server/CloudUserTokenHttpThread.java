/*
 * Background thread that logs in through SyncUtis with the CnkiToken's stored user name and
 * password and reports each outcome to the token. It starts itself from the constructor. On
 * success it calls cloudUrlThreadSucessBack and ends. After MAX_REPET (3) failures it calls
 * urlThreadFailBack and ends, and it sleeps FALED_CYCLE (2 s) between failed attempts.
 */
package com.drarorel.android.data.server;

/**
 * 重登录线程
 */
public class CloudUserTokenHttpThread extends Thread {
	/**最多重复登录次数*/
	final int MAX_REPET = 3;
	/**正常睡眠时间*/
	final int NORMAL_CYCLE = 0;
	/**请求token失败休眠时间*/
	final int FALED_CYCLE = 2 * 1000;
	private String mUriAPI;
	private CnkiToken mCnkiToken;
	private SyncUtis mSync;
	/**停止标志*/
	private boolean   mStop = true;
	/**登录错误次数*/
	private int mRepet = 0;

	CloudUserTokenHttpThread(String uriAPI, CnkiToken cnkiToken, SyncUtis sync)
	{
		mUriAPI = uriAPI;
		mCnkiToken = cnkiToken;
		mSync	   = sync;
		// All fields are assigned before start() so that run sees them.
		this.start();
	}
	/**
	 * 停止线程
	 */
	public void stopThread()
	{
		// run checks this flag after each login attempt, so stopping mid-attempt skips the success
		// or failure callback.
		mStop = false;
	}
	
    @Override
    public void run() {
        while (mStop)
        {
        	boolean sucessFlag = false;
        	String wringInfo = null;
        	mSync.login(mCnkiToken.getUserName(), mCnkiToken.getUserPwd());
        	if(mSync.isLogin())
        	{
        		sucessFlag = true;
        		mCnkiToken.loginSuccess();
        	}else 
        	{
        		wringInfo = mSync.getWrongInfo();
        		mCnkiToken.loginFailed();
        	}

			if(!mStop)
				return;
        	if(sucessFlag)
        	{
        		mCnkiToken.cloudUrlThreadSucessBack(wringInfo);
        		mRepet = 0;
        		return;
        	}else
        	{
        		mRepet++;
        		if(mRepet >= MAX_REPET)
        		{
        			mCnkiToken.urlThreadFailBack();
        			return;
        		}
        	}
        	try {
        		if(sucessFlag)
        			sleep(NORMAL_CYCLE);
        		else
        			sleep(FALED_CYCLE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    }
}
