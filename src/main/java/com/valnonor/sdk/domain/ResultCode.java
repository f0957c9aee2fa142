/*
 * Shared reply shape. ValnonorSDKManager.identify reads code, nrz, frz, lmit and data from it.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class ResultCode {
    public int code;
    public String msg;
    public String Msg;
    public String data;
    public String nrz;
    public String frz;
    public String lmit;
    public TrumpetResult datas;
    public List<TrumpetResult.DataBean> mdatas;
}
