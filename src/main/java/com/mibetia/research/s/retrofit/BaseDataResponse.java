package com.mibetia.research.s.retrofit;

/**
 * The servers' answer envelope, e.g. {"success":true,"message":"","result":{...}}. BaseDataObserver
 * hands result to onSuccess when success is true, and message to onFailure otherwise.
 */
public class BaseDataResponse<T> {
    private boolean success;
    private String message;
    private T result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
