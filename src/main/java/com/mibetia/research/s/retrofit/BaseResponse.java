package com.mibetia.research.s.retrofit;

/**
 * The same envelope as BaseDataResponse, under the name RequestUrl gives the evaluation server's
 * calls and the token call; RequestObserver unwraps it.
 */
public class BaseResponse<T> extends BaseDataResponse<T> {
}
