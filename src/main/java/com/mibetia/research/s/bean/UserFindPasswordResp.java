package com.mibetia.research.s.bean;

/**
 * Answer to POST /user/password/find/update: code 200 when the new password was set.
 */
public class UserFindPasswordResp {

    public static class ResultBean {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
