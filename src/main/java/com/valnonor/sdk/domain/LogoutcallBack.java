/*
 * Carries the username given to OnLogoutListener.logoutSuccess.
 */
package com.valnonor.sdk.domain;

public class LogoutcallBack {
    public String username;
}
