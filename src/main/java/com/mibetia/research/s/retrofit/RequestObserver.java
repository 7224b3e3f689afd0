package com.mibetia.research.s.retrofit;

import android.content.Context;

/**
 * Observer for the calls that answer a BaseResponse; BaseResponse extends BaseDataResponse, so the
 * unwrapping and error handling are BaseDataObserver's.
 */
public abstract class RequestObserver<T> extends RequestDataObserver<T> {

    public RequestObserver(Context context) {
        super(context);
    }
}
