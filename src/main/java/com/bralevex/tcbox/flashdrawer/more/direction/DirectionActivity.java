/*
 * Shows a bundled HTML help page in a WebView under a toolbar with an up arrow and no title, and
 * copies each loaded page's title into a text view. onCreate sets up the toolbar and then calls
 * initViews, which binds both views; that has to happen before onKeyDown or onOptionsItemSelected
 * touch the WebView field. Back and up presses step through the WebView's page history.
 */
package com.bralevex.tcbox.flashdrawer.more.direction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bralevex.tcbox.flashdrawer.R;

public class DirectionActivity extends AppCompatActivity {
    private WebView webView;
    private TextView directionText;
    private Toolbar toolbar;

    // Android back键回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with page history goes back one page instead of leaving; with no history,
        // the default key handling takes over.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0); //去掉阴影

        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_help);
        directionText = (TextView) findViewById(R.id.tv_direction);

        //加载html页面到WebView
        webView.loadUrl("file:///android_asset/index.html");
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, so the label follows links and back steps as
                // well as the first page.
                directionText.setText(view.getTitle());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the activity; true is returned for every item id, so any other item
        // is also reported as handled.
        if (id == android.R.id.home) {
            if(webView.canGoBack()){
                webView.goBack();
            }
            finish();
        }
        return true;
    }
}
