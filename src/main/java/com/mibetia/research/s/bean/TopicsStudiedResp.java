package com.mibetia.research.s.bean;

/**
 * Answer to GET /home/all-course-topic; no screen reads its content yet.
 */
public class TopicsStudiedResp {

    public static class DataBean {
    }
}
