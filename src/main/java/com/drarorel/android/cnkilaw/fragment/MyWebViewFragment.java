/*
 * Hosts a WebView that loads the URL given to setURL the first time the fragment becomes visible,
 * and shows an error page when no URL is set or a load fails. myInitView sets up the WebView, its
 * JavaScript bridges, a WebViewClient and an image context menu. The client sends cnki-scheme
 * links to MainActivity's download, reloads every other link with Referer and User-Agent headers
 * plus an app query parameter, and passes the page cookie to LoginCommonUtils after each load. The
 * error page and progress bar switch through one lazily built mErrorView. goBack and directBcak
 * let the host send a back press to WebView history or to a WebViewListener.
 */
package com.drarorel.android.cnkilaw.fragment;

import com.drarorel.android.data.ServerAddr;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.CnkiServerData;
import com.drarorel.android.util.LoginCommonUtils;
import com.drarorel.android.util.log.MyLog;
import com.drarorel.android.view.CustomWebView;
import com.mob.MobSDK;
import com.mob.tools.utils.BitmapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mWebView and progressBar stay null until myInitView runs, so the error-page helpers, backToHome
 * and the WebViewClient all depend on it having run first.
 */
public class MyWebViewFragment extends BaseLazyFragment {
    public static final String TAG = "MyFavorites";
    private CustomWebView mWebView = null;
    private ProgressBar progressBar;
    private View rootView;
    private WebViewListener mWebViewListener;
    private CnkiServerData data;
    /**
     * The start URL, read once by onFirstUserVisible; null or empty makes that method show the
     * error page instead.
     */
    private String mUrl;
    /**
     * Becomes the Referer of the next overridden navigation. setURL seeds it, and each overridden
     * navigation then moves it forward to that navigation's URL.
     */
    private String lastReferer;
    /**
     * Set true by the first non-null cookie and never reset in this class, so
     * MainActivity.postHeartBeat runs at most once per fragment instance.
     */
    private boolean isLogin = false;
    /**
     * Written on the UI thread by onCreateContextMenu and read by SaveImage's background work; it
     * stays empty until an image has been long-pressed.
     */
    private String imgurl = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh data object is made on every onCreateView, and addFavourite writes into
        // whichever one is current.
        data = new CnkiServerData();
        // The view is reused across onCreateView calls, so it is first removed from its old
        // parent; a View that still has a parent cannot be attached again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Inflated only once, and attachToRoot is false because the fragment framework adds the
        // returned view itself.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        }
        return rootView;
    }

    private void myInitView() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.processBar);
        mWebView = (CustomWebView) rootView.findViewById(R.id.webView);
        final WebSettings setting = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setting.setLoadsImagesAutomatically(true); // 支持自动加载图片
        } else {
            setting.setLoadsImagesAutomatically(false);
        }
        setting.setJavaScriptEnabled(true);

        setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);

        // When the width of the page is greater than the width of WebView, Reduce the contents of the page by ratio
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        setting.setSavePassword(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        // setMixedContentMode exists only from API 21. NEVER_ALLOW stops https pages from loading
        // http subresources.
        if (Build.VERSION.SDK_INT >= 21)
          setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The objects show up in page JavaScript as add_favourite and add_share, so a page calls
        // add_favourite.addMyFavourites(json) or add_share.shareToSocialPlatforms(json). Only
        // their @JavascriptInterface methods can be reached from scripts.
        mWebView.addJavascriptInterface(new addFavourite(), "add_favourite");
        mWebView.addJavascriptInterface(new shareToSocialPlatforms(), "add_share");
        final View alertView = LayoutInflater.from(getContext()).inflate(R.layout.overlawtest,null);
        AlertDialog overtestDialog = new AlertDialog.Builder(getContext()).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Dismissing the dialog empties the overtest_content text inside alertView.
        overtestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TextView text = (TextView) alertView.findViewById(R.id.overtest_content);
                text.setText("");
            }
        });
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error page replaces the WebView, and the body is blanked through a
                // javascript: URL so the failed content is gone once hideErrorPage shows the
                // WebView again.
                showErrorPage();
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
                MyLog.v(TAG, "onReceivedError errorCode = " + errorCode + "\n" + "description = " + description
                        + "\n" + "failingUrl = " + failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MyLog.v(TAG, "onPageStarted = " + url);
                String CookieStr = android.webkit.CookieManager.getInstance().getCookie(url);
                // Only whether a cookie exists is logged, never its value
                MyLog.v(TAG, "cookie present = " + (CookieStr != null));
                // Shown at each page start and hidden again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MyLog.v(TAG, "onPageFinished = " + url);

                progressBar.setVisibility(View.GONE);
                String CookieStr = android.webkit.CookieManager.getInstance().getCookie(url);
                // The timestamp is used only in the lines appended to CnkiLawApplication's log
                // file.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                // Only whether a cookie exists is logged, never its value
                boolean hasCookie = CookieStr != null;
                Log.i("devtag", "get cookie  ==   "+ hasCookie);
                CnkiLawApplication.writeTxtToFile("当前时间"+simpleDateFormat.format(date)+" \n 获取cookie == "+" "+hasCookie,CnkiLawApplication.filePath,CnkiLawApplication.fileName);
                // The cookie for the finished URL goes to LoginCommonUtils on every load,
                // including null when the page has none.
                LoginCommonUtils.setWebCookie(CookieStr);
                // Only the first load that has a cookie starts the heartbeat; later loads just
                // refresh the stored cookie.
                if (null != CookieStr && !isLogin) {
                    isLogin = true;
                    MainActivity.postHeartBeat();
                    Log.i("devtag", "获取了cookie == 开始登录"+"   "+hasCookie);
                    CnkiLawApplication.writeTxtToFile("当前时间"+simpleDateFormat.format(date)+"\n 获取了cookie == 开始登录"+"   "+hasCookie,CnkiLawApplication.filePath,CnkiLawApplication.fileName);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URI uri = new URI(url);
                    Log.v(TAG, "shouldOverrideUrlLoading = " + url);
                    if (uri.getScheme().equals("cnki")) {
                        url = url.replace("dflag=pdfdown", "dflag=cajdown");
                        url = url.replace("cnki:", "http:");
                        // op and fn come from the sanitizer. title, dbName and au are read with
                        // Uri.getQueryParameter and then URL-decoded a second time.
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                        String title = null;
                        String title_str = Uri.parse(url).getQueryParameter("title");
                        if (null != title_str)
                            title = URLDecoder.decode(title_str, "Utf-8");
                        String dbType = null;
                        String dbType_str = Uri.parse(url).getQueryParameter("dbName");
                        if (null != dbType_str) {
                            String dbType_temp = URLDecoder.decode(dbType_str, "Utf-8");
                            // Only the first four characters of the decoded dbName are kept, so
                            // dbName must be at least four characters long.
                            dbType = dbType_temp.substring(0, 4);
                        }
                        String author = null;
                        String author_str = Uri.parse(url).getQueryParameter("au");
                        if (null != author_str) {
                            author = URLDecoder.decode(author_str, "Utf-8");
                        }
                        String op = sanitizer.getValue("op");
                        String fn = sanitizer.getValue("fn");
                        // A book is opened only when op is exactly "open"; a missing or different
                        // op leaves openBook false.
                        boolean openBook = op != null && op.equals("open");
                        MainActivity mainActivity = MainActivity.getInstance();
                        // With no MainActivity instance the link is dropped, but the WebView still
                        // steps back and the navigation is still consumed.
                        if (null != mainActivity) {
                            mainActivity.webViewDownload("" + url, fn, title, author, dbType, openBook);
                        }
                        mWebView.goBack();
                        return true;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Map<String, String> extra_headers = new HashMap<String, String>();
                // The Referer is the URL of the previous overridden navigation. The first time it
                // is the URL from setURL, or null if setURL was never called.
                extra_headers.put("Referer", lastReferer);
                // The URL is saved before the app parameter is added, so the next Referer does not
                // carry that suffix.
                lastReferer = url;
                extra_headers.put("User-Agent", "Android mobile");
                if (url.indexOf("?") != -1) {
                    url += "&app=mail";
                } else {
                    url += "?app=mail";
                }
                view.loadUrl(url, extra_headers);
                return true;
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView downloads nothing itself; the URL goes to whatever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Not consumed, so the context menu below (save picture) can show.
                return false;
            }
        });
        // The WebView now raises context menus; onCreateContextMenu decides which items they show.
        registerForContextMenu(mWebView);
    }

    /**
     * Needs to run before the fragment is first visible. It also seeds lastReferer so the first
     * in-page link sends the start URL as its Referer.
     */
    public void setURL(String url) {
        Log.i("devtag", "url set = " + url);
        mUrl = url;
        lastReferer = url;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The clicked item is matched by its title text, so the check and menu.add below
                // must use the same string resource.
                if (getString(R.string.text_save_picture).equals(item.getTitle())) {
                    new SaveImage().execute();
                    return true;
                } else {
                    return false;
                }
            }
        };
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            // With no hit-test result the menu stays empty.
            if (null == result) {
                return;
            }

            int type = result.getType();
            // Only image hits, plain or inside a link, get the save item; getExtra then holds the
            // image URL that SaveImage will read.
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                imgurl = result.getExtra();
                menu.add(0, v.getId(), 0, getString(R.string.text_save_picture)).setOnMenuItemClickListener(handler);
            }
        }
    }

    private class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Files go to the Download folder on external storage, which is created if it is
                // missing.
                String path = Environment.getExternalStorageDirectory().toString();
                File fileP = new File(path + "/Download");
                if (!fileP.exists()) {
                    fileP.mkdirs();
                }
                int i = imgurl.lastIndexOf("/");
                String fileN = imgurl.substring(i);
                File file = new File(path + "/Download/" + fileN + ".jpg");
                // A non-empty existing file returns the already-downloaded message without any
                // network call. An empty one is deleted and fetched again.
                if (file.exists()) {
                    if (file.length() > 0) {
                        return getString(R.string.text_picture_hasdownloaded);
                    } else {
                        file.delete();
                    }
                }
                // The request goes to the address returned by ServerAddr.redirect, not to the raw
                // image URL.
                URL url = new URL(ServerAddr.redirect(imgurl));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // The connect timeout is 20000 ms, that is 20 seconds.
                conn.setConnectTimeout(20000);
                InputStream inStream = null;
                // Any status other than 200 leaves inStream null, so the read below throws and the
                // catch reports failure. The empty file that FileOutputStream created is then
                // deleted by the length check on the next try.
                if (conn.getResponseCode() == 200) {
                    inStream = conn.getInputStream();
                }
                byte[] buffer = new byte[1024];
                int bs = 0;
                FileOutputStream os = new FileOutputStream(file);
                while ((bs = inStream.read(buffer)) != -1) {
                    os.write(buffer, 0, bs);
                }
                os.close();
                result = getString(R.string.text_picture_downloadto) + path + "/Download";
            } catch (Exception e) {
                // Any exception on this path, storage or network, ends as the save-failed text.
                result = getString(R.string.text_save_failed);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread with the message from doInBackground.
            Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareCustomUrl() {
        // A missing Wechat platform and an unusable client both give the same install prompt. Only
        // a valid client receives the fixed title, text, image and site values.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        if (platform == null) {
            Toast.makeText(MobSDK.getContext(), "请先安装微信客户端", Toast.LENGTH_LONG).show();
        } else if (!platform.isClientValid()) {
            Toast.makeText(MobSDK.getContext(), "请先安装微信客户端", Toast.LENGTH_LONG).show();
        } else {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setTitle("测试分享的标题");
            shareParams.setTitleUrl("http://sharesdk.cn");    // 标题的超链接
            shareParams.setText("测试分享的文本");
            //网络图片的url:
            shareParams.setImageUrl("http://www.someserver.com/测试图片网络地址.jpg");
            shareParams.setSite("发布分享的网站名称");
            shareParams.setSiteUrl("发布分享网站的地址");
            platform.share(shareParams);
        }
    }

    public class shareToSocialPlatforms {
        @JavascriptInterface
        public void shareToSocialPlatforms(String jsonCustomUrl) {
            // The share sheet is prepared first but is shown only when the direct share below
            // fails.
            final OnekeyShare oks = new OnekeyShare();
            oks.setActivity(getActivity());
            Platform platform = ShareSDK.getPlatform(Wechat.NAME);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.car);
            String savePath = null;
            try {
                // All four keys must be present: getString throws JSONException for a missing one,
                // and the catch then falls through to the share sheet.
                JSONObject jsonObjectCustomUrl = new JSONObject(jsonCustomUrl);
                String title = jsonObjectCustomUrl.getString("title");
                String intro = jsonObjectCustomUrl.getString("abstract");
                String url = jsonObjectCustomUrl.getString("url");
                String coverImageUrl = jsonObjectCustomUrl.getString("coverimageurl");

                // The bundled car image is saved, and its path is kept for the sheet's image if
                // the direct share fails later.
                savePath = BitmapHelper.saveBitmap(getActivity(), bmp);
                oks.setPlatform(platform.getName());
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(intro);
                sp.setTitle(title);
                sp.setUrl(url);
                sp.setShareType(4);
                platform.share(sp);
                // Shared with the page's content; the sheet below is not shown again.
                return;

            } catch (Throwable e) {
                e.printStackTrace();
            }
            // finalPath stays null when the failure came before saveBitmap, for example when a
            // JSON key is missing.
            final String finalPath = savePath;
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // Only a platform whose name equals "WeChat" gets the saved image as its image
                    // array.
                    if (platform.getName().equals("WeChat")) {
                        String[] split = new String[]{finalPath};
                        oks.setImageArray(split);
                    }
                }
            });
            // Every callback is empty, so the share result, cancel and error are all ignored.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onCancel(Platform platform, int action) {
                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                }
            });

            oks.show(getContext());
        }

    }

    /**
     * The positive button, labelled cancel, has no listener and just closes the dialog. "Login
     * now" sends NO_LOGIN to MainActivity's handler.
     */
    public void showAlertDialog() {
        Context context = getContext();
        new AlertDialog.Builder(context)
                .setTitle(R.string.text_prompt)
                .setMessage(R.string.text_login_prompt) // 设置显示的内容
                .setPositiveButton(R.string.alert_dialog_cancel, null)
                .setNegativeButton(R.string.text_login_now, new DialogInterface.OnClickListener() {
                    // 点击后触发的动作
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.getHandler().sendEmptyMessage(MainActivity.NO_LOGIN);
                    }
                }).setIcon(R.drawable.icon).setCancelable(false)// 可否用back键关闭对话框
                .create() // 创建对话框
                .show(); // 显示对话框
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        super.initViews();
        myInitView();
    }

    public void initData() {

    }

    @Override
    public void onFirstUserVisible() {
        MyLog.v(TAG, "onFirstUserVisible " + "mUrl");
        if (null != mUrl && !mUrl.isEmpty()) {
            if (mWebView != null) {
                MyLog.v(TAG, "onFirstUserVisible " + "mUrl = " + mUrl);
                Log.i("devtag", "url ====          "+mUrl);
                mWebView.loadUrl(mUrl);
            }
        } else {
            showErrorPage();
        }
    }

    public void setData() {

    }

    // Windows go back , return true indicates that the system does not need to
    // deal with this event
    public boolean goBack() {
        if (null != mWebView && mWebView.canGoBack()) {
            String url = mWebView.getUrl();
            String homUrl = getContext().getResources().getString(R.string.home_url);
            if (!url.equals(homUrl)) {
                mWebView.goBack();
                return true;
            } else {
                return false;
            }
        } else if (null != mWebViewListener) {
            mWebViewListener.goback();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Skips WebView history and goes straight to the listener; returns false when no listener is
     * set.
     */
    public boolean directBcak() {
        if (null != mWebViewListener) {
            mWebViewListener.goback();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the WebView and the progress bar, then puts the shared error view into the WebView's
     * parent.
     */
    protected void showErrorPage() {
        mWebView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The cast needs the WebView's parent in fragment_webview to be a RelativeLayout.
        RelativeLayout ll = (RelativeLayout) mWebView.getParent();
        initErrorPage();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // mErrorView is reused, so it is removed from any earlier parent first; adding a view that
        // still has a parent would throw.
        if (mErrorView != null) {
            ViewGroup parent = (ViewGroup) mErrorView.getParent();
            if (parent != null) {
                parent.removeView(mErrorView);
            }
        }
        ll.addView(mErrorView, params);
    }

    /**
     * Only hides the error view and leaves it attached, so showErrorPage can later move it and
     * show it again.
     */
    protected void hideErrorPage() {
        if (null != mErrorView)
            mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error page and shows the WebView behind the progress bar; the retry button calls
     * this before reload.
     */
    protected void showProgressBar() {
        hideErrorPage();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Brings back the page alone: error view hidden, progress bar gone.
     */
    protected void showWebView() {
        hideErrorPage();
        mWebView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Built once on first use by initErrorPage and shared by every show and hide of the error
     * page.
     */
    private View mErrorView;

    /**
     * The first call inflates the view and wires the retry button. Later calls only make the
     * existing view visible again.
     */
    protected void initErrorPage() {
        if (null == mErrorView) {
            View error_view = LayoutInflater.from(getContext()).inflate(R.layout.online_error, null);
            mErrorView = error_view;
            Button retry_btn = (Button) mErrorView.findViewById(R.id.retry_load);
            retry_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProgressBar();
                    mWebView.reload();
                }
            });
            // setOnClickListener marks the view clickable even with a null listener, so taps on
            // the error page are taken by it.
            mErrorView.setOnClickListener(null);
        } else {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null until myInitView has run.
     */
    public CustomWebView getWebView() {
        return mWebView;
    }

    /**
     * 重定向到首页
     */
    public void backToHome(String url) {
        // Only the log line depends on the URL being non-empty; the load below runs either way.
        if (!TextUtils.isEmpty(url)) {
            Log.i("devtag", "url  backtohome" + url);
        }
        mWebView.loadUrl(url);
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.mWebViewListener = webViewListener;
    }

    /**
     * Implemented by the host so goBack and directBcak can hand back navigation to it once the
     * WebView has no history left.
     */
    public interface WebViewListener {
        public void goback();
    }

    /**
     * Bridge for page scripts. Fields from the page JSON are written into the shared data object
     * and then saved through MyFavorites.
     */
    public class addFavourite {
        @JavascriptInterface
        public void addMyFavourites(String jsonfromweb) {
            try {
                JSONObject jsonObject = new JSONObject(jsonfromweb);
                String user = jsonObject.getString("user");
                data.add("cnki:user", user);
                String title = jsonObject.getString("title");
                data.add("dc:title", title);
                String author = jsonObject.getString("author");
                data.add("cnki:author", author);
                String url = jsonObject.getString("url");
                data.add("cnki:url", url);
                // type must be in the JSON, because getString throws without it even though its
                // value is not stored.
                String type = jsonObject.getString("type");
                // On success the favorites view is refreshed and the success toast shown;
                // otherwise the other text from text_collect_success1 is shown.
                if (MyFavorites.GetBooksManager().addFavorites(data)) {
                    MyFavorites.RefreshView();
                    Toast.makeText(getContext(), getResources().getString(R.string.text_collect_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.text_collect_success1), Toast.LENGTH_LONG).show();
                }
                Log.i(TAG, "我的数据" + data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
