/*
 * Passed to OnPaymentListener.paymentSuccess with a message and an amount.
 */
package com.valnonor.sdk.domain;

public class PaymentCallbackInfo {
    public String msg;
    public double money;
}
