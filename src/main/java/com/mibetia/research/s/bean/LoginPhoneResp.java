package com.mibetia.research.s.bean;

/**
 * Answer to POST /register/phone/user: the account that the phone and SMS code log in to.
 */
public class LoginPhoneResp {

    public static class ResultBean {
        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
