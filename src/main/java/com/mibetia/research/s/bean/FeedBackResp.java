package com.mibetia.research.s.bean;

/**
 * Answer to POST /feedback; the app only needs to know that it succeeded.
 */
public class FeedBackResp {

    public static class ResultBean {
    }
}
