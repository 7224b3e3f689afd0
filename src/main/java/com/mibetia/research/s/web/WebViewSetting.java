package com.mibetia.research.s.web;

import android.content.Context;

import com.mibetia.research.s.bean.webview.JsCallObj;
import com.mibetia.research.s.util.StringUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

/**
 * Sets up the app's X5 web pages and reads or clears the app's cache, where the pages keep theirs.
 */
public class WebViewSetting {

    /**
     * JavaScript and DOM storage on, links opened in the same view, and the JsCallObj bridge
     * added as JsCallObj.JS_OBJ_NAME.
     */
    public static JsCallObj setUp(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        JsCallObj jsCallObj = new JsCallObj(webView);
        webView.addJavascriptInterface(jsCallObj, JsCallObj.JS_OBJ_NAME);
        return jsCallObj;
    }

    public static String getCacheSize(Context context) {
        return StringUtils.getPrintSize(sizeOf(context.getCacheDir()));
    }

    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
