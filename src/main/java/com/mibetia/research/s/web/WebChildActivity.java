package com.mibetia.research.s.web;

import android.os.Bundle;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mibetia.research.s.base.BaseActivity;
import com.mibetia.research.s.bean.event.CloseEvent;
import com.mibetia.research.s.bean.event.Constants;
import com.tencent.smtt.sdk.WebView;

/**
 * A full-screen web page of the platform: loads the KEY_URL extra in an X5 WebView with the
 * JsCallObj bridge, and closes when a page asks through JsCallObj.closeWebActivity.
 */
public class WebChildActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebViewSetting.setUp(webView);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("KEY_URL"));
        RxBus.get().register(this);
    }

    /**
     * RxBus only finds the subscribers a class declares itself, so a subclass declares it again.
     */
    @Subscribe(tags = {@Tag(Constants.closeEvent)}, thread = EventThread.MAIN_THREAD)
    public void onCloseEvent(CloseEvent event) {
        if (event.getClose()) {
            finish();
        }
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
    protected void onDestroy() {
        RxBus.get().unregister(this);
        webView.destroy();
        super.onDestroy();
    }
}
