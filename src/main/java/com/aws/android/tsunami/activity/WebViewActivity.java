/*
 * Shows a web page whose address arrives in the launching intent's "url" extra, inside a WebView
 * paired with a two-child ViewSwitcher. onCreate, and again onNewIntent, runs init to look up the
 * views and install the WebView clients, then runs load to start the page. Child 0 of the switcher
 * is shown while a page loads, and child 1 once it finishes or when there is no address. Clicked
 * links load in place only while the activity is between onStart and onStop, and stopping the
 * activity finishes it.
 */
package com.aws.android.tsunami.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.log.LogImpl;

public class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebViewActivity";
    protected WebView webView;
    protected ViewSwitcher viewSwitcher;
    protected Context context;
    /**
     * True between onStart and onStop; the WebViewClient reads it to decide whether a clicked link
     * is loaded.
     */
    protected boolean isVisible;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 17, 60, 98)));
        }
        context = this;
        // init must run before load, since load uses the webView and viewSwitcher fields that init
        // assigns.
        init();
        load(getIntent());
    }

    protected void init() {

        webView = (WebView) findViewById(R.id.webView);
        viewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher_web_view_activity);


        WebSettings settings = webView.getSettings();


        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setBuiltInZoomControls(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps navigation inside this WebView; while the activity is not
                // visible the clicked URL is simply dropped.
                if(isVisible)
                    webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Fires for each finished page, including links loaded in place, and moves the
                // switcher from child 0 to child 1.
                viewSwitcher.setDisplayedChild(1);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    protected void load(Intent intent){
        String url = intent.getStringExtra("url");
        // A missing or empty extra loads nothing and shows child 1 straight away.
        if(!TextUtils.isEmpty(url)) {
            LogImpl.getLog().debug(TAG + "load webView url:" + url);
            viewSwitcher.setDisplayedChild(0);
            webView.loadUrl(url);
        }else{
            viewSwitcher.setDisplayedChild(1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeating init finds the views again and installs fresh clients before the new URL is
        // loaded.
        init();
        load(intent);
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        // Leaving the foreground ends the activity, so it is removed rather than kept for a later
        // return.
        finish();
    }

}
