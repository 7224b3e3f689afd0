/*
 * Wraps every request sent through the client with logging, bearer-token attachment and cookie
 * capture. If the access token stored in Prefs is non-empty, it is sent as an Authorization
 * header. The name=value parts of any Set-Cookie headers are saved back to Prefs. The response
 * body is read fully for the log and then rebuilt from that string, so later stages still get a
 * readable body.
 */
package com.mibetia.research.s.retrofit;

import android.util.Log;

import com.mibetia.research.s.util.Prefs;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogInterceptor implements Interceptor {
    private String TAG = "okhttp";//Log输出

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "request:" + request.toString());
        long t1 = System.nanoTime();
        Prefs prefs = Prefs.getPrefs();
        String token = prefs.getAccessToken();
        Response response;
        // The token from Prefs must be non-null, since isEmpty is called on it; an empty string
        // sends the request without the header.
        if(token.isEmpty()) {
            response = chain.proceed(chain.request().newBuilder().build());
        }
        else {
            response = chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "bearer " + token)
                    .build());
        }
        //保存服务端返回的cookie信息
        List<String> cookieList = response.headers("Set-Cookie");
        if(cookieList.size() > 0) {
            int i = 0;
            String cookie = "";
            // The name=value part of each Set-Cookie value is joined with "; ", e.g. "a=1; Path=/"
            // and "b=2" become "a=1; b=2", and the result replaces the stored cookie.
            while(i < cookieList.size()) {
                cookie += (i > 0 ? "; " : "") + cookieList.get(i).split(";")[0];
                i++;
            }
            // Only responses that carry at least one Set-Cookie header overwrite the saved cookie;
            // responses without one leave it as it was.
            prefs.saveUserCookieId(cookie);
        }
        // t2 is taken after the cookie write, so the logged time includes that Prefs call as well
        // as the network round trip.
        long t2 = System.nanoTime();

        // cookie values are kept out of the log
        Log.d(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d,
                response.headers().newBuilder().removeAll("Set-Cookie").build()));
        MediaType mediaType = response.body().contentType();
        // string() consumes the one-shot body stream, which is why a new ResponseBody with the
        // same media type is built below.
        String content = response.body().string();
        Log.d(TAG, "response body:" + content);
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build();
    }
}
