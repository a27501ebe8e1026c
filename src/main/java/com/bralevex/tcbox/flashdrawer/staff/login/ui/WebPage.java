/*
 * Shows a URL in a WebView with JavaScript enabled and lets web content pick images for upload.
 * setWebData must be called before the view is built, because setupView reads webData's URL and
 * title only once. When the content asks for a file, the chrome client stores the WebView's
 * callback and launches an image chooser with request code 10000. onActivityResult then delivers
 * the chosen URIs to whichever callback is waiting and clears it. The back key steps back through
 * WebView history before it leaves the page.
 */
package com.bralevex.tcbox.flashdrawer.staff.login.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.PageUserWebBinding;
import com.bralevex.tcbox.ui.base.ViewPage;

/**
 * Web 内容显示页面
 */
public class WebPage extends ViewPage implements View.OnKeyListener {

    private static final String TAG = "j";

    /**
     * Starts as an empty WebData whose URL and title are null until setWebData replaces it.
     */
    private WebData webData = new WebData();

    /**
     * Single-URI callback, set by the openFileChooser overloads.
     */
    private ValueCallback<Uri> fileCallback;

    /**
     * Multi-URI callback, set by onShowFileChooser and checked before fileCallback when a result
     * comes back.
     */
    private ValueCallback<Uri[]> filePathCallback;


    @Override
    protected void initView(ViewDataBinding binding) {
        setupView((PageUserWebBinding) binding);
    }

    public WebData getWebData() {
        return webData;
    }

    public void setWebData(WebData webData) {
        this.webData = webData;
    }

    public static WebPage newInstance() {
        return new WebPage();
    }

    public WebPage() {
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_user_web;
    }

    protected void setupView(PageUserWebBinding binding) {
        setToolbar(binding.getRoot(), R.id.toolbar, true);

        WebView webView = binding.webView;
        // File and content access stay on, while file URLs are denied access to other file URLs
        // and to other origins.
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebPageClient());
        webView.setWebChromeClient(new WebChromeHandler());
        ((PageUserWebBinding) mViewBinding).webView.loadUrl(webData.getUrl());
        ((PageUserWebBinding) mViewBinding).tvTitle.setText(webData.getTitle());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back first steps through page history; for example, after following two links it returns
        // to the previous page, and only with no history left does backPage leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView webView = ((PageUserWebBinding) mViewBinding).webView;
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return backPage(null, null);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button leaves the page directly, without stepping back through WebView
        // history.
        if (item.getItemId() == android.R.id.home) {
            return backPage(null, null);
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchFileChooser() {
        // Asks for any openable image content through a system chooser.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(
                intent, "选择图片"), 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results that belong to other requests.
        if (requestCode != 10000) {
            return;
        }

        // Nothing is delivered when no chooser callback is pending.
        if (fileCallback == null && filePathCallback == null) {
            return;
        }

        Uri result;
        // A cancelled chooser or a missing intent gives null for the single-URI callback.
        if (data == null || resultCode != Activity.RESULT_OK) {
            result = null;
        } else {
            result = data.getData();
        }

        // The multi-URI callback takes priority and reads the intent itself; the single-URI
        // callback gets the result only when no multi-URI callback is pending.
        if (filePathCallback != null) {
            handleChooserResult(requestCode, resultCode, data);
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(result);
            // Cleared after delivery so a later result cannot reach the same callback again.
            fileCallback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 10000 || filePathCallback == null) {
            return;
        }

        // Stays null for a cancelled chooser or a missing intent, and the callback then receives
        // null.
        Uri[] results = null;
        // a single data URI takes precedence over the clip data items
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            // Each clip item adds its URI in order; for example, three items give a three-element
            // array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        filePathCallback.onReceiveValue(results);
        // Cleared after delivery so a later result cannot reach an old callback.
        filePathCallback = null;
    }

    public class WebActions {

    }


    private class WebChromeHandler extends WebChromeClient {


        /**
         * Each openFileChooser overload stores the single-URI callback and opens the image
         * chooser; the accept type and capture arguments are not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            launchFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            fileCallback = uploadMsg;
            launchFileChooser();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            WebPage.this.filePathCallback = filePathCallback;
            launchFileChooser();
            // Returning true tells the WebView that the callback will be answered, which
            // onActivityResult does through handleChooserResult.
            return true;
        }
    }

    private class WebPageClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigated URL itself.
            return false;
        }
    }
}
