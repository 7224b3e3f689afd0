package com.mibetia.research.s.retrofit;

import android.content.Context;

/**
 * The observer the screens build for a request: BaseDataObserver's unwrapping, made with the
 * screen's Context.
 */
public abstract class RequestDataObserver<T> extends BaseDataObserver<T> {
    protected Context context;

    public RequestDataObserver(Context context) {
        this.context = context;
    }
}
