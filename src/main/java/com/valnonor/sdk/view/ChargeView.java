/*
 * Keeps one static, mutable charge flag that any SDK code can read.
 */
package com.valnonor.sdk.view;

public class ChargeView {
    public static boolean ischarge;
}
