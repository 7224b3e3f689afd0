package com.mibetia.research.s.bean;

/**
 * The latest version of the app on the platform (GET /version/getLast).
 */
public class CheckVersionResp {

    public static class ResultBean {
        private int number;
        private String url;
        private String content;
        private boolean force;

        public int getNumber() {
            return number;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public boolean isForce() {
            return force;
        }
    }
}
