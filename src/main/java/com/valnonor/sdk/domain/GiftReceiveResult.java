/*
 * Three text fields, a, b and c, read through getters; none of them has a setter.
 */
package com.valnonor.sdk.domain;

public class GiftReceiveResult {
    private String a;
    private String b;
    private String c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
