/*
 * Converts a Throwable from a request stream into a short Chinese message for the user. It checks
 * in order for no network, timeout, HTTP error and parse error. HTTP errors of both the retrofit2
 * and the jakewharton adapter type go through matching convertStatusCode overloads. On a 401 those
 * overloads also clear the access token and open LoginActivity, then choose a message by status
 * range.
 */
package com.mibetia.research.s.retrofit;

import android.content.Intent;

import com.mibetia.research.s.activity.LoginActivity;
import com.mibetia.research.s.base.App;
import com.mibetia.research.s.util.Prefs;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 错误拦截
 */
public class RxExceptionUtil {
    public static String exceptionHandler(Throwable e) {
        String message;
        // The instanceof tests run in sequence and the first match wins; any other type, including
        // a null Throwable, falls through to the unknown-error message.
        if (e instanceof UnknownHostException) {
            //网络异常
            message = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            //请求超时
            message = "请求网络超时";
        } else if (e instanceof HttpException) {
            //http错误
            message = convertStatusCode((HttpException) e);
        }else if (e instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException) {
            //http错误
            message = convertStatusCode((com.jakewharton.retrofit2.adapter.rxjava2.HttpException) e);
        } else if (e instanceof ParseException || e instanceof JSONException) {
            //解析错误
            message = "数据解析错误";
        } else {
            message = "未知错误";
        }
        return message;
    }


    /**
     * 转换http错误信息
     *
     * @param httpException Http异常
     * @return String
     */
    private static String convertStatusCode(HttpException httpException) {
        // On 401 the stored token is set to null before login is shown, so later requests go out
        // without an Authorization header. FLAG_ACTIVITY_NEW_TASK is set because Android requires
        // it when an activity is started from a non-Activity context. gotoLoginActivity is then
        // also called on App.
        if(httpException.code() == 401) {
            Prefs.getPrefs().setAccessToken(null);
            Intent intent = new Intent(App.getCtx(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getCtx().startActivity(intent);
            App.getCtx().gotoLoginActivity();
        }
        String msg;
        // Codes map by range: 5xx, then 4xx, then 3xx. A 401 therefore also returns the 4xx
        // message after the login redirect. Anything else, such as 200 or 600, returns the
        // exception's own message.
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = httpException.message();
        }
        return msg;
    }
    /**
     * 转换http错误信息
     *
     * @param httpException Http异常
     * @return String
     */
    private static String convertStatusCode(com.jakewharton.retrofit2.adapter.rxjava2.HttpException httpException) {
        // Same token clearing, login redirect and range mapping as the retrofit2 overload above,
        // for the adapter's own exception type.
        if(httpException.code() == 401) {
            Prefs.getPrefs().setAccessToken(null);
            Intent intent = new Intent(App.getCtx(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getCtx().startActivity(intent);
            App.getCtx().gotoLoginActivity();
        }
        String msg;
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = httpException.message();
        }
        return msg;
    }
}
