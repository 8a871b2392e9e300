/*
 * Hosts a WebView that loads a page or inline HTML passed in the intent, keeps the header title in
 * step with the pages visited, and exposes a JavaScript bridge for saving favourites. Link clicks
 * go through shouldOverrideUrlLoading. Links with the cnki scheme are rewritten to http, their
 * query values are parsed and handed to MainActivity's download method. Other links are reloaded
 * with Referer and User-Agent headers and an app=mail parameter. Each received page title is
 * pushed onto titles, and the back button and back key pop it in step with the WebView history.
 */
package com.drarorel.android.cnkilaw;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.android.data.server.CnkiServerData;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";
    private ProgressBar processBar;
    private CnkiServerData data;
    /**
     * URL of the previous overridden navigation, sent as the Referer of the next one; it is null
     * for the first.
     */
    private String lastReferer;
    /**
     * Titles in the order they were received; the last entry is the current header text, and both
     * back handlers pop it alongside WebView navigation.
     */
    private List<String> titles;
    public WebView mWebView;


    private TextView detail_title;

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestory");
        super.onDestroy();
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mWebView = (WebView) findViewById(R.id.webView1);
        data = new CnkiServerData();
        detail_title= (TextView) findViewById(R.id.detail_title);
        detail_title.setText(getIntent().getStringExtra("Title"));
        mWebView.setBackgroundColor(Color.parseColor("#000000"));
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so the WebView is drawn in software instead of
        // with hardware acceleration.
        mWebView.setLayerType(1, null);
        titles = new ArrayList<String>();
        // Page scripts reach the addFavourite instance under the name add_favourite; on API 17 and
        // above only its @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new addFavourite(), "add_favourite");

        WebSettings settings = mWebView.getSettings();
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setLoadsImagesAutomatically(true);    //图片自动加载
        } else {
            settings.setLoadsImagesAutomatically(false);   //图片不自动加载
        }
        //启用JS
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置不保存密码
        settings.setSavePassword(false);

        //设置支持js Title标题
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so the bar's maximum is 100; the bar stays visible
                // while loading and hides once the value reaches 100.
                processBar = (ProgressBar) findViewById(R.id.progressBar1);
                processBar.setProgress(newProgress);
                processBar.setMax(100);
                if (newProgress == 100) {
                    processBar.setVisibility(View.INVISIBLE);
                } else {
                    processBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every received title is appended and shown, and the back handlers rely on the
                // last entry being the current page.
                titles.add(title);
                detail_title.setText(title);
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    URI uri = new URI(url);
                    String scheme = uri.getScheme();
                    if (scheme.equals("cnki")) {

                        String newUrl = url.replace("dflag=pdfdown" , "dflag=cajdown");
                        newUrl = newUrl.replace("cnki:" , "http:");

                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(newUrl);
                        // The au, title and dbName values are passed through URLDecoder after Uri
                        // has already decoded them, and each stays null when absent. dbName keeps
                        // only its first four characters, so CJFDTOTAL gives CJFD.
                        String fileAuthor = (Uri.parse(newUrl).getQueryParameter("au") != null) ?
                                URLDecoder.decode(Uri.parse(newUrl).getQueryParameter("au"), "Utf-8") : null;
                        String op = sanitizer.getValue("op");
                        String fileName = (Uri.parse(newUrl).getQueryParameter("title") != null) ?
                                URLDecoder.decode(Uri.parse(newUrl).getQueryParameter("title"), "Utf-8") : null;
                        String dbname = (Uri.parse(newUrl).getQueryParameter("dbName") != null) ?
                                URLDecoder.decode(Uri.parse(newUrl).getQueryParameter("dbName"), "Utf-8").substring(0, 4) : null;
                        String ext = sanitizer.getValue("fn");
                        // openview is true only when op equals open; any other or missing op gives
                        // false.
                        boolean openview = (op != null && op.equals("open")) ? true : false;
                        // The download goes to MainActivity's running instance and is skipped
                        // without notice when there is none.
                        MainActivity mainActivity = MainActivity.getInstance();
                        if (mainActivity != null)
                            mainActivity.webViewDownload("" + newUrl, ext, fileName, fileAuthor, dbname, openview);
                        // Returning true stops the WebView from loading the cnki link itself, and
                        // goBack moves the history one page back.
                        mWebView.goBack();
                        return true;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Every other link is loaded here instead of by the WebView, so the extra headers
                // go with the request; returning true keeps the WebView from loading it a second
                // time.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // The current URL is stored as the Referer for the next override, so the first
                // overridden load sends a null Referer.
                extraHeaders.put("Referer", lastReferer);
                lastReferer = url;
                extraHeaders.put("User-Agent", "Android mobile");
                // app=mail is joined with & when a query already exists and with ? otherwise:
                // a.html?x=1 becomes a.html?x=1&app=mail, and a.html becomes a.html?app=mail.
                url = url.indexOf("?") != -1 ? url + "&app=mail" : url + "?app=mail";
                view.loadUrl(url, extraHeaders);
                return true;
            }

        });

        if (mWebView != null) {
            // A non-empty Url extra is loaded as an address, and the http check only logs it. A
            // null or empty extra leads to an empty inline HTML document, which shows a blank
            // page. A direct loadUrl call does not go through shouldOverrideUrlLoading, so the
            // first page gets neither the extra headers nor app=mail.
            String url = getIntent().getStringExtra("Url");
            if (url != null && !url.isEmpty()) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Log.i("devtag","url "+url);
                }
                mWebView.loadUrl(url);
            } else {
                url = url == null ? "" : url.trim();
                WebSettings websetting = mWebView.getSettings();
                websetting.setDefaultTextEncodingName("UTF-8");
                mWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
            }
        }

        ImageButton back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The WebView steps back first. If more than one title is stored, the current one
            	// is popped and the previous one returns to the header; otherwise the activity
            	// finishes.
            	mWebView.goBack();
                if (titles.size()>1){
                    titles.remove(titles.size() - 1);
                    detail_title.setText(titles.get(titles.size() - 1));
                }else {
                    finish();
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the back key goes back, pops a title and shows the new last one if any,
        // and returning true consumes the key. Without history, the activity finishes and returns
        // false.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            	mWebView.goBack();
                titles.remove(titles.size() - 1);
                if (!titles.isEmpty())
                    detail_title.setText(titles.get(titles.size() - 1));
                return true;
            } else
                finish();        }
        return false;
    }

    /**
     * Called from page JavaScript with a JSON string that holds user, title, author, url and type.
     * The first four are copied into a CnkiServerData under cnki: and dc: keys and added to
     * favourites. A missing key throws JSONException, which is only logged, so nothing is saved.
     */
    public class addFavourite {
        @JavascriptInterface
        public void addMyFavourites(String data) {
            try {
                CnkiServerData cnkiServerData = new CnkiServerData();
                JSONObject object = new JSONObject(data);
                cnkiServerData.add("cnki:user", object.getString("user"));
                cnkiServerData.add("dc:title", object.getString("title"));
                cnkiServerData.add("cnki:author", object.getString("author"));
                cnkiServerData.add("cnki:url", object.getString("url"));
                String type = object.getString("type");
                // addFavorites reports whether the entry was stored; on success the favourites
                // view is refreshed, and each outcome shows its own string resource.
                boolean flag = MyFavorites.GetBooksManager().addFavorites(cnkiServerData);
                if (flag == true) {
                    MyFavorites.RefreshView();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_collect_success), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_collect_success1), Toast.LENGTH_LONG).show();

                }
                Log.i(TAG,"我的数据"+cnkiServerData);
                System.out.println("数据"+cnkiServerData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
