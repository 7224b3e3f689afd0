/*
 * The url travels in the fragment's arguments, set by newInstance, so it survives the fragment
 * being recreated; onCreateView builds the WebView and keeps the bridge that WebViewSetting.setUp
 * returns. The fragment registers with RxBus in onCreate and unregisters in onDestroy, so refresh
 * events reach it only between those calls.
 */
package com.mibetia.research.s.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mibetia.research.s.base.BaseFragment;
import com.mibetia.research.s.bean.event.Constants;
import com.mibetia.research.s.bean.event.ForumRefreshEvent;
import com.mibetia.research.s.bean.webview.JsCallObj;
import com.tencent.smtt.sdk.WebView;

/**
 * A web page inside a tab: loads its url in an X5 WebView with the JsCallObj bridge, and reloads
 * it on each ForumRefreshEvent.
 */
public class WebChildFragment extends BaseFragment {
    /**
     * Null until the view is created, which is why the refresh handler checks it.
     */
    private JsCallObj jsCallObj;

    public static WebChildFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_URL", url);
        WebChildFragment fragment = new WebChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the view exists, so an event can arrive while jsCallObj
        // is still null.
        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        jsCallObj = WebViewSetting.setUp(webView);
        webView.loadUrl(getArguments().getString("KEY_URL"));
        return webView;
    }

    @Subscribe(tags = {@Tag(Constants.forumRefreshEvent)}, thread = EventThread.MAIN_THREAD)
    public void onForumRefreshEvent(ForumRefreshEvent event) {
        if (jsCallObj != null) {
            // The fragment keeps no field for the WebView, so the reload goes through the bridge.
            jsCallObj.locationReload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }
}
