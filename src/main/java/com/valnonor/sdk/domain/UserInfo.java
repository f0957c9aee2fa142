/*
 * Current account names; both start as empty strings, not null.
 */
package com.valnonor.sdk.domain;

public class UserInfo {
    public String username = "";
    public String trumpetusername = "";
}
