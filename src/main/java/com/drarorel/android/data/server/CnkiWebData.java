/*
 * Serializable holder of a server address and a user token, set together by initial.
 */
package com.drarorel.android.data.server;

import java.io.Serializable;

public class CnkiWebData implements Serializable {

	public String mServer = null;
	public String mUserToken = null;


	public void initial(String server,String token) {
		mServer = server;
		mUserToken = token;
	}

}
