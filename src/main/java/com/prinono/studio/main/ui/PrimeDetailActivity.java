/*
 * Shows a bundled HTML page in a WebView: the "is_prime_detail" intent extra picks
 * prime_detail.html when it equals "prime" and privacy.html otherwise, including when the extra is
 * absent. A shared WebViewClient shows a spinner dialog while a page loads under the default cache
 * mode and hides it when loading finishes or fails. On a load error it switches the WebView to
 * cache-first mode and reloads, and that mode change also keeps the spinner from reappearing.
 * Analytics page timing starts in onResume and ends in onPause, and the WebView is destroyed with
 * the activity.
 */
package com.prinono.studio.main.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;

public class PrimeDetailActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private WebView mWebView = null;
    private String pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while inflating the layout or setting up the WebView closes the activity
        // instead of leaving a half-built screen.
        try {
            setContentView(R.layout.activity_prime_detail);
            Intent intent = getIntent();
            pageType = intent.getStringExtra("is_prime_detail");
            initWebView();
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PrimeDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PrimeDetailActivity");
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                showLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            //网络加载失败时改用缓存重新加载
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                //用缓存启动
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // With the mode now cache-first, an error on this reload fails the check above and
                // is not retried again, so errors cannot loop.
                view.loadUrl(url);
            }
            // Also runs after the retry is issued, so a spinner left from the failed attempt does
            // not stay on screen.
            hideLoading();
        }
    };

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webview);

        //打开web页面
        mWebView.setVisibility(View.VISIBLE);
        //设置可js操作
        mWebView.getSettings().setJavaScriptEnabled(true);
        //滚动条覆盖在内容内侧
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //设置监听器
        mWebView.setWebViewClient(webViewClient);
        //加载网页
        if (TextUtils.equals(pageType, "prime")) {
            mWebView.loadUrl("file:///android_asset/prime_detail.html");
        } else {
            mWebView.loadUrl("file:///android_asset/privacy.html");
        }
    }

    private void showLoading() {
        // The dialog is built once and reused on later page starts; any exception from show is
        // ignored so a failed spinner never interrupts loading.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("loading…");
            progressDialog.setCancelable(true);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            // 忽略显示异常
        }
    }

    private void hideLoading() {
        // Does nothing when no dialog was created yet or it is already hidden, so both the error
        // and finish callbacks can call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity with the exit animation rather than stepping back
        // through WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that failed before the WebView was assigned.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

}
