/*
 * Holds the one value the token answer carries, access_token, named as its JSON key, with a getter
 * and no setter.
 */
package com.mibetia.research.s.bean;

/**
 * Answer to POST /get-token-phone.
 */
public class GetTokenResp {

    public static class ResultBean {
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
