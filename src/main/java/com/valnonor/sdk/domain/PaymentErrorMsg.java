/*
 * Passed to paymentError with an int code, a message and an amount.
 */
package com.valnonor.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public double money;
}
