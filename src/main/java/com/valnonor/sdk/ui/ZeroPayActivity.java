/*
 * Runs one payment request without user input. onCreate fills fields from the launching Intent,
 * and pay() picks a charge channel from the integer "id" extra. Each channel method starts an
 * AsyncTask whose background step calls a GetDataImpl charge method with those fields plus account
 * data from ValnonorSDKAppService. Back on the main thread, onPostExecute reports through
 * ChargeActivity.paymentListener, sets a channel-specific result code and finishes. Within each
 * channel that code is the same for success and failure, so callers learn the outcome only from
 * the listener.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SaveUserInfoManager;
import com.valnonor.sdk.view.ChargeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class ZeroPayActivity extends Activity {

    private String serverid;
    private String roleid;
    /**
     * cost_price starts as the "money" extra and is the amount reported in every callback; payttb
     * replaces it with ten times that extra.
     */
    protected double cost_price;
    protected double paymoney;
    private double charge_money;
    /**
     * Multiplier applied to cost_price, where 1 means no discount; pay() replaces it with the
     * "discount" extra (default 1.00), and payDJQ gets 1 when sb is "0".
     */
    private double discount = 1;
    /**
     * pay() replaces this with the "cid" extra, which is null when the Intent lacks it, so the "0"
     * default holds only until pay() runs.
     */
    protected String cid = "0";

    private String productname;
    private String productdesc;
    private String attach;
    private String fcallbackurl;
    /**
     * Order number made by getOutTradeNo; it is set for the zfb, wx and chargeJZ channels but not
     * for the ptb or djq ones.
     */
    private String orderid;
    private JSONObject payDate;
    private int flb;
    /**
     * Channel selector read from the "id" extra with default 0, which matches no branch in pay().
     */
    private int chargeid;
    private String sb;
    /**
     * Channel tag "zfb" or "wx" passed to chargeJZ; only the id 15 and 16 branches set it.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name, and pay() then runs straight away, so the activity has
        // no step that waits for input.
        setContentView(MResource.getIdByName(this, "layout", "activity_zero_pay"));
        pay();
    }

    public void pay() {

        Intent intent = getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        cost_price = intent.getDoubleExtra("money", 0.0);
        discount = intent.getDoubleExtra("discount", 1.00);
        paymoney = intent.getDoubleExtra("paymoney", 1.00);
        charge_money = cost_price * discount;
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        charge_money = Double.valueOf(df.format(charge_money));
        cid = intent.getStringExtra("cid");
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        chargeid = intent.getIntExtra("id", 0);
        sb = intent.getStringExtra("sb");
        flb = intent.getIntExtra("flb", 0);
        Log.i("aaa", "" + intent.getIntExtra("id", -1));
        // Dispatches on the id: 3 or 36 run payAli, 1 runs payttb, 22 or 35 run paywx, 2 runs
        // payDJQ, and 15 and 16 run payhaibeifu with type "zfb" and "wx". The ids are distinct, so
        // at most one branch runs. Any other id, including both missing-extra defaults (0 and -1),
        // starts no request and leaves the activity open.
        if (chargeid == 3 || chargeid == 36) {
            payAli();
        }
        if (intent.getIntExtra("id", -1) == 1) {
            payttb();
        }
        if (chargeid == 22 || chargeid == 35) {
            paywx();
        }
        if (intent.getIntExtra("id", -1) == 2) {
            // With sb equal to "0", the voucher charge is sent with discount 1 instead of the
            // value from the extra.
            if (sb.equals("0")) {
                discount = 1;
            }
            payDJQ();
        }
        if (intent.getIntExtra("id", -1) == 15) {
            // type must be set before payhaibeifu, because its background task reads the field.
            type = "zfb";
            payhaibeifu();
        }
        if (intent.getIntExtra("id", -1) == 16) {
            type = "wx";
            payhaibeifu();
        }
    }
    public void payhaibeifu() {
        // The order number is made on the main thread before the task starts, and the same value
        // is passed to chargeJZ.
        orderid = getOutTradeNo();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // Any exception from the request is printed and turned into a null result, which
                // onPostExecute treats as a failure.
                try {
                    // The device id sent is the stored "imei" value, or
                    // ValnonorSDKAppService.dm.imeil when the stored value is empty. Every channel
                    // uses the same fallback.
                    return GetDataImpl.getInstance(ZeroPayActivity.this).chargeJZ(chargeid, sb, type, paymoney, ValnonorSDKAppService.userinfo.username, ValnonorSDKAppService.userinfo.trumpetusername, roleid,
                            serverid, discount, cost_price, ValnonorSDKAppService.gameid, orderid,
                            SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei").equals("") ? ValnonorSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei"), ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid, ValnonorSDKAppService.userinfo.username, productdesc, fcallbackurl, attach,cid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(ResultCode result) {

                super.onPostExecute(result);
                // Success here means code 11. A null result shows a fixed local-server error toast
                // and any other failure shows the server's msg, while the listener gets a generic
                // failure text either way; result code 15 is set on both paths.
                if (result != null && result.code == 11) {
                    Logger.msg("本地服务器返回数据：：：：："+ result.msg);
                    PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                    callbackInfo.money = cost_price;
                    callbackInfo.msg = "支付成功";
                    ChargeActivity.paymentListener.paymentSuccess(callbackInfo);
                    setResult(15);
                    finish();
                } else {
                    String msg;
                    if (result == null) {
                        msg = "本地服务器错误,生成预支付订单失败";
                    } else {
                        msg = result.msg;
                    }
                    Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                    errorMsg.msg = "支付失败";
                    errorMsg.money = cost_price;
                    ChargeActivity.paymentListener.paymentError(errorMsg);
                    setResult(15);
                    finish();
                }

            }

        }.execute();
    }
    public void payDJQ() {
        // This method shows no dialog, yet onPostExecute still calls dismissDialog inside a try,
        // so an exception there is printed and the reporting still goes ahead.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return GetDataImpl.getInstance(ZeroPayActivity.this).chargeDZQ(flb, discount, sb, cid, "djq", paymoney,
                        SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei").equals("") ? ValnonorSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei"),
                        ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid, ValnonorSDKAppService.userinfo.username, ValnonorSDKAppService.userinfo.trumpetusername, roleid,
                        serverid, ValnonorSDKAppService.gameid, productname, productdesc, attach, fcallbackurl, cost_price);
            }

            @Override
            protected void onPostExecute(ResultCode result) {

                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code 1 means success for the voucher and platform-coin channels, unlike the 11
                // the others use. ChargeView.ischarge is set true on success and false on failure.
                if (result != null && result.code == 1) {
                    //充值成功
                    ChargeView.ischarge = true;
                    PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                    callbackInfo.money = cost_price;
                    callbackInfo.msg = "代金券充值成功";
                    ChargeActivity.paymentListener.paymentSuccess(callbackInfo);
                    setResult(11);
                    finish();
                } else {

                    // Only code -34 shows the server message as a toast; every failure passes the
                    // server's code and msg on to the listener.
                    if (result.code == -34) {
                        Toast.makeText(ZeroPayActivity.this, result.msg, Toast.LENGTH_SHORT).show();

                    }
                    ChargeView.ischarge = false;
                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                    errorMsg.code = result.code;
                    errorMsg.msg = result.msg;
                    errorMsg.money = cost_price;
                    ChargeActivity.paymentListener.paymentError(errorMsg);
                    setResult(11);
                    finish();
                }
                super.onPostExecute(result);
                finish();
            }

        }.execute();
    }
    public void payttb() {
        Intent intent = getIntent();
        // cost_price is recomputed as ten times the "money" extra, so a money of 6.0 is sent to
        // chargeTTB and reported to the listener as 60.0, while paymoney and discount stay as
        // pay() read them.
        cost_price = intent.getDoubleExtra("money", 0.0) * 10;
        // The progress dialog is shown on the main thread before the task starts and is dismissed
        // first thing in onPostExecute.
        DialogUtil.showDialog(this, "正在充值中...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                return GetDataImpl.getInstance(ZeroPayActivity.this).chargeTTB(flb, sb, "ptb", paymoney, discount, cost_price,
                        SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei").equals("") ? ValnonorSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei"),
                        ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid, ValnonorSDKAppService.userinfo.username, ValnonorSDKAppService.userinfo.trumpetusername, roleid,
                        serverid, ValnonorSDKAppService.gameid, productname, productdesc, attach, fcallbackurl, cid);
            }

            @Override
            protected void onPostExecute(ResultCode result) {

                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Handles the result the same way payDJQ does, and result code 11 is shared by
                // both channels, so the caller cannot tell them apart by it.
                if (result != null && result.code == 1) {
                    //充值成功
                    ChargeView.ischarge = true;
                    PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                    callbackInfo.money = cost_price;
                    callbackInfo.msg = "平台币充值成功";
                    ChargeActivity.paymentListener.paymentSuccess(callbackInfo);
                    setResult(11);
                    finish();
                } else {

                    if (result.code == -34) {
                        Toast.makeText(ZeroPayActivity.this, result.msg, Toast.LENGTH_SHORT).show();

                    }
                    ChargeView.ischarge = false;
                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                    errorMsg.code = result.code;
                    errorMsg.msg = result.msg;
                    errorMsg.money = cost_price;
                    ChargeActivity.paymentListener.paymentError(errorMsg);
                    setResult(11);
                    finish();
                }
            }

        }.execute();
    }
    public void paywx() {
        orderid = getOutTradeNo();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                try {
                    // chargeid is sent as text, so ids 22 and 35 reach chargeWXH5 as "22" and
                    // "35".
                    return GetDataImpl.getInstance(ZeroPayActivity.this).chargeWXH5(sb, chargeid + "",
                            "wx", paymoney, cid, ValnonorSDKAppService.userinfo.username, ValnonorSDKAppService.userinfo.trumpetusername, roleid,
                            serverid, discount, cost_price, ValnonorSDKAppService.gameid, orderid,
                            SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei").equals("") ? ValnonorSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei"),
                            ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid, ValnonorSDKAppService.userinfo.username, productdesc, fcallbackurl, attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(ResultCode result) {

                super.onPostExecute(result);
                // Success is tested on the string field Msg equal to "11", not on the int code
                // used elsewhere. The toast and null-result text match payhaibeifu, and result
                // code 22 is set on both paths.
                if (result != null && result.Msg.equals("11")) {
                    Logger.msg("本地服务器返回数据：：：：："+ result.msg);
                    PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                    callbackInfo.money = cost_price;
                    callbackInfo.msg = "支付成功";
                    ChargeActivity.paymentListener.paymentSuccess(callbackInfo);
                    setResult(22);
                    finish();
                } else {
                    String msg;
                    if (result == null) {
                        msg = "本地服务器错误,生成预支付订单失败";
                    } else {
                        msg = result.msg;
                    }
                    Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                    errorMsg.msg = "支付失败";
                    errorMsg.money = cost_price;
                    ChargeActivity.paymentListener.paymentError(errorMsg);
                    setResult(22);
                    finish();
                }

            }

        }.execute();
    }
    public void payAli() {
        // The dialog is shown before the task starts and dismissed in onPostExecute, with the
        // dismiss wrapped in a try.
        DialogUtil.showDialog(this, "正在努力的加载...");
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // Here the order number is made inside doInBackground on the worker thread, unlike
                // paywx and payhaibeifu, which make it before the task starts.
                orderid = getOutTradeNo();
                try {
                    return GetDataImpl.getInstance(ZeroPayActivity.this).alipay2server(sb, chargeid + "",
                            "zfb", paymoney, cid, ValnonorSDKAppService.userinfo.username, ValnonorSDKAppService.userinfo.trumpetusername, roleid,
                            serverid, discount, cost_price, ValnonorSDKAppService.gameid, orderid,
                            SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei").equals("") ? ValnonorSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(ZeroPayActivity.this).get("imei"),
                            ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid, productname, productdesc, fcallbackurl, attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Code 11 means success, and among the zfb and wx paths only this one also updates
                // ChargeView.ischarge. A null result gets a generic server-error toast rather than
                // the local-server one, and result code 3 is set on both paths.
                if (result != null && result.code == 11) {
                    //充值成功
                    ChargeView.ischarge = true;
                    PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                    callbackInfo.money = cost_price;
                    callbackInfo.msg = "支付成功";
                    ChargeActivity.paymentListener.paymentSuccess(callbackInfo);
                    setResult(3);
                    finish();
                } else {
                    String msg;
                    if (result == null) {
                        msg = "服务端异常请稍后重试！";
                    } else {
                        msg = result.msg;
                    }
                    Toast.makeText(ZeroPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    ChargeView.ischarge = false;
                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                    errorMsg.msg = "支付失败";
                    errorMsg.money = cost_price;
                    ChargeActivity.paymentListener.paymentError(errorMsg);
                    setResult(3);
                    finish();
                }
            }

        }.execute();
    }

    /**
     * Builds an order number from the current time in milliseconds followed by a four-digit random
     * suffix; two calls in the same millisecond differ only in that suffix.
     */
    private String getOutTradeNo() {
        //生成4位随机数
        Random random = new Random();
        // nextInt(9999) gives 0 to 9998; taking that modulo 9000 and adding 1000 yields 1000 to
        // 9999, so the suffix always has four digits. For example 9500 % 9000 = 500, giving 1500.
        // Suffixes 1000 to 1998 come up twice as often, because both r and r + 9000 map to them.
        int rd = (random.nextInt(9999) % 9000) + 1000;
        // The leading empty string makes + join the long and the int as text instead of adding
        // them.
        return "" + System.currentTimeMillis() + rd;
    }
}
