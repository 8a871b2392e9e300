/*
 * Lets the user edit their trade list through TradesManageOper and saves any changes before
 * closing. The back arrow and the back key both go to onBackPressed. If the adapter's list
 * changed, a progress dialog shows while setTradesToDataBase runs on a background thread. Either
 * way, a SAVEUSERDATA message then reaches mHandler. mHandler sets the result, may open
 * MainActivity, and finishes.
 */
package com.drarorel.android.cnkilaw.tardesManageActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.tradesmanage.TradesManageOper;

public class TradeManageActivity extends Activity {
	private TradesManageOper mTradesManageOper;
	/**
	 * What of the message that onBackPressed sends to mHandler once saving is done or skipped.
	 */
	private static final int SAVEUSERDATA = 0x01;
	private ProgressDialog mProgressDialog;
	private ImageView mImgBack;
	private boolean enddingsave = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_manage);
		mImgBack = (ImageView) findViewById(R.id.back);
		mTradesManageOper = new TradesManageOper(this);
		mTradesManageOper.init();
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * 用户数据保存完成的消息通知
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created while the activity is constructed on the main thread, so this
			// runs there even when the save thread posts the message.
			switch (msg.what) {
			case SAVEUSERDATA:
				// Result code 10 tells the caller the list changed; the flag is cleared here after
				// saving.
				if (mTradesManageOper.getUserGridAdapter().isListChanged()) {
					Intent intent = getIntent();
					setResult(10, intent);
					mTradesManageOper.getUserGridAdapter().setListChanged(false);
				}
				// When opened from the welcome flow, there is no earlier screen to return to, so
				// MainActivity is started before finishing.
				if (getIntent().getBooleanExtra("FromWelcomeActivity", false)) {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(intent);
					TradeManageActivity.this.overridePendingTransition(
							R.anim.animation_right_in, R.anim.animation);
				}
				finish();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (mTradesManageOper.getUserGridAdapter().isListChanged()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.user_data_saving));
			mProgressDialog.setIndeterminate(true);
			// Back cannot dismiss the dialog while the save thread is still writing.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// The database write runs off the main thread; the message is sent only after
			// setTradesToDataBase returns, so finish never comes before the save.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mTradesManageOper.setTradesToDataBase();
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					Message msg = mHandler.obtainMessage();
					msg.what = SAVEUSERDATA;
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			// With nothing changed there is nothing to save, so the screen closes through the same
			// handler path.
			Message msg = mHandler.obtainMessage();
			msg.what = SAVEUSERDATA;
			mHandler.sendMessage(msg);
		}
	}
	
}
