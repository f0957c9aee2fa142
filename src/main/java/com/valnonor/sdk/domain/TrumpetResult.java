/*
 * Holds a status code and message that can only be read. DataBean pairs a sub-account's nickname
 * with its username, and only the username can be changed after the object is filled.
 */
package com.valnonor.sdk.domain;

/** The trumpet (sub-account) status in ResultCode.datas; the list itself is ResultCode.mdatas. */
public class TrumpetResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean {
        private String nickname;
        private String username;

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
