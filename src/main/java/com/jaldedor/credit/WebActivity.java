/*
 * Shows the page named in the starting intent in a WebView, titled from the intent or the app
 * name, with a progress bar that hides once loading reaches 100. When the intent asks for a token
 * and one is stored, all existing cookies are replaced by one cookie carrying the token and app id
 * before the first load. Links open inside the same WebView, and the back key walks its history
 * before leaving the activity. The header title is shrunk until it fits on one line.
 */
package com.jaldedor.credit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralbemex.ui.ContentLoadingSmoothProgressBar;
import com.ralbemex.ui.PopTextDialog;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by dealIntent; callers must supply WEBPAGE_URL because it is loaded
     * as given.
     */
    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";
    public static final String WEBPAGE_NEEDTOKEN = "WEBPAGE_NEEDTOKEN";
    public static final String WEBPAGE_URL = "WEBPAGE_URL";

    private WebView mWebView;
    private ContentLoadingSmoothProgressBar mProgressBar;
    private static final String TAG = "WebActivity";
    private static final boolean DEBUG = false;
    private static final int PROGRESS_FINISHED = 100;

    private String mTitle;
    private String mUrl;
    private boolean mNeedToken = false;
    private static final String RECHARGE_SUCCESS = "rechargesuccess";
    public static final String MIMETYPE_APK = "application/vnd.android.package-archive";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The intent must be read before initView, which picks the header text from mTitle.
        dealIntent(getIntent());
        initView();

        mWebView = (WebView) findViewById(R.id.alipay_web_view);
        mProgressBar = (ContentLoadingSmoothProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocus();

        // Caching is off in two ways, the app cache and LOAD_NO_CACHE, so each load goes to the
        // network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new DefaultWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == PROGRESS_FINISHED) {
                    mProgressBar.hide();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Records the page's own title in mTitle once the page reports one.
                mTitle = title;
            }
        });
        mWebView.addJavascriptInterface(this, "licaiandroid");

        // The cookie is written before loadUrl so that the very first request for mUrl already
        // carries it.
        if (mNeedToken && !TextUtils.isEmpty(Config.getInstance(this).getToken())) {
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().setCookie(mUrl, "&TOKEN=" + Config.getInstance(this).getToken()
                    + "&APPID=" + Config.getInstance(this).getAppId() + "&ALLEDN");
        }
        mWebView.loadUrl(mUrl);
    }

    /**
     * A null intent leaves every field at its default.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mTitle = intent.getStringExtra(WEBPAGE_TITLE);
            mUrl = intent.getStringExtra(WEBPAGE_URL);
            mNeedToken = intent.getBooleanExtra(WEBPAGE_NEEDTOKEN, false);
        }
    }

    private void initView() {
        TextView label = (TextView) findViewById(R.id.header_title);// 标题
        label.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mTitle)) {
            label.setText(getString(R.string.app_name));
        } else {
            label.setText(mTitle);
        }
        showEntireTitle(label);
        label.setOnClickListener(this);

        View headerBack = findViewById(R.id.header_back);
        headerBack.setOnClickListener(this);
    }

    /**
     * Titles of 12 characters or fewer are left alone. For longer ones the text size drops by 1px
     * at a time, re-measuring after each step, until the text width from the paint is no longer
     * than the width the view measures to. Passing 0 to measure gives unspecified specs with size
     * 0.
     */
    private void showEntireTitle(TextView tv) {
        String text = tv.getText().toString().trim();
        if (!TextUtils.isEmpty(text) && text.length() > 12) {
            Paint paint = tv.getPaint();
            float textSize = tv.getTextSize();
            float textLength = paint.measureText(text);

            tv.measure(0, 0);
            int measuredWidth = tv.getMeasuredWidth();
            while (textLength > measuredWidth) {
                textSize = textSize - 1;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                paint = tv.getPaint();
                textLength = paint.measureText(text);
                tv.measure(0, 0);
                measuredWidth = tv.getMeasuredWidth();
            }
        }
    }

    private void initDownload() {
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                if (mimetype.equals(MIMETYPE_APK)) {
                    Utility.doDownload(WebActivity.this, url);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    @JavascriptInterface
    public void clickAndroid(String type, String value) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the key fall
        // through to the activity, which closes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean shouldGotoMain() {
        if (!hasActivity("MainActivity")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
        return true;
    }

    class DefaultWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        /**
         * Loads every link in this same WebView and returns true, so the system does not hand the
         * URL to another app. A failed load is only logged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                mWebView.loadUrl(url);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showTipDialog(String content) {
        PopTextDialog.Builder builder = new PopTextDialog.Builder(this);
        builder.setTitle("温馨提示").setShowClose(false);
        builder.setMessage(content);
        builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        PopTextDialog dg = builder.create();
        dg.setCanceledOnTouchOutside(true);
        dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dg.show();
    }

}
