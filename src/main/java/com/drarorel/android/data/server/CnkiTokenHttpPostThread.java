/*
 * Background thread that posts an OAuth token request and hands a 200 response body to
 * CnkiToken.PraseJsonAppToken, then ends. Its type picks which parameter builder on CnkiToken
 * supplies the form fields; the default AUTO_TOKEN lets CnkiToken decide from its login status.
 * After a failed attempt it sleeps FALED_CYCLE ms and tries again, up to MAX_REPET attempts.
 * stopThread clears the run flag, which ends the loop and skips parsing of a response that arrives
 * after the stop.
 */
package com.drarorel.android.data.server;

import com.drarorel.android.data.ServerAddr;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CnkiTokenHttpPostThread extends Thread {
	
	public static final int APP_TOKEN = 0;
	public static final int USER_TOKEN = 1;
	public static final int AUTO_TOKEN = 2;
	
	/**
	 * With 3, an endpoint that always fails gets three requests with two 2000 ms sleeps between
	 * them: mRepet goes 1 and sleeps, 2 and sleeps, then 3 and breaks.
	 */
	final int MAX_REPET = 3;
	final int NORMAL_CYCLE = 600*1000;
	final int FALED_CYCLE = 2000;
	
	/**
	 * True means keep running; stopThread sets it false.
	 */
	private boolean mStop = true;
	private int mRepet = 0;//重复次数
	private int mType = AUTO_TOKEN;
	
	private String mUriAPI;
	private CnkiToken mCnkiToken;
	private List<NameValuePair> mPostList; //POST的参数表
	
	/**
	 * The constructor starts the thread itself, so all fields are assigned before start() is
	 * called.
	 */
	CnkiTokenHttpPostThread(String api,CnkiToken cnkiToken)
	{
		mUriAPI = api;
		mCnkiToken = cnkiToken;
		start();
	}
	
	CnkiTokenHttpPostThread(String api,CnkiToken cnkiToken,int type)
	{
		mUriAPI = api;
		mCnkiToken = cnkiToken;
		mType = type;
		start();
	}
	
	public void stopThread()
	{
		mStop = false;
	}
	public void run()
	{
		boolean response_state = false;
		String response_string = null;
		
		while(mStop)
		{
			HttpPost method_post = new HttpPost(ServerAddr.redirect(mUriAPI));
			// Parameters are rebuilt on every attempt, so each retry carries a fresh timestamp and
			// hash.
			switch(mType)
			{
				case APP_TOKEN: mPostList = mCnkiToken.getOauthTokenParam(); break;
				case USER_TOKEN: mPostList = mCnkiToken.getUserOauthTokenParam(); break;
				case AUTO_TOKEN: mPostList = mCnkiToken.getParam(); break;
			}
			
			//更新appToken，每次更新都进行服务器访问
			try{
				method_post.setEntity(new UrlEncodedFormEntity(mPostList,org.apache.http.protocol.HTTP.UTF_8));
				HttpClient client_post = new DefaultHttpClient();
				HttpResponse response = client_post.execute(method_post);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					response_string = EntityUtils.toString(response.getEntity());
					response_state = true;
				}
				else
				{
					response_string = "Error Response" + response.getStatusLine().toString();
				}
			}catch (ClientProtocolException e) {
				response_string = String.valueOf(e.getMessage());
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				response_string = String.valueOf(e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				response_string = String.valueOf(e.getMessage());
				e.printStackTrace();
			}
			
			// Checked after the request returns, so a stopped thread never writes a token into
			// CnkiToken.
			if(!mStop)
				return;
			
			if(response_state)//请求成功
			{
				mCnkiToken.PraseJsonAppToken(response_string);
				mRepet = 0;
				break;
			}
			else//失败则重试，最多MAX_REPET次
			{
				mRepet = mRepet + 1;
				if(mRepet >= MAX_REPET)
				{
					break;
				}
			}
			
			try {
				sleep(FALED_CYCLE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}	
}
