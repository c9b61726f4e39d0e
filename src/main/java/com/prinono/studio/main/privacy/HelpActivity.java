/*
 * Shows one of two bundled HTML pages in a WebView, chosen by the integer extra
 * "switch_webview_select": 205 loads the privacy page and 206 the terms page, and each also sets
 * the title. onCreate inflates the layout, configures the WebView and loads the page, and it
 * finishes the activity if any of that throws. The shared WebViewClient shows and hides a spinner
 * dialog and retries a failed load once from cache. onDestroy detaches and destroys the WebView.
 */
package com.prinono.studio.main.privacy;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends AppCompatActivity {
    WebView webView = null;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.help_view);
            initWebView();


            // The default of 201 matches no case, so a missing extra yields a null url.
            String url = getUrlForType(getIntent().getIntExtra("switch_webview_select", 201));

            webView.loadUrl(url);
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Sets the title as a side effect; any type other than 205 or 206 leaves the title alone and
     * returns null.
     */
    private String getUrlForType(int type) {
        String url = null;
        switch (type) {
            case 205:
                setTitle(R.string.privacy_policy_text);
                url = "file:///android_asset/privacy.html";
                break;
            case 206:
                setTitle(R.string.teams_service_text);
                url = "file:///android_asset/prime_terms.html";
                break;
        }
        return url;
    }


    private void initWebView() {
        webView = (WebView) this.findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only the first error under the default cache mode retries: the mode becomes
            // cache-first before the reload, so a later error skips this branch and only hides the
            // spinner.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
            hideLoading();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The spinner appears only while the cache mode is still default, so the cache-first
            // retry loads without it.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                showLoading();
            }
        }
    };

    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("loading…");
            progressDialog.setCancelable(true);
        }
        // Errors from show are ignored, so the page can still load without a spinner.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returns true so the default back handling does not also run after the custom exit
        // animation.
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
        try {
            if (null != webView) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception exception) {
        }
    }
}
