/*
 * Receives a LogoutcallBack that holds the username.
 */
package com.valnonor.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack callBack);
}
