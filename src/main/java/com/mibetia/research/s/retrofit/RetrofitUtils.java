/*
 * Lazily builds and caches two RequestUrl service proxies: one for the server URL and one for the
 * evaluation URL, both read from Prefs. Each proxy gets its own OkHttpClient with LogInterceptor,
 * equal timeouts and retry on connection failure, plus RxJava2 call adapting and Gson conversion.
 * Both getters use double-checked locking on the class. The base URL is therefore read only on
 * first use, and a later change in Prefs does not reach an already built proxy.
 */
package com.mibetia.research.s.retrofit;

import com.mibetia.research.s.retrofit.api.RequestUrl;
import com.mibetia.research.s.util.Prefs;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    private static final String TAG = "RetrofitUtils";
    /**
     * Null until the first getter call; this class never resets either field, so the first built
     * proxy is kept for the process.
     */
    private static RequestUrl mRequestUrl = null;
    private static RequestUrl mMoocRequestUrl = null;

    //基础业务
    public static RequestUrl getRequestUrl(){
        if (mRequestUrl == null){
            synchronized (RetrofitUtils.class){
                if (mRequestUrl == null){
                    // Only the caller that still finds the field null while holding the lock
                    // builds the proxy; both getters share the same class lock.
                    mRequestUrl = new RetrofitUtils().getRetrofit();
                }
            }
        }
        return mRequestUrl;
    }
    //后台测评业务
    public static RequestUrl getEvaluationRequestUrl(){
        if (mMoocRequestUrl == null){
            synchronized (RetrofitUtils.class){
                if (mMoocRequestUrl == null){
                    mMoocRequestUrl = new RetrofitUtils().getEvaluationRetrofit();
                }
            }
        }
        return mMoocRequestUrl;
    }


    private RetrofitUtils(){    }

    public RequestUrl getRetrofit(){
        // Each call builds a new client and proxy rather than returning the cached one; with the
        // constructor private, only this class can call it.
        return initRetrofit(initOkHttp()).create(RequestUrl.class);
    }

    private RequestUrl getEvaluationRetrofit(){
        return initEvaluationRetrofit(initOkHttp()).create(RequestUrl.class);
    }

    private Retrofit initRetrofit(OkHttpClient okHttpClient){

        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Prefs.getPrefs().getServerUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit initEvaluationRetrofit(OkHttpClient okHttpClient){

        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Prefs.getPrefs().getEvaluationUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private OkHttpClient initOkHttp(){
        // Read, connect and write timeouts all use RequestUrl.DEFAULT_TIME seconds, which is 10,
        // so a stalled request fails after 10 seconds in any phase.
        return new OkHttpClient().newBuilder()
                .readTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .connectTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .writeTimeout(RequestUrl.DEFAULT_TIME, TimeUnit.SECONDS)
                .addInterceptor(new LogInterceptor())//请求的拦截器
                .retryOnConnectionFailure(true)// 失败重发
                .build();
    }

}
