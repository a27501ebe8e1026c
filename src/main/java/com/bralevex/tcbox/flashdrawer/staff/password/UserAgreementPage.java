/*
 * Shows the user agreement by loading an HTML file bundled with the app into a WebView. initView
 * casts the generic binding to the agreement binding. bindViews then configures the WebView
 * settings, loads the page and sets up the toolbar. UserAgreementExtras has no members.
 */
package com.bralevex.tcbox.flashdrawer.staff.password;

import android.databinding.ViewDataBinding;
import android.webkit.WebView;

import com.bralevex.tcbox.flashdrawer.R;
import com.bralevex.tcbox.flashdrawer.databinding.PageAgreementBinding;
import com.bralevex.tcbox.ui.base.ViewPage;

/** 显示协议页面. */
public class UserAgreementPage extends ViewPage {
    private WebView webView;

    @Override
    protected void initView(ViewDataBinding viewDataBinding) {
        bindViews((PageAgreementBinding) viewDataBinding);
    }

    @Override
    protected int getPageLayoutId() {
        return R.layout.page_agreenment;
    }

    protected void bindViews(PageAgreementBinding binding) {
        webView = binding.webview;
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // The android_asset path resolves inside the app package, so the file must ship under the
        // app's assets.
        webView.loadUrl("file:///android_asset/bwzhxy.html");

        // Unlike ChangePasswordPage, this passes the toolbar binding itself rather than the root
        // view.
        setToolbar(binding.toolbar, R.id.toolbar, true);
    }

    public class UserAgreementExtras {
    }
}
