package com.obnevio.profile.bean;

/**
 * Result of a profile or sharing command: the service's code and message, and the HTTP status the
 * presenter stamps on it (read from the service's JSON with Gson).
 */
public class ProfileBaseBean {

    private int code;
    private String msg;
    private int httpCode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
