/*
 * Shows a full-width share sheet at the bottom of the screen and shares a web page to a WeChat
 * friend through ShareSDK. onCreate reads the title, link, text and image URL from the launching
 * intent's extras. Tapping the WeChat row builds the share parameters from these values, and
 * tapping cancel closes the sheet. The platform listener reports each result as a message whose
 * arg1 code the handler turns into a toast.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class ShareActivity extends Activity implements View.OnClickListener{

	/**
	 * Filled from the intent extras of the same names in onCreate and read only when the WeChat
	 * row is tapped; any extra that is missing stays null.
	 */
	String title,imageUrl,webUrl,content;
	private Bundle bundle;
	Context context;

    String token;

	private IWXAPI api;

	private static final int THUMB_SIZE = 150;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticeshare);

		imageUrl=getIntent().getStringExtra("imageUrl");
		webUrl=getIntent().getStringExtra("webUrl");
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		context = this;
		bundle = getIntent().getExtras();
		// The window is stretched to full width and anchored at the bottom, so the content appears
		// as a strip along the lower edge of the screen; setAttributes applies the changed width.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setAttributes(lp);

		RelativeLayout rl_wechat = (RelativeLayout)findViewById(R.id.rl_wechat);
		RelativeLayout rl_friends = (RelativeLayout)findViewById(R.id.rl_friends);
		RelativeLayout rl_qq = (RelativeLayout)findViewById(R.id.rl_qq);
		RelativeLayout rl_qqspace = (RelativeLayout)findViewById(R.id.rl_qqspace);
		LinearLayout ll_cancle = (LinearLayout)findViewById(R.id.ll_cancle);


		// All five rows share this activity as their listener, and onClick dispatches on the view
		// id.
		rl_wechat.setOnClickListener(this);
		rl_friends.setOnClickListener(this);
		rl_qq.setOnClickListener(this);
		rl_qqspace.setOnClickListener(this);
		ll_cancle.setOnClickListener(this);
	}

	//微信注册
	private void regToWeixin(){
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		//将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cancle:
			finish();
			break;

		//微信好友
		case R.id.rl_wechat:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(title);
			sp.setUrl(webUrl);
			sp.setText(content);
			sp.setImageUrl(imageUrl);

			// SHARE_WEBPAGE sends a link card: the URL is the target, and the title, text and
			// image form its preview.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform weixinfriends = ShareSDK.getPlatform(Wechat.NAME);
			// When no usable WeChat client is present, only a toast is shown and no share is
			// attempted.
			if (!weixinfriends.isClientValid()) {
				Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_SHORT).show();
			}else{
				// Each callback posts a message coded 1 for error, 2 for success or 3 for cancel,
				// and handleMessage maps the code to a toast.
				weixinfriends.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						android.os.Message msg = new android.os.Message();

					    msg.arg1 = 1;
						handler.sendMessage(msg);
						Log.i("Tag", ""+arg2);
					}

					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
						android.os.Message msg = new android.os.Message();


					    msg.arg1 = 2;
						handler.sendMessage(msg);
					}

					public void onCancel(Platform arg0, int arg1) {
						android.os.Message msg = new android.os.Message();

					    msg.arg1 = 3;

						handler.sendMessage(msg);
					}
				});
				// 执行图文分享
				weixinfriends.share(sp);
			}
			// This runs on both branches, so the sheet closes right after the share is handed off
			// or the install hint is shown; any result toast comes later through the handler.
			finish();
			break;

		default:
			break;
		}

	}
	  /**
	   * Created while the activity is constructed, so it is bound to that thread's looper.
	   * Messages with an arg1 other than 1, 2 or 3 are ignored because the switch has no default.
	   */
	  public Handler handler=new Handler(){
		 public void handleMessage(android.os.Message msg){
			 switch(msg.arg1){
			 //分享出错
			 case 1:
				 Toast.makeText(context, "分享出错", Toast.LENGTH_SHORT).show();
				 break;
			 //分享成功
			 case 2:
				 Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				 break;
			 //取消分享
			 case 3:
				 Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
				 break;
			 }
		 }
	  };

	private String buildTransaction(final String type) {
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	@Override
	public void finish() {
		super.finish();
	}

}
