/*
 * Turns each BaseDataResponse from an RxJava stream into one of two callbacks. A successful
 * response passes its result to onSuccess. An unsuccessful response, or any stream error, goes to
 * onFailure with a message. Subclasses supply only those two methods.
 */
package com.mibetia.research.s.retrofit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseDataObserver<T> implements Observer<BaseDataResponse<T>> {
    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseDataResponse<T> baseResponse) {
        // When isSuccess is false, onFailure receives a null Throwable, so implementations must
        // accept e == null.
        if (baseResponse.isSuccess()) {
            T data = baseResponse.getResult();
            onSuccess(data);
        } else {
            onFailure(null, baseResponse.getMessage());
        }
    }

    @Override
    public void onError(final Throwable e) {
        // The message comes from RxExceptionUtil, which may also redirect to login on a 401.
        String message = RxExceptionUtil.exceptionHandler(e);
        //error message
        onFailure(e, message);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T o);

    public abstract void onFailure(Throwable e, String errorMsg);

}
