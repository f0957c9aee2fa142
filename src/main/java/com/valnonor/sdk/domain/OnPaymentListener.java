/*
 * Two outcomes: paymentSuccess with a PaymentCallbackInfo, or paymentError with a PaymentErrorMsg.
 */
package com.valnonor.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo info);

    void paymentError(PaymentErrorMsg msg);
}
