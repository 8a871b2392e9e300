/*
 * An Android fragment for the account page, switching between a logged-out panel and a logged-in
 * panel. onViewCreated finds the views, takes the shared account, and builds a GeneralLogIn wired
 * to this fragment's handler and listener. It then either starts auto login or shows the
 * logged-out panel. Auto login sets the static status to LOGINING, and
 * MyUserLogListener.afterLogIn later replaces it, re-points user data, favorites and the reader's
 * document path at the account, and switches panels. The status, account and login handler are
 * static, so every instance of this fragment shares them.
 */
package com.drarorel.android.cnkilaw.users;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.cajreader.ReaderExLib;
import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.cnkilaw.SPUtil;
import com.drarorel.android.data.UserData;
import com.drarorel.android.data.server.CnkiToken;
import com.drarorel.android.data.server.MyCnkiAccount;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserFragment extends Fragment implements View.OnClickListener {
    private static final int GETPHONENUM = 18;
    private static final int JOURNAL_SUBSCRIBE_MANAGER = 11;
    private static final int LOGINING = 1;
    private static final int LOGIN_FAILED = 15;
    private static final int LOGIN_SUCCESS = 10;
    private static final int MANUAL_SYNC_RESULT = 17;
    private static final int NO_LOGIN = 0;
    private static final int ORG_ACCOUNT = 16;
    private static final String TAG = "UserFragment";
    private static String mUserUid;
    /**
     * Holds one of the status constants; as a static int it starts at 0, which equals NO_LOGIN.
     */
    private static int mViewStatusId;
    private static MyCnkiAccount msAccount;
    public static Handler msHandler;
    private static int msLastViewid;
    private TextView bind;
    private View mChangePwd;
    private GeneralLogIn mGeneralLogIn;
    private TextView mLogInDate;
    private View mLogout;
    private View mUserLoggedIn;
    private View mUserSetting;
    private View mUserUnlogIn;
    private UserSetting msettingoper;
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PHOTO = 2;
    private static final int SYNC_SETUP = 2;
    private static final int SETUP = 13;
    private static final int SIGN_IN = 14;
    private static final int SEARCH_SUBSCRIBE_MANAGER = 12;
    private static Handler loginHandler;
    /**
     * REFRESH is the request code for both activities this fragment starts, so onActivityResult
     * tells them apart only by result code.
     */
    public static final int LOGIN_ID = 0;
    public static final int KEY_BACK = 2;
    public static final int REFRESH = 1;
    public static final int START_LOGIN = 5;
    public static final int TEST_ORG_LOGIN = 4;
    public static final int VIEW_PERSONAL_LAST_VIEW = 6;
    public static final int RESET_VIEW = 3;
    /**
     * A no-argument Handler binds to the looper of the thread creating the fragment; it is also
     * handed to GeneralLogIn, so login messages arrive here too.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MANUAL_SYNC_RESULT:
                MainActivity.DismissWaitDialog();
                break;
            // The navigation bar is left alone while the status is LOGINING.
            case VIEW_PERSONAL_LAST_VIEW:
                // The navigation bar is shown again only when the stored status is LOGIN_SUCCESS,
                // LOGIN_FAILED or NO_LOGIN, so it stays as it is while LOGINING.
                if ((mViewStatusId == LOGIN_SUCCESS) || (mViewStatusId == LOGIN_FAILED) || (mViewStatusId == NO_LOGIN))
                    MainActivity.ShowNaviBar(View.VISIBLE);
                break;
            }

        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user, container, false);
    }

    /**
     * initView must run before switchView, which uses the views it finds, and msAccount must be
     * set before its auto-login check.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        msAccount = CnkiLawApplication.GetMyCnkiAccount();
        // The preference defaults to false, so until "is_launched" is written the sync utility is
        // not given the books manager.
        boolean is_launched = SPUtil.getInstance().getBoolean("is_launched", false);
        if (is_launched) {
            CnkiLawApplication.GetSyncUtility().setBookInfo(MyFavorites.GetBooksManager());
        }
        mGeneralLogIn = new GeneralLogIn();
        mGeneralLogIn.init();
        mGeneralLogIn.setLogInListener(new MyUserLogListener());
        loginHandler = mHandler;
        mGeneralLogIn.setHandler(loginHandler);
        // Auto login needs both stored user info and the auto-login flag; otherwise the logged-out
        // panel shows at once.
        if (msAccount.hasUserInfo() && msAccount.isAutoLogin()) {
            userAutoLogin();
        } else {
            switchView(USERVIEW.UNLOGIN);
        }
        msettingoper = new UserSetting(getActivity());
        msettingoper.init();
        msettingoper.setFragment(this);
    }

    /**
     * Views are looked up through the activity, so this fragment's layout must already be
     * attached; a missing id returns null and fails at the next call on it.
     */
    private void initView() {
        mUserSetting = getActivity().findViewById(R.id.user_setting);
        mUserSetting.setVisibility(View.VISIBLE);
        mUserUnlogIn = getActivity().findViewById(R.id.user_layout_unlog_in);
        mUserLoggedIn = getActivity().findViewById(R.id.user_logged_in);
        bind = (TextView) getActivity().findViewById(R.id.bind_phone_txt);
        bind.setOnClickListener(this);
        mLogout = getActivity().findViewById(R.id.log_out);
        mLogInDate = (TextView) getActivity().findViewById(R.id.personal_longin_date);
        mLogout.setOnClickListener(this);
        mChangePwd = getActivity().findViewById(R.id.change_pwd);
        mChangePwd.setOnClickListener(this);
        getActivity().findViewById(R.id.personal_unlogin).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        // logout() runs before the panel switches, so the account is already reset when the
        // logged-out panel appears.
        case R.id.log_out:
            logout();
            switchView(USERVIEW.UNLOGIN);
            break;
        case R.id.personal_unlogin:
            LonIn();
            break;
        case R.id.log_in_back:
            switchView(USERVIEW.UNLOGIN);
            break;
        case R.id.change_pwd:
            System.out.println("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd");
            // If no app handles the VIEW intent, startActivityForResult throws, and the catch
            // shows a toast instead of crashing.
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri
                        .parse("https://my.account.example");
                intent.setData(uri);
                startActivityForResult(intent, REFRESH);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
                Toast.makeText(getActivity(), getResources().getString(R.string.text_browser_not_installed), Toast.LENGTH_SHORT).show();
            }
            break;
        default:
        }
    }

    /**
     * All data is saved whenever the fragment is destroyed, not only on logout.
     */
    public void onDestroy() {
        super.onDestroy();
        System.out.println("saving alldata");
        MainActivity.SaveAllData();
    }

    /**
     * Steps run in this order: stop sync, record the user directory, save a logged-out status,
     * then exit and reinitialise data, favorites and downloads for the account.
     */
    private void logout() {
        CnkiLawApplication.GetSyncUtility().logout();
        // The directory is read before exit() and the reinitialisation, so the later delete uses
        // the folder of the user who is logging out.
        String strUserDir = MyCnkiAccount.getInstance().getUserDir();
        msAccount.setStatus(0);//保存用户登录状态为没登录
        msAccount.setLoginSaveStatus(0);
        MainActivity.SaveAllData();
        msAccount.exit();
        UserData.initial(msAccount);
        MyFavorites.GetBooksManager().initial(msAccount);
        MyFavorites.RefreshView();
        MyFavorites.GetCnkiArticlesDownloadManager().clearDownloadList();
        ReaderExLib.SetSysMetrics("DocumentPath", UserData.getDocumentsDir());
        // Local files are removed only when the "status" preferences hold "open" as true; the
        // default is false, so nothing is deleted.
        if (getActivity().getSharedPreferences("status", Context.MODE_PRIVATE).getBoolean("open", false)) {
            UserData.RecursionDeleteFile(new File(strUserDir));
        }
    }

    /**
     * True only during an auto login that userAutoLogin started and afterLogIn has not yet
     * resolved.
     */
    public boolean waitLogin() {
        MyCnkiAccount account = CnkiLawApplication.GetMyCnkiAccount();
        if (account.hasUserInfo() && account.isAutoLogin() && (mViewStatusId == LOGINING)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * LONGIN and NULL reach the default branch, which only makes the settings view visible and
     * leaves both panels as they are.
     */
    public void switchView(UserFragment.USERVIEW userView) {
        switch (userView) {
        default:
            mUserSetting.setVisibility(View.VISIBLE);
            break;
        case UNLOGIN:
            mUserUnlogIn.setVisibility(View.VISIBLE);
            mUserLoggedIn.setVisibility(View.GONE);
            break;
        case LOGEDIN:
            mUserLoggedIn.setVisibility(View.VISIBLE);
            mUserUnlogIn.setVisibility(View.GONE);

            // The date and name are filled in each time the logged-in panel is shown.
            setLogInDate();
            TextView userNameTextView = (TextView) getActivity().findViewById(R.id.personal_name);
            userNameTextView.setText(getActivity().getResources().getString(R.string.personal_name) + " " + CnkiLawApplication.GetMyCnkiAccount().getUserName());
            break;
        }
    }

    /**
      * 设置登陆日期
      */
    public void setLogInDate() {
        // The date comes from the device clock at display time, formatted as a four-digit year,
        // month and day joined by hyphens, and is placed after the label and a colon.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String date = formatter.format(now);
        String logInDate = getResources().getString(R.string.user_login_date) + ":" + date;
        mLogInDate.setText(logInDate);
    }

    /*
      * 跳转到统一登陆界面
      */
    private void LonIn() {
        Intent intent = new Intent(getActivity(), UserLogInActivity.class);
        // REORDER_TO_FRONT brings a running login activity forward instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, REFRESH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 11 on a REFRESH request switches to the logged-in panel; other results,
        // such as the browser's, change nothing.
        if (requestCode == REFRESH && resultCode == JOURNAL_SUBSCRIBE_MANAGER) {
            switchView(USERVIEW.LOGEDIN);
        }
    }

    private void userAutoLogin() {
        Log.d("dev_user", "自动登录!!");
        // The status is set before the token request, so waitLogin already reports true while the
        // request is pending.
        mViewStatusId = LOGINING;
        // The sync thread starts first, and the token request's result is sent to GeneralLogIn's
        // handler.
        CnkiLawApplication.GetSyncUtility().startSyncThread();
        CnkiLawApplication.GetCnkiToken().startGetUserTokenCloud(msAccount, CnkiLawApplication.GetSyncUtility(), mGeneralLogIn.getHandler(), 0);
    }

    private class MyUserLogListener implements
            GeneralLogIn.UserLogListener {

        /**
         * Other result values match no case, so the status stays LOGINING and waitLogin keeps
         * returning true.
         */
        @Override
        public void afterLogIn(int afterLogInJSONResult) {
            switch (afterLogInJSONResult) {
            case CnkiToken.STATUS_LOGIN_SUCCESS://登陆成功
                mViewStatusId = LOGIN_SUCCESS;
                // On success the account saves status 2 and login-save status 1; logout resets
                // both to 0.
                msAccount.setStatus(2);//保存用户登录的状态和类型
                MyCnkiAccount.getUserDir();
                msAccount.setLoginSaveStatus(1);//保存用户登录状态为已登录
                // The reader's document path moves to this user's documents folder before data and
                // favorites are reinitialised for the account.
                ReaderExLib.SetSysMetrics("DocumentPath", msAccount.getUserDocumentsDir());
                UserData.initial(msAccount);
                MyFavorites.GetBooksManager().initial(msAccount);
                MyFavorites.GetCnkiArticlesDownloadManager().clearDownloadList();
                MainActivity.postHeartBeatHandler();//开启心跳
                switchView(UserFragment.USERVIEW.LOGEDIN);
                break;
            case CnkiToken.STATUS_NO_LOGIN://登出
                mViewStatusId = LOGIN_FAILED;
                msAccount.setStatus(0);//保存用户登录状态为没登录
                // With auto login on, a failed login still points the reader, data, favorites and
                // downloads at this account's folders; without it they stay as they were.
                if (msAccount.isAutoLogin()) {
                    MyCnkiAccount.getUserDir();
                    ReaderExLib.SetSysMetrics("DocumentPath", msAccount.getUserDocumentsDir());
                    UserData.initial(msAccount);
                    MyFavorites.GetBooksManager().initial(msAccount);
                    MyFavorites.GetCnkiArticlesDownloadManager().clearDownloadList();
                }

                switchView(UserFragment.USERVIEW.UNLOGIN);
                break;
            }
        }
    }

    /**
     * Only UNLOGIN and LOGEDIN have their own branches in switchView.
     */
    public static enum USERVIEW {
        UNLOGIN,
        LOGEDIN,
        LONGIN,
        NULL
    }
}
