/*
 * Hosts the font settings screen. onCreate sets the layout, wires the back button, and hands this
 * activity and a handler to Language_setting_oper, which fills the lists. When that helper sends
 * LANGUAGE_FINISH after saving, the handler closes the screen through onBackPressed.
 */
package com.drarorel.android.cnkilaw.users;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.drarorel.android.cnkilaw.R;

public class LanguageSettingActivity extends Activity{

	private ImageView mPressBack;
	public static final int LANGUAGE_FINISH = 0;
	private Handler mHandler;
	private Language_setting_oper mlanguage_setting_opr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_language_setting);
		mPressBack = (ImageView) findViewById(R.id.language_setting_back);
		mPressBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
			
		});
		
		mHandler = new MyHanlder();
		mlanguage_setting_opr = new Language_setting_oper();
		mlanguage_setting_opr.setContext(this);
		// init runs before setHandler, but nothing sends to the handler until the finish button is
		// tapped, and that can only happen after onCreate returns.
		mlanguage_setting_opr.init();
		mlanguage_setting_opr.setHandler(mHandler);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	class MyHanlder extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == LANGUAGE_FINISH)
			{
				onBackPressed();
			}
		}

	}
}
