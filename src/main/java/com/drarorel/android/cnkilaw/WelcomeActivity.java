/*
 * Runs the splash screen and decides where the app goes next. On first launch, a dialog that
 * cannot be cancelled offers the terms and privacy pages and waits for consent. Declining finishes
 * this activity; accepting stores the launch flag through SPUtil and continues to initData.
 * initData checks whether industry information was already added: if so, it moves on to
 * MainActivity after a delay, and if not, it shows buttons to pick an industry or just browse. In
 * both cases an external VIEW intent takes priority and is forwarded to MainActivity after a
 * shorter delay.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.tardesManageActivity.TradeManageActivity;
import com.drarorel.android.cnkilaw.users.PrivacyActivity;
import com.drarorel.android.cnkilaw.users.UseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    /**
     * Delay of 2000 ms before the normal jump to MainActivity; FAST_DURATION_TIME is the 500 ms
     * delay used for external VIEW links.
     */
    private final static long DURATION_TIME = 1000 * 2;
    private final static long FAST_DURATION_TIME = 500;

    private boolean mIsLaunched = false;
    /**
     * Set in initData: test holds the launcher's params extra, and zybm and zyxm are parsed from
     * params. Because they are public static, other classes can read them and they outlive this
     * activity.
     */
    public static String test = null;
    public static String params = null;
    public static String zybm = null;
    public static String zyxm = null;
    TextView addindustry, justlook;
    ImageView welcomeImage;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContext = WelcomeActivity.this;

        // The flag is written true only when the user accepts the first-launch dialog, and
        // declining writes false, so the dialog returns on every start until the user accepts.
        mIsLaunched = SPUtil.getInstance().getBoolean("is_launched");
        if (!mIsLaunched) { // 表示首次安装启动
            showFirstLauchDialog();
        } else {
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns without calling the superclass, so the back key does not close the splash
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 首次启动应用弹框
     */
    private void showFirstLauchDialog() {
        final Dialog dialog = new Dialog(this, R.style.style_dialog_add_pic);
        View dialogView = View.inflate(this, R.layout.view_pop_first_lauch,
                null);
        dialog.setContentView(dialogView);
        // Outside touches and cancel are both disabled, so only the accept and decline buttons
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        TextView mUseTv = (TextView) dialogView.findViewById(R.id.use_tv);
        mUseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, UseActivity.class);
                startActivity(intent);
            }
        });

        TextView mPrivacyTv = (TextView) dialogView.findViewById(R.id.privacy_tv);
        mPrivacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        TextView mTvNo = (TextView) dialogView.findViewById(R.id.no);
        mTvNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining stores false, dismisses the dialog and finishes, so nothing proceeds
                // and the next start asks again.
                SPUtil.getInstance().putBoolean("is_launched", false);
                dialog.dismiss();
                finish();
            }
        });
        TextView mTvYes = (TextView) dialogView.findViewById(R.id.yes);
        mTvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting stores true before initData runs, so later starts skip the dialog.
                dialog.dismiss();
                SPUtil.getInstance().putBoolean("is_launched", true);
                initData();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initData() {
        // test takes the launching intent's params extra; params is then set to a fixed JSON
        // literal, which getJsonParams parses.
        test = getIntent().getStringExtra("params");
        params = "{\"zybm\" : \"15位用户编码\", \"zyxm\" : \"用户姓名\"}";
        getJsonParams();

        addindustry = (TextView) findViewById(R.id.welcome_addindustry);
        justlook = (TextView) findViewById(R.id.welcome_justlook);
        welcomeImage = (ImageView) findViewById(R.id.welcomeImage);
        //如果已经添加过领域信息
        if (CnkiLawApplication.getIndustryState()) {
            addindustry.setVisibility(View.INVISIBLE);
            justlook.setVisibility(View.INVISIBLE);
            welcomeImage.setBackgroundResource(R.drawable.welcome);
            // For a VIEW link, externalCall(true) schedules its own forward, so the two-second
            // jump runs only for a plain launch.
            if (!externalCall(true)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(),
                                MainActivity.class);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.animation_right_in, R.anim.animation);
                        finish();
                    }
                }, DURATION_TIME);
            }
        } else {
            // For an external link, both choices are hidden and the forward scheduled by
            // externalCall moves the user on.
            if (externalCall(true)) {
                addindustry.setVisibility(View.INVISIBLE);
                justlook.setVisibility(View.INVISIBLE);
                return;
            }

            // Picking an industry opens TradeManageActivity flagged as coming from the welcome
            // screen, while browsing goes straight to MainActivity; both replace this activity
            // with the slide-in transition.
            addindustry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            TradeManageActivity.class);
                    intent.putExtra("FromWelcomeActivity", true);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.animation_right_in, R.anim.animation);
                    finish();
                }
            });
            justlook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.animation_right_in, R.anim.animation);
                    finish();
                }
            });
        }
    }

    /**
     * A missing key throws JSONException, which is only logged, and any field not yet read keeps
     * its previous value.
     */
    private void getJsonParams() {
        try {
            if (params != null) {
                JSONObject jsonObject = new JSONObject(params);
                zybm = jsonObject.getString("zybm");
                zyxm = jsonObject.getString("zyxm");
                Log.i("Tag", zybm + "    " + zyxm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过VIEW意图外部调用时，可延时跳转首页
     *
     * @return 是否为外部调用
     */
    private boolean externalCall(boolean fastRun) {

        Intent intent = getIntent();
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return false;
        }

        Uri uri = intent.getData();
        String scheme = uri.getScheme();
        String url = null;
        if (scheme != null && scheme.equals("cnki")) {
            url = uri.toString();
        } else {
            url = uri.getPath();
        }

        if (url == null) {
            return false;
        }

        // With fastRun, the link is forwarded to MainActivity after 500 ms and this activity
        // finishes; without it, only the check is made. Every call in this code passes true.
        if (fastRun) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    // Copying the action and data lets MainActivity handle the original link.
                    intent.setAction(getIntent().getAction());
                    intent.setData(getIntent().getData());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.animation_right_in, R.anim.animation);
                    finish();
                }
            }, FAST_DURATION_TIME);
        }

        return true;
    }

}
