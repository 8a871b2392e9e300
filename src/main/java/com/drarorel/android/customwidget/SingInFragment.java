/*
 * Runs the sign-up form, checking the user name, password pair and e-mail as the user fills it in,
 * then sends the registration. Focus changes drive checking: a field gains a TextWatcher when
 * focused and loses it on blur, and the blur triggers that field's check. Leaving the name field
 * asks the server whether the name is taken. Replies come back through mHandler, which sets
 * mUserNameOk and caches names in existedNames and canUsedNames. The register click reads the
 * shared flags mUserNameOk and mPasswordOk, and the handler re-enables the button once the
 * registration reply arrives.
 */
package com.drarorel.android.customwidget;

import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.CnkiToken;
import com.drarorel.android.util.GeneralUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click and focus listener, so onClick and onFocusChange branch on the view id of
 * each widget wired up in onCreateView.
 */
public class SingInFragment extends Fragment implements OnClickListener, OnFocusChangeListener
{
    
    /**
     * Values for Message.what that tell the two kinds of server reply apart in mHandler.
     */
    private static final int CHECK_USERNAME_MSG = 0;
    private static final int REGISTER_USER_MSG = 1;
    
    private View mRootView;
    private Context mContext;
    
    private EditText mUserName;
    private EditText mPassword;
    private EditText mPassword1;
    private EditText mEMail;
    
    private String userName;
    private String passWord;
    private String email;
    
    /**
     * Name sent with the latest existence check; the reply is filed under it because the field may
     * have changed by the time the reply arrives.
     */
    private String lastUserName;
    SignInViewListener mListener;
    /**
     * mUserNameOk is set only by a server reply saying the name is free, and any edit clears it
     * again; mPasswordOk is true only while both password fields hold the same non-empty text.
     */
    private boolean mUserNameOk = false;
    private boolean mPasswordOk = false;
    
    /**
     * Names the server reported as taken, so checkUserName can reject them locally without another
     * request.
     */
    private Set<String> existedNames = new HashSet<String>();
    private Set<String> canUsedNames = new HashSet<String>();
    
    /**
     * Sizes the registration form from the screen width in dp: wide screens get a fixed 490dp,
     * narrower ones the screen width less 10dp, e.g. a 360dp screen gives a 350dp form. Must run
     * after mRootView is inflated.
     */
    public void reSetupViewWidth()
    {
        View mRegForm = mRootView.findViewById(R.id.user_reg_layout);
        
                
        int width = CnkiLawApplication.mScreenInfomation.getWidthDP();
        
        if (width > 500)
        {
            ViewGroup.LayoutParams params = mRegForm.getLayoutParams();
            params.width =  CnkiLawApplication.mScreenInfomation.dpToPx(490);

            mRegForm.setLayoutParams(params);
        }
        else
        {
            ViewGroup.LayoutParams params = mRegForm.getLayoutParams();
            
            params.width = CnkiLawApplication.mScreenInfomation.dpToPx(width - 10);

            mRegForm.setLayoutParams(params);
            
        }


    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity();
        // Both caches are rebuilt here because onDestroyView clears them and sets them to null.
        existedNames = new HashSet<String>();
        canUsedNames = new HashSet<String>();
        mRootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        
        mRootView.findViewById(R.id.accept_user_license_agreement).setOnClickListener(this);
        mRootView.findViewById(R.id.user_license_agreement).setOnClickListener(this);
        mRootView.findViewById(R.id.user_reg).setOnClickListener(this);
        
        reSetupViewWidth();
        
        mUserName = (EditText) mRootView.findViewById(R.id.username);
        mUserName.setOnFocusChangeListener(this);
        // A name given through setUserName before the view existed is prefilled and selected, so
        // typing replaces it.
        if(userName != null)
        {
            mUserName.setText(userName);
            mUserName.selectAll();
        }
        mUserName.setFocusable(true);
        mUserName.setFocusableInTouchMode(true);
        mUserName.requestFocus();
        GeneralUtil.CloseSoftInput(getActivity(), mUserName);
        
        mPassword = (EditText) mRootView.findViewById(R.id.password); 
        mPassword.setOnFocusChangeListener(this);
        mPassword1 = (EditText) mRootView.findViewById(R.id.password1); 
        mPassword1.setOnFocusChangeListener(this);
        mEMail = (EditText) mRootView.findViewById(R.id.email);
        // Keeps the layout's right-hand drawable on the name field as the tick icon, then hides it
        // until a check passes.
        mRight = mUserName.getCompoundDrawables()[2];
        mUserName.setCompoundDrawables(null, null, null, null);
        
        msHandler = mHandler;
        return mRootView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.accept_user_license_agreement:
            CheckBox mAcceptUserLicenseAgreement = (CheckBox) mRootView.findViewById(R.id.accept_user_license_agreement);
            mRootView.findViewById(R.id.user_reg).setEnabled(mAcceptUserLicenseAgreement.isChecked());
            break;
        case R.id.user_license_agreement:
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://my.cnki.net/elibregister/RegisterStruction.htm"));
                startActivity(intent);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_browser_not_installed), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.user_reg:
            // The button is disabled to stop repeated submissions; each failing check below
            // re-enables it, while a sent request leaves it disabled until mHandler gets
            // REGISTER_USER_MSG.
            v.setEnabled(false);
            userName = mUserName.getText().toString();
            passWord = mPassword.getText().toString();
            email = mEMail.getText().toString();
            
            // A name already confirmed by the server skips local checks; otherwise only the local
            // rules run here, with no server lookup.
            if (!mUserNameOk && !checkUserName(userName))
            {
                requestFocus(mUserName);
                v.setEnabled(true);
                break;
            }
            
            // mPasswordOk false means the fields differ or are empty. An empty first field is
            // reported on it; any other mismatch is reported on the cleared confirm field.
            if (!mPasswordOk)
            {
                mPassword1.setText("");
                if (passWord.isEmpty())
                {
                    requestFocus(mPassword);
                    setShakeAnimation(mPassword);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_empty), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    requestFocus(mPassword1);
                    setShakeAnimation(mPassword1);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_no_match), Toast.LENGTH_SHORT).show();
                }
                
                v.setEnabled(true);
                break;
            }
            
            // matches() requires the whole address to fit the local-part@domain shape; a partial
            // match is not enough.
            Pattern emailPattern = Pattern.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");
            Matcher mEmail = emailPattern.matcher(email);
            if (!mEmail.matches())
            {
                requestFocus(mEMail);
                setShakeAnimation(mEMail);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_check_email_failed), Toast.LENGTH_SHORT).show();
                
                v.setEnabled(true);
                break;
            }
            
            // Registration goes out on CnkiToken's worker thread, which answers through mHandler
            // with REGISTER_USER_MSG.
            if (GeneralUtil.isNetworkConnected(getActivity()))
            {
                CnkiToken.UserManagerThread.registerUser(mHandler, REGISTER_USER_MSG, userName, passWord, email);
            }
            else
            {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_please_open_network_connnect) 
                                        +"," +mContext.getResources().getString(R.string.text_retry_later), Toast.LENGTH_SHORT).show();
                v.setEnabled(true);
            }
            break;
        default:
            break;
        }
    }
    
    public interface SignInViewListener
    {
        public void signIn();
    }
    /*
     * 监听检查名称是否存在以及注册结果的Handler
     */
    private Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg)
        {
            if (mContext == null)
                return;
            switch (msg.what) {
            // For the name check, arg1 == 1 means taken, 0 means free, and any other value means
            // the check failed, with msg.obj appended to the message.
            case CHECK_USERNAME_MSG:
                if (msg.arg1 == 1)// 已经存在
                {
                    existedNames.add(lastUserName);
                    // Widgets are touched only while the name field is on screen; the taken name
                    // is cached even when it is not.
                    if (mUserName.isShown())
                    {
                        mUserName.setCompoundDrawables(null, null, null, null);
                        setShakeAnimation(mUserName);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_exist)+msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                else if (msg.arg1 == 0)
                {
                    // Only a server "free" reply sets mUserNameOk and shows the tick; the next
                    // edit to the field clears both through mUserNameWatcher.
                    mUserNameOk = true;
                    canUsedNames.add(lastUserName);
                    mUserName.setCompoundDrawables(null, null, mRight, null);
                }
                else if (mUserName.isShown())
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_check_username_failed)+msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case REGISTER_USER_MSG:
                // The button is re-enabled for every reply. arg1 == 1 is success and 0 a failure
                // described by msg.obj; any other value shows nothing.
                mRootView.findViewById(R.id.user_reg).setEnabled(true);
                if (msg.arg1 == 1)// 成功
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_register_success), Toast.LENGTH_SHORT).show();
                    // The listener is called only after a successful registration and may be null
                    // if setOnListener was never called.
                    if (mListener != null) mListener.signIn();
                }
                else if (msg.arg1 == 0)
                {
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
            }
            
        }
    };
    public void setOnListener(SignInViewListener listner) {
        this.mListener = listner;
    }


    /**
     * Watchers are added on focus gain and removed on focus loss, so each field has at most one
     * registration and watching stops while it is unfocused.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        int id = v.getId();
        
        if (hasFocus)
        {
            if (id == R.id.username)
            {
                mUserName.addTextChangedListener(mUserNameWatcher);
            }
            else if (id == R.id.password)
            {
                mPassword.addTextChangedListener(mPasswordWatcher);
            }
            else if (id == R.id.password1)
            {
                mPassword1.addTextChangedListener(mPassword1Watcher);
            }
        }
        else
        {
            if (id == R.id.username)
            {
                mUserName.removeTextChangedListener(mUserNameWatcher);
                // isShown() and the context, released with the view, keep validation and network
                // checks from firing when focus is lost because the view is leaving the screen.
                if (v.isShown() && mContext != null)
                {
                    userName = mUserName.getText().toString();
                    lastUserName = userName;
                    // A name that fails the local rules is never sent to the server; checkUserName
                    // has already shown the reason.
                    if (!checkUserName(userName)) return;
                    if (GeneralUtil.isNetworkConnected(getActivity()))
                    {
                        CnkiToken.UserManagerThread.checkUserNameExist(mHandler, CHECK_USERNAME_MSG, lastUserName);
                    }
                    else
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_please_open_network_connnect) 
                                +"," +mContext.getResources().getString(R.string.text_retry_later), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (id == R.id.password)
            {
                mPassword.removeTextChangedListener(mPasswordWatcher);
                if (v.isShown() && mContext != null)
                {
                    passWord = mPassword.getText().toString();
                    if (passWord.isEmpty())
                    {
                        setShakeAnimation(mPassword);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (id == R.id.password1)
            {
                mPassword1.removeTextChangedListener(mPassword1Watcher);
                if (v.isShown() && mContext != null)
                    if (!mPasswordOk && !mPassword1.getText().toString().equals(passWord))
                    {
                        mPassword1.setText("");
                        setShakeAnimation(mPassword1);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.text_password_no_match), Toast.LENGTH_SHORT).show();
                    }
            }
            
            
        }
        
    }
    /**
     * Moves the view 10 pixels along x and back, with CycleInterpolator repeating the motion
     * counts times within 500ms; counts 5 gives five swings of about 100ms each.
     */
    public static Animation shakeAnimation( int counts)
    {
       Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
       translateAnimation.setInterpolator(new CycleInterpolator(counts));
       translateAnimation.setDuration(500);
       return translateAnimation;

    }
    
    public void setShakeAnimation(EditText userName)
    {
        userName.setAnimation(shakeAnimation(5));
    }
    
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    public String getUserName()
    {
        return this.userName;
    }

    public void setPassWord(String passWord)
    {
        this.passWord = passWord;
    }
    public String getPassWord()
    {
        return this.passWord;
    }

    /**
     * 本地检查用户名
     * 
     * @return 如果有误 ，返回false
     * */
    public Boolean checkUserName(String userName)
    {
        Boolean isError = true;
        
        if (userName != null)
        {
            if (!userName.isEmpty())
            {
                if (!userName.matches("[0-9a-zA-Z_@.]+"))
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_check_error1), Toast.LENGTH_LONG).show();
                else if (userName.length() < 6)
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_check_error2), Toast.LENGTH_SHORT).show();
                else if (this.userName.length() > 64)
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_check_error3), Toast.LENGTH_SHORT).show();
                else if (existedNames.contains(this.userName))
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_exist), Toast.LENGTH_SHORT).show();
                else isError = false;
                
            }
            else
                Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_empty), Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(mContext, mContext.getResources().getString(R.string.text_username_empty), Toast.LENGTH_LONG).show();
        
        if (isError)
        {
            setShakeAnimation(mUserName);
            return false;
        }
        return true;
    }
    
 
    
    /**
     * Does nothing for a null or hidden view; requestFocusFromTouch also gives focus when the
     * device is in touch mode.
     */
    public void requestFocus(View v)
    {
        if (v != null && v.isShown())
        {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.requestFocusFromTouch();
        }
        
    }

    /**
     * Tick icon captured from the name field in onCreateView; the watchers show it on a field once
     * that field passes its check.
     */
    Drawable mRight;
    TextWatcher mUserNameWatcher = new TextWatcher()
    {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }
        
        // Any edit makes an earlier server confirmation stale, so the flag and the tick are
        // cleared.
        @Override
        public void afterTextChanged(Editable s)
        {
            mUserNameOk = false;
            Drawable[] images = mUserName.getCompoundDrawables();
            if (images[2] != null)
                mUserName.setCompoundDrawables(null, null, null, null);
        }
    };
    
    TextWatcher mPasswordWatcher = new TextWatcher()
    {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }
        
        // Editing the first password re-checks it against the confirm field; the tick always goes
        // on the confirm field. For example, "abc123" in both fields gives true, while two empty
        // fields stay false.
        @Override
        public void afterTextChanged(Editable s)
        {
            Drawable[] images = mPassword1.getCompoundDrawables();
            
            if (s.toString().equals(mPassword1.getText().toString()) && s.toString().length() > 0)
            {
                mPasswordOk = true;
                if (images[2] == null)
                    mPassword1.setCompoundDrawables(null, null, mRight, null);
            }
            else
            {
                mPasswordOk = false;
                if (images[2] != null)
                    mPassword1.setCompoundDrawables(null, null, null, null);
            }
        }
    };
    
    TextWatcher mPassword1Watcher = new TextWatcher()
    {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }
        
        // Mirror of mPasswordWatcher, run when the confirm field is edited, so the pair is
        // re-checked whichever field changes.
        @Override
        public void afterTextChanged(Editable s)
        {
            Drawable[] images = mPassword1.getCompoundDrawables();
            if (s.toString().equals(mPassword.getText().toString()) && s.toString().length() > 0)
            {
                mPasswordOk = true;
                if (images[2] == null)
                    mPassword1.setCompoundDrawables(null, null, mRight, null);
            }
            else
            {
                mPasswordOk = false;
                if (images[2] != null)
                    mPassword1.setCompoundDrawables(null, null, null, null);
            }
        }
    };
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The context and name caches are released with the view; a reply that arrives after
        // this point is dropped by the handler.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        existedNames.clear();
        // The sets are nulled here and rebuilt in onCreateView; the handler's mContext check keeps
        // late replies from reaching them.
        existedNames = null;
        canUsedNames.clear();
        canUsedNames = null;
        
    }
    
    private static Handler msHandler = null;
}
