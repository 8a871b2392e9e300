/*
 * Keeps the OAuth access token, its type and its expiry for both an app-level (client credentials)
 * and a user-level (password) grant, and starts the requests that fetch them. The start methods
 * record the account, Handler and message id, set mStatus and launch a background thread;
 * CnkiTokenHttpPostThread builds its form fields from this object and passes a 200 response body
 * to PraseJsonAppToken. The success and failure callbacks move mStatus on and post one message to
 * the stored Handler, then drop it. getOdataUserToken makes the same request synchronously on the
 * caller's thread. The nested UserManagerThread runs a username check or a registration and
 * reports through a Handler.
 */
package com.drarorel.android.data.server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarorel.android.data.ServerAddr;
import com.drarorel.android.util.GeneralUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CnkiToken {

	public static final int STATUS_NO_LOGIN = 0;//没有登录
	public static final int STATUS_LOGINING = 1;//正在登录
	public static final int STATUS_LOGIN_SUCCESS = 2;//登录成功
	public static final int STATUS_NO_TOKEN = 3;//没有申请到TOKEN

	/**
	 * Stored by startGetUserTokenCloud, which also passes it to the cloud login thread.
	 */
	private SyncUtis mSync;
	public static final String CnkiToken="login";

	/**
	 * Both parameter builders send the key as is, but only a SHA1 of a timestamp plus this secret.
	 */
	public String mAppSecret="YOUR_APP_SECRET";
	public String mAppKey="YOUR_APP_KEY";
	private String mCnkiAccessToken = null;
	private String mCnkiRefreshToken = null;
	private String mTokenType = null;
	/**
	 * Kept as the string received in expires_in, not parsed to a number.
	 */
	private String mExprisIn = null;//token过期时间s单位

	/**
	 * Only one token-post thread is tracked; each start method stops the previous one before it
	 * replaces it.
	 */
	private  CnkiTokenHttpPostThread mThread = null;
	private  CloudUserTokenHttpThread mCloudUserThread = null;

	/**
	 * Set to true at the start of an app-token fetch and while a response is parsed. Cleared after
	 * a parse, on failure and after a cloud login succeeds.
	 */
	private boolean mAppLock = true;

	private MyCnkiAccount mAccount = null;
	private int mBackId;
	private Handler mHandler = null;

	/**
	 * Holds one of the STATUS_* values. It chooses the grant that getParam sends and decides
	 * whether the callbacks notify the Handler.
	 */
	private int mStatus = 0;//登陆状态
	
	public CnkiToken()
	{		
	}
	
	public void close()
	{
		if(mThread != null)
			mThread.stopThread();
	}
	
	/**
	 * Does nothing if a token is already cached. Otherwise it resets to STATUS_NO_LOGIN and starts
	 * a thread of type APP_TOKEN, which always sends client-credential parameters.
	 */
	public void startGetAppToken()
	{
		if(getCnkiAccessToken() != null)
			return;
		
		if(mThread != null)
			mThread.stopThread();
		
		mAppLock = true;
		mStatus = 0;
		mThread = new CnkiTokenHttpPostThread("https://api.oauth-provider.example/OAuth/OAuth/Token",this,0);
	}

	public void startGetUserToken(MyCnkiAccount account,Handler handler, int msgId)
	{
		if(mThread != null)
			mThread.stopThread();
		
		mAccount = account;
		mHandler = handler;
		mBackId = msgId;
		
		// The status must be set before the thread is built, because the constructor starts it at
		// once and getParam reads mStatus. With STATUS_LOGINING it sends the password grant.
		mStatus = 1;
		mAccount.setStatus(mStatus);		
		mThread = new CnkiTokenHttpPostThread("https://api.oauth-provider.example/OAuth/OAuth/Token",this);
	}

	/**
	 * Stops only an earlier cloud thread; a running mThread is left alone.
	 */
	public void startGetUserTokenCloud(MyCnkiAccount account,SyncUtis sync, Handler handler, int msgId)
	{
		if(mCloudUserThread != null)
			mCloudUserThread.stopThread();

		mAccount = account;
		mHandler = handler;
		mBackId = msgId;

		mStatus = 1;
		mAccount.setStatus(mStatus);
		this.mSync=sync;
		android.util.Log.d("devlog", "开始登陆");
		mCloudUserThread = new CloudUserTokenHttpThread(ServerAddr.URL_USER_TOKEN_CLOUD,this,sync);
	}

	/**
	 * Acts only while STATUS_LOGINING, so a repeated or late callback posts nothing. It needs
	 * mHandler to have been set by a start method, because it is nulled after one message.
	 */
	public void cloudUrlThreadSucessBack(String response)  //websericve登录后返回的数据
	{
        if(mStatus == 1)
		{
			mStatus = 2;
			Message msg = mHandler.obtainMessage();  //打包数据，并布置返回Handle操作
			msg.what = mBackId;
			msg.arg1 = mStatus;  // 状态为 STATUS_LOGIN_SUCCESS
			mHandler.sendMessage(msg);  //发送登录成功消息，
			mHandler = null;
			setAppLock(false);  //线程使用完毕后， 将使用标志设置为false
		}
	}
	//////////////////Start Cnki Token//////////////////////
	public void setCnkiAccessToken(String token)
	{
		mCnkiAccessToken = token;
	}
	public String getCnkiAccessToken()
	{
		return  mCnkiAccessToken;
	}

	public void setTokenType(String type)
	{
		mTokenType = type;
	}
	public String getTokenType()
	{
		return  mTokenType;
	}
	
	public void setExprisIn(String expris_s)
	{
		mExprisIn = expris_s;
	}
	public String getExprisIn()
	{
		return  mExprisIn;
	}
	
	public void setCnkiRefreshToken(String token)
	{
		mCnkiRefreshToken = token;
	}
	public String getCnkiRefreshToken()
	{
		return  mCnkiRefreshToken;
	}
	
	public boolean getAppLock()
	{
		return  mAppLock;
	}
	
	public void setAppLock(boolean state)
	{
		mAppLock = state;
	}
	/////////////////End Cnki Token///////////////////////
	public String getUserName()
	{
		return mAccount.getUserName();
	}

	public String getUserPwd()
	{
		return mAccount.getUserPwd();
	}

	/**
	 * For statuses 0 to 2 the cached access token gets the Bearer prefix. STATUS_NO_TOKEN or any
	 * other value returns null.
	 */
	public String getToken()
	{
		if(mStatus == STATUS_NO_LOGIN || mStatus == STATUS_LOGINING)//没有登录或正在登录
		{
			return "Bearer " + getCnkiAccessToken();
		}
		else if(mStatus == STATUS_LOGIN_SUCCESS)//已经成功登录用户的token
		{
			return "Bearer " + getCnkiAccessToken();
		}

		return null;
	}
	
	public String getAppToken()
	{
			return "Bearer " + getCnkiAccessToken();
	}
	
	/**
	 * Status 0 sends the client-credentials grant, and 1 or 2 send the password grant. Any other
	 * value, for example STATUS_NO_TOKEN (3), falls through to client credentials.
	 */
	public  List<NameValuePair> getParam()
	{
		if(mStatus == STATUS_NO_LOGIN)//没有登录
		{
			return getOauthTokenParam();
		}
		else if(mStatus == STATUS_LOGINING || 
				mStatus == STATUS_LOGIN_SUCCESS)//正在登录,登录成功
		{
			return getUserOauthTokenParam();
		}

		return getOauthTokenParam();
	}
	
	/**
	 * The same millisecond stamp is hashed into client_secret and sent as sign, so the receiver
	 * can recompute the hash. With a stamp of "123" the secret field is SHA1("123" + mAppSecret).
	 * A new stamp is taken on every call.
	 */
	public  List<NameValuePair> getOauthTokenParam()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String stamp_ms = String.valueOf(System.currentTimeMillis());
		
		params.add(new BasicNameValuePair("grant_type", "client_credentials"));
		params.add(new BasicNameValuePair("client_id", mAppKey));
		params.add(new BasicNameValuePair("client_secret", GeneralUtil.SHA1(stamp_ms + mAppSecret)));//SHA1方式
		params.add(new BasicNameValuePair("sign", stamp_ms));
		
		return params;
	}
	
	/**
	 * Needs mAccount to be set by a start method, or getUserName throws. The password is sent only
	 * in the form that getUserPwdEncrypt returns.
	 */
	public  List<NameValuePair> getUserOauthTokenParam()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String stamp_ms = String.valueOf(System.currentTimeMillis());
		
		params.add(new BasicNameValuePair("grant_type", "password"));
		params.add(new BasicNameValuePair("username", mAccount.getUserName()));
		params.add(new BasicNameValuePair("password", mAccount.getUserPwdEncrypt()));		
		params.add(new BasicNameValuePair("client_id", mAppKey));
		params.add(new BasicNameValuePair("client_secret", GeneralUtil.SHA1(stamp_ms + mAppSecret)));//SHA1方式
		params.add(new BasicNameValuePair("sign", stamp_ms));
		
		return params;
	}
//线程主动调用类解析格式
	public void urlThreadSucessBack(String response)  //用户登录后返回的数据
	{
		// Parses first, so the new token is stored before the Handler hears of success.
		PraseJsonAppToken(response);
		if(mStatus == STATUS_LOGINING)
		{
			mStatus = STATUS_LOGIN_SUCCESS;
			Message msg = mHandler.obtainMessage(); //打包数据，并布置返回Handle操作
			msg.what = mBackId;
			msg.arg1 = mStatus;
			mHandler.sendMessage(msg); //发送登录成功消息，
			mHandler = null;
		}
	}
	
	/**
	 * Returns to STATUS_NO_LOGIN and reports it as arg1 0. The lock is released even when no login
	 * was pending.
	 */
	public void urlThreadFailBack()//获取后台token失败
	{
		if(mStatus == STATUS_LOGINING)
		{
			mStatus = STATUS_NO_LOGIN;
			Message msg = mHandler.obtainMessage();
			msg.what = mBackId;
			msg.arg1 = mStatus;
			mHandler.sendMessage(msg);
			mHandler = null;
		}
		setAppLock(false);
	}
	
	public void PraseJsonAppToken(String response)  //解析JSON
	{
		// Returns early on a null or empty body, so the lock is left as it was.
		if(response == null || response.isEmpty())
		{
			return;
		}
		
		setAppLock(true);
		
		try {
			Object result = new JSONTokener(response).nextValue();
			
			// A body that parses to something other than an object, such as an array, is ignored.
			if(result!=null &&	JSONObject.class.isInstance(result))
			{
				JSONObject jsonObjet = (JSONObject)result;
				// getString throws JSONException when a key is missing. If access_token is absent
				// nothing is stored; if only a later key is absent, the earlier fields are already
				// set.
				String at = jsonObjet.getString("access_token");
				if(at != null && !at.isEmpty())
					setCnkiAccessToken(at);
				setTokenType(jsonObjet.getString("token_type"));
				setExprisIn(jsonObjet.getString("expires_in"));
            }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
 
		// Every caught exception falls through to here, so the lock is always released after a
		// non-empty body.
		setAppLock(false);
	}
	
    /**
     * Each instance makes one request on its own thread. It posts a single Handler message with
     * the result code in arg1 and any server message text in obj.
     */
    public static class UserManagerThread extends Thread 
    {
    		private static final String TAG = "UserManagerThread";
 
    		public static final int CHECK_USERNAME = 0;
    		public static final int REGISTER_USER = 1;
    							
    		private int mMethod;
    		private String mUserName;
    		private String mPassword;
    		private String mEMail;
    		private int mMsgId;
    		private Handler mHandler = null;
    		
    		/**
    		 * Package-private constructors; the static helpers below create and start the thread
    		 * in one call.
    		 */
    		UserManagerThread(Handler handler,int msg,String username)
        	{
    			mHandler = handler;
    			mMsgId = msg;
    			mUserName = username;
    			mMethod = CHECK_USERNAME;
        	}
    		
    		UserManagerThread(Handler handler,int msg,String username, 
    				String password,String email)
        	{
    			mHandler = handler;
    			mMsgId = msg;
    			mUserName = username;
    			mPassword = password;
    			mEMail = email;
    			mMethod = REGISTER_USER;
        	}
    		
    	    @Override
    	    public void run() 
    	    {
    	    	if(mMethod == CHECK_USERNAME)
    	    	{
    	    		// Filled only when the server reports result false.
    	    		StringBuffer message = new StringBuffer();
    	    		int state = isUserNameExist(mUserName,message);
    	    		if(mHandler != null)
    				{
    					Message msg = mHandler.obtainMessage(mMsgId,state,0,message.toString()); //打包数据，并布置返回Handle操作
    					mHandler.sendMessage(msg); //发送返回数据消息
    				}
    	    	}
    	    	else if(mMethod == REGISTER_USER)
    	    	{
    	    		StringBuffer message = new StringBuffer();
    	    		int state = registerUserS(mUserName,mPassword,mEMail,message);
    	    		if(mHandler != null)
    				{
    					Message msg = mHandler.obtainMessage(mMsgId,state,0,message.toString()); //打包数据，并布置返回Handle操作
    					mHandler.sendMessage(msg); //发送返回数据消息
    				}
    	    	}
    	    }
    		
    		public static void checkUserNameExist(Handler handler,int msgid,String username)
    		{
    			UserManagerThread thread = new UserManagerThread(handler, msgid,username);
    			thread.start();
    		}
    		
    		public static void registerUser(Handler handler,int msgid,String username,String password,String email)
    		{
    			UserManagerThread thread = new UserManagerThread(handler, msgid,username,password,email);
    			thread.start();
    		}
    		
    		/**
    		 * Returns 1 if the name exists, 0 if it is free, and -1 on a null response, server
    		 * result false or a JSON error. It sends {"username": name} through SyncUtis.httpPost.
    		 */
    		public int isUserNameExist(String username,StringBuffer message)
    		{
		    String uri = "/users/chkusername";

		    JSONObject p = new JSONObject();

		    try {
		    	p.put("username", username);
		    	Log.d(TAG, p.toString());


		    	JSONTokener result = SyncUtis.httpPost(uri, p.toString());
		    	if( result == null)
		    		return -1;

		    	JSONObject o = (JSONObject)result.nextValue();
		    	if( o != null)
		    	{

		    		Log.d(TAG, o.toString());


		    		if( !o.getBoolean("result"))
		    		{
		    			message.append(o.getString("message"));
		    			return -1;// wrong
		    		}

		    		else
		    			if( o.getBoolean("existuser"))
		    				return 1;//user already exists
		    			else
						   return 0;//user never exist
		    	}
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }

		    return -1;//wrong
    		}
    		
    		/**
    		 * Returns 1 on success. It returns 0 on a null response, server result false (with the
    		 * server text appended to message) or a JSON error.
    		 */
    		public int registerUserS(String username,String password,String email,StringBuffer message)
    		{
    		    	String uri = "/users/register";

    		    	JSONObject p = new JSONObject();

    		    	try {
    		    		p.put("username", username);
    		    		p.put("password", password);
        			p.put("email",email);


    		    		JSONTokener result = SyncUtis.httpPost(uri, p.toString());
    		    		if( result == null)
    		    			return 0;

    		    		JSONObject o = (JSONObject)result.nextValue();
    		    		if( o != null)
    		    		{
    					Log.d(TAG, o.toString());

    					if( !o.getBoolean("result"))
    					{
    						message.append(o.getString("message"));
    						return 0;//wrong
    					} 
    					else
    						return 1;//user succussfully registered 
    		    		}

    		    	} catch (JSONException e) {
    		    		e.printStackTrace();
    		    	}
    		    	return 0;//wrong
    		}
    }

	public void loginFailed()
	{
		
	}

	public void loginSuccess()
	{
	}
	
	/**
	 * Blocks the caller while it sends the parameters getParam picks for the current mStatus. On
	 * HTTP 200 the body is parsed and stored, then returned. On an exception the exception message
	 * is returned. Any other status returns null and nothing is parsed.
	 */
	public String getOdataUserToken()
	{
		boolean response_state = false;
		String response_string = null;
		
		HttpPost method_post = new HttpPost(ServerAddr.redirect("https://api.oauth-provider.example/OAuth/OAuth/Token"));
		List<NameValuePair> post_list = getParam(); //POST的参数表

		try{
			method_post.setEntity(new UrlEncodedFormEntity(post_list,org.apache.http.protocol.HTTP.UTF_8));
			HttpClient client_post = new DefaultHttpClient();
			HttpResponse response = client_post.execute(method_post);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				response_string = EntityUtils.toString(response.getEntity());
				response_state = true;
			}
		}catch (ClientProtocolException e) {
			response_string = e.getMessage().toString();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			response_string = e.getMessage().toString();
			e.printStackTrace();
		} catch (IOException e) {
			response_string = e.getMessage().toString();
			e.printStackTrace();
		}
		
		if(response_state)//请求成功
		{
			PraseJsonAppToken(response_string);
		}
		
		return response_string;
	}
}
