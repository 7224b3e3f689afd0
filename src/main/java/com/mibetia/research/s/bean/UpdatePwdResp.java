package com.mibetia.research.s.bean;

/**
 * Answer to POST /user/password/encrypt/update: code 200 when the password was changed.
 */
public class UpdatePwdResp {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
