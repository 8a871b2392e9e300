/*
 * Relays a login result. A message with what 0, sent to the handler from getHandler, goes first to
 * the optional listener and then to a handler shared by all instances, with arg1 carried as the
 * result. init must be called first, or getHandler returns null.
 */
package com.drarorel.android.cnkilaw.users;

import android.os.Handler;
import android.os.Message;

/*
 * 登陆响应公共事务实现分发类
 */
public class GeneralLogIn {

	private Handler mHandler;
	private static Handler loginHandler;
	private UserLogListener mLogListener;
	
	//loginHandler是静态的，所有实例共用
	public void setHandler(Handler handler)
	{
		loginHandler = handler;
	}
	
	public void setLogInListener(UserLogListener listener)
	{
		mLogListener = listener;
	}

	/*
	 * 获取登陆处理Handler句柄
	 */
	public Handler getHandler() 
	{
		return mHandler;
	}

	public void init() {

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					
					if(mLogListener != null)
					{
						mLogListener.afterLogIn(msg.arg1);
					}
					
					if(loginHandler != null)
					{
						loginHandler.sendMessage(loginHandler.obtainMessage(UserLogInActivity.loginBackMsg,msg.arg1, 0));
					}
				}

			}
		};
	}
	
	public static interface UserLogListener
	{
		public void  afterLogIn(int result);
	}
}
