package com.valnonor.sdk.domain;

public interface SetOnSelectDeduction {
    /** dataBean is null when no coupon is chosen. */
    void getDeduction(DeductionInfoResult.DataBean dataBean);
}
