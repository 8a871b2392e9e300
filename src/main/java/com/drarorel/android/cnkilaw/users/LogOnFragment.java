/*
 * Drives a user registration form with a user name, a password and its confirmation, an e-mail
 * address, and an agreement check box that gates the submit button. Text watchers and focus
 * changes check the fields as the user moves through them. Leaving the name field asks
 * CnkiToken.UserManagerThread whether the name is taken. The submit button re-checks every field
 * before asking that thread to register the user. Both requests reply through mHandler, which
 * records taken names, re-enables the button and, on success, tells the LogOnViewListener to
 * dismiss the form, so setLogInLis must be called before the back button or a reply can dismiss
 * it.
 */
package com.drarorel.android.cnkilaw.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.CnkiToken;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.util.GeneralUtil;

import java.util.HashSet;
import java.util.Set;

public class LogOnFragment extends Fragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    private EditText mUserName, mUserPwd, mUserPwdConfirm, mUserEmail;
    private Button mLogOnBtn;
    private static MyCnkiAccount msAccount;
    private TextView mHaveRead;
    private Context mContext;
    private LogOnViewListener mLogOnLis;
    private MyOnFocusChangeLis mEditTextOnFocusLis;
    private View mRootView;
    /**
     * sUserName, sPassWord and sEmail hold the field texts captured at the last submit or focus
     * loss; sLastUserName is the name most recently sent for an existence check, so a reply is
     * recorded against it.
     */
    private String sUserName, sPassWord, sEmail, sLastUserName;
    private ImageView mBtnBack;
    /**
     * State of the agreement check box; the submit button is enabled only while it is true.
     */
    private boolean mChecked = false;
    private static final int CHECK_USERNAME_MSG = 0;
    private static final int REGISTER_USER_MSG = 1;
    /**
     * Names the server reported as taken, so checkUserName can reject them again without a network
     * round trip; canUsedNames records names reported free.
     */
    private Set<String> existedNames = new HashSet<String>();
    private Set<String> canUsedNames = new HashSet<String>();
    /**
     * Set once the back button is pressed so checkUserName stays silent while the form is being
     * left.
     */
    private boolean mReturn = false;
    private ImageView mCheckView;
    private static Handler msHandler;
    /**
     * Returns the name captured at the last submit or name-field focus loss, not the live field
     * text.
     */
    public String getUserName() {
        return sUserName;
    }

    public String getUserPwd() {
        return sPassWord;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so replies from the worker
     * thread are handled there and may touch the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHECK_USERNAME_MSG:
                // arg1 of 1 means the name is taken, 0 means it is free, and any other value means
                // the check failed, with msg.obj carrying detail text.
                if (msg.arg1 == 1) {
                    existedNames.add(sLastUserName);
                    // The taken name is recorded even when the form is hidden; only the visual
                    // feedback depends on visibility.
                    if (mUserName.isShown()) {
                        mUserName.setCompoundDrawables(null, null, null, null);
                        setShakeAnimation(mUserName);
						Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_exist) + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.arg1 == 0) {
                    // A server-approved name lets the submit path skip the local name checks until
                    // the text changes again.
                    mUserNameOk = true;
                    canUsedNames.add(sLastUserName);
                } else {
                    if (mUserName.isShown()) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.text_check_username_failed) + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case REGISTER_USER_MSG:
                // A reply that arrives after the form was left is dropped.
                if (getActivity() == null)
                    break;
                // The button was disabled while the registration request was pending, so both
                // outcomes restore its enabled state and white style.
                mRootView.findViewById(R.id.user_log_on_btn).setEnabled(true);
                mLogOnBtn.setBackgroundDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.log_in_btn_bk));
                mLogOnBtn.setTextColor(Color.WHITE);
                // arg1 of 1 is success and closes the form; arg1 of 0 shows the server's message
                // from msg.obj.
                if (msg.arg1 == 1) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.text_register_success),
                            Toast.LENGTH_SHORT).show();
                    if (mLogOnLis != null) {
                        mLogOnLis.dismiss(DISMISSS.LOGONSUCCESS);
                    }
                } else if (msg.arg1 == 0) {
                    Toast.makeText(mContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.user_log_on, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        initView();
    }

    /**
     * Looks views up through the activity rather than mRootView, so the inflated layout must
     * already be in the activity's hierarchy, which holds by onViewCreated.
     */
    private void initView() {
        mBtnBack = (ImageView) getActivity().findViewById(R.id.log_on_back);
        mBtnBack.setOnClickListener(this);
        mLogOnBtn = (Button) getActivity().findViewById(R.id.user_log_on_btn);

        // The button starts greyed and disabled because mChecked starts false; only ticking the
        // agreement box enables it.
        mLogOnBtn.setBackgroundColor(getActivity().getResources().getColor(R.color.have_readen));
        mLogOnBtn.setTextColor(getActivity().getResources().getColor(
                R.color.logon_txt));
        mLogOnBtn.setOnClickListener(this);
        mLogOnBtn.setEnabled(mChecked);

        mCheckView = (ImageView) getActivity().findViewById(
                R.id.log_on_check_box);
        mCheckView.setBackgroundResource(R.drawable.log_on_uncheck);
        mCheckView.setOnClickListener(this);
        mUserName = (EditText) getActivity().findViewById(R.id.log_on_user_name);
        mUserName.addTextChangedListener(mUserNameWatcher);
        mUserPwd = (EditText) getActivity().findViewById(R.id.log_on_pwd);
        mUserPwd.addTextChangedListener(mPasswordWatcher);
        mUserPwdConfirm = (EditText) getActivity().findViewById(R.id.confirm_pwd);
        mUserPwdConfirm.addTextChangedListener(mUserPwdConfirmWatcher);
        mUserEmail = (EditText) getActivity().findViewById(R.id.log_on_email);
        mHaveRead = (TextView) getActivity().findViewById(R.id.have_readen);
        mHaveRead.setOnClickListener(this);

        getActivity().findViewById(R.id.user_protocol_txt).setOnClickListener(this);
        mUserName.setOnFocusChangeListener(this);
        mUserPwd.setOnFocusChangeListener(this);
        mUserEmail.setOnFocusChangeListener(this);
        mUserPwdConfirm.setOnFocusChangeListener(this);

        // A name kept from an earlier pass is restored and selected so the user can retype it at
        // once.
        if (sUserName != null) {
            mUserName.setText(sUserName);
            mUserName.selectAll();
        }
        
        mUserName.setFocusable(true);
        mUserName.setFocusableInTouchMode(true);
        mUserName.requestFocus();
        
        InputMethodManager imm = (InputMethodManager) mUserName.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard only when an input method is active for this window.
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        msHandler = mHandler;
    }

    public void setLogInLis(LogOnViewListener lis) {
        mLogOnLis = lis;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        // Validation runs in order name, password, e-mail, network, and stops at the first failure
        // with focus moved to the offending field and the button left enabled.
        case R.id.user_log_on_btn:
            sUserName = mUserName.getText().toString();
            sPassWord = mUserPwd.getText().toString();
            sEmail = mUserEmail.getText().toString();

            if (!mUserNameOk) {
                if (!checkUserName(sUserName)) {
                    requestFocus(mUserName);
                    v.setEnabled(true);
                    break;
                }
            }
            
            Log.i("zhucetest", "mPasswordOk = " + mPasswordOk);
            if (!mPasswordOk) {
                mUserPwd.setText("");
                if (sPassWord.isEmpty()) {
                    requestFocus(mUserPwd); 
                    setShakeAnimation(mUserPwd);
			        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_empty), Toast.LENGTH_SHORT).show();
                } else {
                    requestFocus(mUserPwdConfirm);
                    setShakeAnimation(mUserPwdConfirm);
			        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_no_match), Toast.LENGTH_SHORT).show();
                }
                v.setEnabled(true);
                break;
            }
            if (!sEmail
                    .matches("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?")) {
                requestFocus(mUserEmail);
                setShakeAnimation(mUserEmail);
		        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_check_email_failed), Toast.LENGTH_SHORT).show();
                v.setEnabled(true);
                break;
            }
            if (GeneralUtil.isNetworkConnected(getActivity())) {
                CnkiToken.UserManagerThread.registerUser(mHandler, REGISTER_USER_MSG,
                        sUserName, sPassWord, sEmail);
                // Disabled and greyed until the REGISTER_USER_MSG reply arrives, so repeated taps
                // cannot send duplicate requests.
                v.setEnabled(false);
                v.setBackgroundColor(getActivity().getResources().getColor(R.color.have_readen));
                ((Button)v).setTextColor(getActivity().getResources().getColor(
                        R.color.logon_txt));
	        } else {
		        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_please_open_network_connnect) + "," + mContext.getResources().getString(R.string.text_retry_later), Toast.LENGTH_SHORT).show();
		        v.setEnabled(true);
            }

            break;
        case R.id.have_readen:
        case R.id.log_on_check_box:
            try {
                // Button enabling tracks the toggled state: from false, one tap sets mChecked
                // true, enables the button and gives it the white style.
                mLogOnBtn.setEnabled(!mChecked);
                mChecked = !mChecked;
                if (mChecked) {
                    mLogOnBtn.setBackgroundResource(R.drawable.log_in_btn_bk);
                    mLogOnBtn.setTextColor(Color.WHITE);
                } else {
                    mLogOnBtn. setBackgroundColor(getActivity().getResources().getColor(R.color.have_readen));
                    mLogOnBtn.setTextColor(getActivity().getResources().getColor(R.color.logon_txt));
                }
                mCheckView.setBackgroundResource(mChecked ? R.drawable.log_on_check : R.drawable.log_on_uncheck);
            } catch (Exception e) {
                System.out.println("check error = " + e.getMessage());
            }
            break;
        case R.id.log_on_back:
            // Marks the form as closing before dismissing, so the name field losing focus
            // afterwards does not raise validation toasts.
            mReturn = true;
            mLogOnLis.dismiss(DISMISSS.GOBACK);
            break;
        case R.id.user_protocol_txt:
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://register.example/elibregister/RegisterStruction.htm"));
                // Opens the agreement page in an external viewer; if no activity can handle the
                // intent, the thrown exception leads to a toast.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
		        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_browser_not_installed), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
    
    /**
     * Does nothing for a null or hidden view, so validation can call it on fields that are not on
     * screen.
     */
    public void requestFocus(View v) {
        if( v != null &&  v.isShown()) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.requestFocusFromTouch();
        }
    }

    /**
     * Moves the view 10 pixels right and back along a sine curve repeated counts times within 500
     * ms; with counts of 5, each swing takes 100 ms.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public void setShakeAnimation(EditText view) {
        view.startAnimation(shakeAnimation(5));
    }

    private TextWatcher mUserNameWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        // Any edit to the name voids a previous server approval and clears the right-hand
        // drawable, so the new name is checked again.
        public void afterTextChanged(Editable s) {
            mUserNameOk = false;
            Drawable right = mUserName.getCompoundDrawables()[2];
            if (right != null) {
                mUserName.setCompoundDrawables(null, null, null, null);
            }
        }
    };

    private TextWatcher mPasswordWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        // mPasswordOk is true only when both fields match and are non-empty: "abc" against "abc"
        // gives true, while two empty fields give false.
        public void afterTextChanged(Editable s) {
            mUserPwdConfirm.getCompoundDrawables();
            if( s.toString().equals(mUserPwdConfirm.getText().toString()) && s.toString().length() > 0 ) {
                mPasswordOk = true;
            } else {
                mPasswordOk = false;
            }
            Log.i("zhucetest", "mPasswordOk = " + mPasswordOk);
        }
    };
    
    private TextWatcher mUserPwdConfirmWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        // Mirrors the password watcher from the confirmation side, so editing either field updates
        // mPasswordOk.
        public void afterTextChanged(Editable s) {
            mUserPwdConfirm.getCompoundDrawables();
            if( s.toString().equals(mUserPwd.getText().toString()) && s.toString().length() > 0 ) {
                mPasswordOk = true;
            } else {
                mPasswordOk = false;
            }
            Log.i("zhucetest", "mPasswordOk = " + mPasswordOk);
        }
    };
    /**
     * Set by the existence-check reply and cleared by any name edit.
     */
    private boolean mUserNameOk = false;
    private boolean mPasswordOk = false;

    /**
     * Watchers are attached while a field has focus and detached when it loses it; losing focus
     * also triggers that field's own check.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (hasFocus) {
            if (id == R.id.log_on_user_name) {
                mUserName.addTextChangedListener(mUserNameWatcher);
            } else if (id == R.id.log_on_pwd) {
                mUserPwd.addTextChangedListener(mPasswordWatcher);
            } else if (id == R.id.confirm_pwd) {
                mUserPwdConfirm.addTextChangedListener(mUserPwdConfirmWatcher);
            }
        } else {
            if (id == R.id.log_on_user_name) {
                mUserName.removeTextChangedListener(mUserNameWatcher);
                if (v.isShown()) {
                    sUserName = mUserName.getText().toString();
                    sLastUserName = sUserName;
                    // An invalid name has already been reported locally, so no server check is
                    // sent for it.
                    if (!checkUserName(sUserName)) {
                        return;
                    }
                    if (GeneralUtil.isNetworkConnected(getActivity())) {
                        CnkiToken.UserManagerThread.checkUserNameExist(mHandler,
                                CHECK_USERNAME_MSG, sLastUserName);
                    } else {
				        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_please_open_network_connnect) + "," + mContext.getResources().getString(R.string.text_retry_later), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (id == R.id.log_on_pwd) {
                mUserPwd.removeTextChangedListener(mPasswordWatcher);
                if (v.isShown()) {
                    sPassWord = mUserPwd.getText().toString();
                    if( sPassWord.isEmpty() ) {
                    setShakeAnimation(mUserPwd);
			        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (id == R.id.confirm_pwd) {
                mUserPwdConfirm.removeTextChangedListener(mUserPwdConfirmWatcher);
                if (v.isShown()) {
                    // sPassWord comes from the last focus loss of the password field; the
                    // confirmation is cleared only if it matches neither that value nor the live
                    // match flag.
                    if( mPasswordOk || mUserPwdConfirm.getText().toString().equals(sPassWord)) {
                        
                    } else {
                        mUserPwdConfirm.setText("");
                        setShakeAnimation(mUserPwdConfirm);
			            Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_no_match), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Returns false with a toast and a shake for a null or empty name, a character outside
     * letters, digits, underscore, at sign and dot, fewer than 6 or more than 64 characters, or a
     * name already known to be taken. For example "ab_1" fails the length test and "abc-def" fails
     * the character test. The upper bound and taken-name tests read sUserName, which both callers
     * pass in. While mReturn is set it returns false without any message.
     */
    public Boolean checkUserName(String userName) {
        if (mReturn) {
            return false;
        }
        Boolean hasError = false;
        if( userName != null ) {
            if( !userName.isEmpty() ) {
                if (!userName.matches("[0-9a-zA-Z_@.]+")) {
                    hasError = true;
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_check_error1), Toast.LENGTH_LONG).show();
                } else if (userName.length() < 6) {
                    hasError = true;
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_check_error2), Toast.LENGTH_SHORT).show();
                } else if (sUserName.length() > 64) {
                    hasError = true;
			        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_check_error3), Toast.LENGTH_SHORT).show();
                } else if (existedNames.contains(sUserName)) {
                    hasError = true;
			        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_exist), Toast.LENGTH_SHORT).show();
                }
            } else {
                hasError = true;
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_empty), Toast.LENGTH_LONG).show();
            }
        } else {
            hasError = true;
            Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_empty), Toast.LENGTH_LONG).show();
        }
        if (hasError) {
            setShakeAnimation(mUserName);
            return false;
        }
        return true;
    }

    /**
     * Receives the reason the form should close: GOBACK from the back button, LOGONSUCCESS after
     * registration succeeds.
     */
    public static interface LogOnViewListener {
        public void dismiss(DISMISSS reason);
    }

    public static enum DISMISSS {
        GOBACK, LOGONSUCCESS
    };

}
