/*
 * Two text fields, a and b, with getters only and no setters.
 */
package com.valnonor.sdk.domain;

public class ABCResult {
    private String a;
    private String b;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
