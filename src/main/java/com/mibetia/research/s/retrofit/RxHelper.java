package com.mibetia.research.s.retrofit;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on the IO scheduler, delivers its answer on the main thread, and ends it with the
 * screen's lifecycle.
 */
public class RxHelper {

    public static <T> ObservableTransformer<T, T> observableIO2Main(final RxAppCompatActivity context) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(context.<T>bindToLifecycle());
    }

    public static <T> ObservableTransformer<T, T> observableIO2Main(final RxFragment fragment) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.<T>bindToLifecycle());
    }
}
