/*
 * Bridge object that lets page scripts in a com.tencent.smtt WebView read the stored user info and
 * access token and trigger native navigation. Every method that touches views or starts activities
 * first moves onto the UI thread through webView.post, because JavascriptInterface calls arrive on
 * a background thread. Closing is not done here. It is broadcast on RxBus as a CloseEvent under
 * Constants.closeEvent, so the hosting screen must subscribe to act on it. locationReload has no
 * JavascriptInterface annotation, so only native code can call it.
 */
package com.mibetia.research.s.bean.webview;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.activity.MainActivity;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.bean.event.CloseEvent;
import com.mibetia.research.s.bean.event.Constants;
import com.mibetia.research.s.util.Prefs;
import com.mibetia.research.s.web.WebChildActivity;
import com.hwangjr.rxbus.RxBus;
import com.tencent.smtt.sdk.WebView;

public class JsCallObj {

    public static final String JS_OBJ_NAME = "ResearchStudent";
    private WebView webView;
    private Prefs prefs = Prefs.getPrefs();

    public JsCallObj(WebView webView) {
        this.webView = webView;
    }

    /**
     * 获取用户信息
     * @return
     */
    @JavascriptInterface
    public String getUserInfo() {
        return prefs.getUserInfo();
    }

    /**
     * 获取AccessToken
     * @return
     */
    @JavascriptInterface
    public String getAccessToken() {
        return prefs.getAccessToken();
    }

    /**
     * 使用js打开新页面
     * @param url
     */
    @JavascriptInterface
    public void jumpWebActivity(String url){
        //新开一页
        webView.post(()-> {
            Intent intent = new Intent(webView.getContext(), WebChildActivity.class);
            intent.putExtra("KEY_URL", url);
            // NEW_TASK lets startActivity work even when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
        });
    }

    /**
     * 使用js关闭当前页面，通过RxBus发送关闭事件
     */
    @JavascriptInterface
    public void closeWebActivity() {
        webView.post(() -> {
            RxBus.get().post(Constants.closeEvent, new CloseEvent(true));
        });

    }

    /**
     * 跳转登录界面
     */
    @JavascriptInterface
    public void jumpLoginActivity() {
        webView.post(() -> {
            Intent intent = new Intent(webView.getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
            // After starting LoginActivity directly, it also hands off to App.gotoLoginActivity,
            // so both steps run on the UI thread in this order.
            App.getCtx().gotoLoginActivity();
        });
    }

    /**
     * 跳转到在学页面
     */
    @JavascriptInterface
    public void goToStudyFragment() {
        webView.post(() -> {
            // Unlike the other jumps, this sets no NEW_TASK flag, so it relies on the view's
            // context being an Activity.
            Intent intent = new Intent(webView.getContext(), MainActivity.class);
            webView.getContext().startActivity(intent);
            // startActivity only queues the launch, so checkedPosition already holds 1 by the time
            // MainActivity starts.
            App.checkedPosition = 1;
        });
    }

    /**
     * 刷新当前页面
     */
    public void locationReload() {
        // This is the only method that checks for a null view. The reload itself runs as page
        // script through a javascript: URL.
        if (webView == null) {
            return;
        }

        webView.post(() -> {
            webView.loadUrl("javascript:window.location.reload();");
        });

    }
}
