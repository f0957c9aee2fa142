/*
 * Every server call works the same way. A public method packs its arguments with one of the params
 * helpers. post then sends them through postRaw and parses the answer into the result type with
 * the shared Gson, while receiveDjq, PtbAlipay and PtbWxpay take postRaw's raw text instead.
 * postRaw adds username, gameid, appid and agentid from ValnonorSDKAppService only where the
 * caller left them out, and it reads them on each call, so a call made before they are set goes
 * without them. The single instance keeps no per-call state.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.ChargeRecordResult;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.MessageListResult;
import com.valnonor.sdk.domain.MyGiftResult;
import com.valnonor.sdk.domain.PayGiftResult;
import com.valnonor.sdk.domain.PtbPayWay;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ServerResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The SDK's synchronous server calls (callers run them off the main thread). Each posts its JSON
 * parameters in the encrypted form (gzip of Encrypt.encode) and reads a gzip answer; on a network
 * or parse failure it returns null.
 */
public class GetDataImpl {

    /**
     * Created on first use and shared by every caller.
     */
    private static GetDataImpl instance;
    /**
     * A Gson instance is thread-safe, so concurrent background calls can share it.
     */
    private final Gson gson = new Gson();

    /**
     * Synchronized so two threads cannot both create an instance; the context is not used or kept.
     */
    public static synchronized GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // Closing the gzip stream writes its trailer; reading the bytes before close would give an
        // incomplete gzip body.
        gzip.close();
        return bos.toByteArray();
    }

    public static String unzip(InputStream in) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The loop stops when read returns -1 at the end of the stream.
        while ((n = gzip.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        gzip.close();
        // Decoding happens once, after all bytes are collected, so a multi-byte UTF-8 character
        // split across two 4096-byte reads is not broken.
        return new String(bos.toByteArray(), "UTF-8");
    }

    /** Key/value pairs into a parameter map. */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read in pairs. With an odd count the last one is dropped: ("page", "2",
        // "type") gives {page=2}. A repeated key keeps its later value.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // Keys must be Strings; any other key type throws ClassCastException.
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** A JSON text built by the caller into a parameter map. */
    private static Map<String, Object> params(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay org.json values, so nested objects and arrays are carried into the
                // request body.
                map.put(key, object.get(key));
            }
        } catch (Exception e) {
            // On bad JSON the map is left empty and the request is still sent, carrying only the
            // defaults added in postRaw.
            Logger.msg("bad request json " + json);
        }
        return map;
    }

    /** Posts the parameters (plus username/gameid/appid/agentid) and returns the answer text, null on failure. */
    private String postRaw(String url, Map<String, Object> params) {
        // Defaults apply only to missing keys. login passes its own username, so the stored one is
        // not used; getMessageList passes none, so the stored userinfo.username is sent.
        putDefault(params, "username", ValnonorSDKAppService.userinfo.username);
        putDefault(params, "gameid", ValnonorSDKAppService.gameid);
        putDefault(params, "appid", ValnonorSDKAppService.appid);
        putDefault(params, "agentid", ValnonorSDKAppService.agentid);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            // The connection must open within 5 s, and each read must return within 10 s; a
            // timeout throws, so the call returns null.
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            // The body is built in three steps: the parameter map becomes JSON text,
            // Encrypt.encode turns that text into Base64, and the Base64 bytes are gzipped.
            os.write(compress(Encrypt.encode(new JSONObject(params).toString()).getBytes()));
            os.close();
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            // The answer must be gzip; a plain body makes unzip throw, and the catch below turns
            // that into null.
            String result = unzip(conn.getInputStream());
            // The full answer text is logged on every successful call.
            Logger.msg(url + " -> " + result);
            return result;
        } catch (Exception e) {
            Logger.msg(url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early return for a status other than 200.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Posts and parses the answer into the type, null on failure. */
    private <T> T post(String url, Map<String, Object> params, Class<T> type) {
        String result = postRaw(url, params);
        // A network failure passes through as null.
        if (result == null) {
            return null;
        }
        try {
            // Text that is not JSON, or does not fit the type, also gives null, so callers cannot
            // tell a bad answer from a network failure.
            return gson.fromJson(result, type);
        } catch (Exception e) {
            Logger.msg("bad answer " + result);
            return null;
        }
    }

    private static void putDefault(Map<String, Object> params, String key, Object value) {
        // A key that is present blocks the default even if its value is null, and a null default
        // is never added.
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }

    /** Signs in; null on a network failure. */
    public LoginResult login(String username, String password) {
        return post(UConstants.LOGIN, params("username", username, "password", password), LoginResult.class);
    }

    /**
     * This call and identify, gettrumpet and addtrumpet take a JSON text built by the caller; its
     * keys go out as they are, and the defaults fill in around them.
     */
    public ResultCode getIdentifyCode(String json) {
        return post(UConstants.IDENTIFY_CODE, params(json), ResultCode.class);
    }

    public ABCResult ChangeNick(String nickname, String xiaohao) {
        return post(UConstants.CHANGE_NICK, params("nickname", nickname, "xiaohao", xiaohao), ABCResult.class);
    }

    public ABCResult SumbitChangePhone(String phone, String newphone, String code, String newcode, String ccode) {
        return post(UConstants.CHANGE_PHONE, params("phone", phone, "newphone", newphone, "code", code,
                "newcode", newcode, "ccode", ccode), ABCResult.class);
    }

    public ABCResult CheckChangeBind(String phone, String code) {
        return post(UConstants.CHECK_CHANGE_BIND, params("phone", phone, "code", code), ABCResult.class);
    }

    public ABCResult BindPhone(String phone, String code, String ccode) {
        return post(UConstants.BIND_PHONE, params("phone", phone, "code", code, "ccode", ccode), ABCResult.class);
    }

    public ABCResult ForGetPassword(String phone, String code, String password, String ccode) {
        return post(UConstants.FORGET_PASSWORD, params("phone", phone, "code", code, "password", password,
                "ccode", ccode), ABCResult.class);
    }

    public ABCResult changepassword(String oldpassword, String password) {
        return post(UConstants.CHANGE_PASSWORD, params("oldpassword", oldpassword, "password", password), ABCResult.class);
    }

    public ResultCode identify(String json) {
        return post(UConstants.IDENTIFY, params(json), ResultCode.class);
    }

    public ResultCode gettrumpet(String json) {
        return post(UConstants.GET_TRUMPET, params(json), ResultCode.class);
    }

    public ResultCode addtrumpet(String json) {
        return post(UConstants.ADD_TRUMPET, params(json), ResultCode.class);
    }

    /**
     * An empty map means only the four defaults are sent.
     */
    public MainfragmentResult GetMainDatas() {
        return post(UConstants.MAIN_DATA, params(), MainfragmentResult.class);
    }

    /**
     * A page passed as a String goes out as a JSON string such as "2", while int arguments like
     * fanliList's type go out as JSON numbers.
     */
    public MessageListResult getMessageList(String page) {
        return post(UConstants.MESSAGE_LIST, params("page", page), MessageListResult.class);
    }

    public ChargeRecordResult ChargeRecord(String page) {
        return post(UConstants.CHARGE_RECORD, params("page", page), ChargeRecordResult.class);
    }

    public DealResult getdealdata(String page) {
        return post(UConstants.DEAL_DATA, params("page", page), DealResult.class);
    }

    /** The answer text ({"a":1,"b":message} on success), "" on a network failure. */
    public String receiveDjq(String cid) {
        String result = postRaw(UConstants.RECEIVE_DJQ, params("cid", cid));
        return result == null ? "" : result;
    }

    public RatabeListResult fanliList(int type) {
        return post(UConstants.FANLI_LIST, params("type", type), RatabeListResult.class);
    }

    public ABCResult SumbitFanli(String date, String amount, String servername, String roleid, String rolename, String remark) {
        return post(UConstants.SUMBIT_FANLI, params("date", date, "amount", amount, "servername", servername,
                "roleid", roleid, "rolename", rolename, "remark", remark), ABCResult.class);
    }

    public GiftResult GetGiftDatas(String page, int type) {
        // page goes out as a string and type as a number; WindowGift always passes type 1.
        return post(UConstants.GIFT_LIST, params("page", page, "type", type), GiftResult.class);
    }

    public GiftReceiveResult GetGiftReceive(String id) {
        return post(UConstants.GIFT_RECEIVE, params("id", id), GiftReceiveResult.class);
    }

    public PayGiftResult GetPayGiftDtas(String page) {
        return post(UConstants.PAY_GIFT_LIST, params("page", page), PayGiftResult.class);
    }

    public MyGiftResult GetMyGiftDtas(String page) {
        return post(UConstants.MY_GIFT_LIST, params("page", page), MyGiftResult.class);
    }

    public ServerResult getServertime(String page, String is_display) {
        return post(UConstants.SERVER_LIST, params("page", page, "is_display", is_display), ServerResult.class);
    }

    // --- pay calls ---

    /** Screenless real-money channels (ids 15/16, type "zfb"/"wx"): code 11 once the order is paid. */
    public ResultCode chargeJZ(int id, String sb, String type, double paymoney, String username, String trumpet,
                               String roleid, String serverid, double discount, double cost_price, String gameid,
                               String orderid, String imei, String appid, String agentid, String payname,
                               String productdesc, String fcallbackurl, String attach, String cid) {
        // The pay calls pass username, gameid, appid and agentid themselves, so postRaw's defaults
        // are skipped even when a value is null. The double arguments go out as JSON numbers, so
        // paymoney 6.0 is sent as 6.0.
        return post(UConstants.CHARGE_JZ, params("id", id, "sb", sb, "type", type, "paymoney", paymoney,
                "username", username, "trumpet", trumpet, "roleid", roleid, "serverid", serverid, "discount", discount,
                "cost_price", cost_price, "gameid", gameid, "orderid", orderid, "imei", imei, "appid", appid,
                "agentid", agentid, "payname", payname, "productdesc", productdesc, "fcallbackurl", fcallbackurl,
                "attach", attach, "cid", cid), ResultCode.class);
    }

    /** Voucher (star coin) payment: code 1 when paid from the balance, -34 when it is short. */
    public ResultCode chargeDZQ(int flb, double discount, String sb, String cid, String type, double paymoney,
                                String imei, String appid, String agentid, String username, String trumpet,
                                String roleid, String serverid, String gameid, String productname, String productdesc,
                                String attach, String fcallbackurl, double cost_price) {
        // Like chargeJZ, every shared field comes from the caller; flb is sent as an integer.
        return post(UConstants.CHARGE_DZQ, params("flb", flb, "discount", discount, "sb", sb, "cid", cid,
                "type", type, "paymoney", paymoney, "imei", imei, "appid", appid, "agentid", agentid,
                "username", username, "trumpet", trumpet, "roleid", roleid, "serverid", serverid, "gameid", gameid,
                "productname", productname, "productdesc", productdesc, "attach", attach,
                "fcallbackurl", fcallbackurl, "cost_price", cost_price), ResultCode.class);
    }

    /** Platform coin payment (cost_price in coins): code 1 when paid from the balance, -34 when it is short. */
    public ResultCode chargeTTB(int flb, String sb, String type, double paymoney, double discount, double cost_price,
                                String imei, String appid, String agentid, String username, String trumpet,
                                String roleid, String serverid, String gameid, String productname, String productdesc,
                                String attach, String fcallbackurl, String cid) {
        // The same parameters as chargeDZQ except for productname's companions: cid moves to the
        // end and there is no orderid, so the server receives no order number from this call.
        return post(UConstants.CHARGE_TTB, params("flb", flb, "sb", sb, "type", type, "paymoney", paymoney,
                "discount", discount, "cost_price", cost_price, "imei", imei, "appid", appid, "agentid", agentid,
                "username", username, "trumpet", trumpet, "roleid", roleid, "serverid", serverid, "gameid", gameid,
                "productname", productname, "productdesc", productdesc, "attach", attach,
                "fcallbackurl", fcallbackurl, "cid", cid), ResultCode.class);
    }

    /** WeChat order: Msg "11" once the order is paid. */
    public ResultCode chargeWXH5(String sb, String id, String type, double paymoney, String cid, String username,
                                 String trumpet, String roleid, String serverid, double discount, double cost_price,
                                 String gameid, String orderid, String imei, String appid, String agentid,
                                 String payname, String productdesc, String fcallbackurl, String attach) {
        return post(UConstants.CHARGE_WXH5, params("sb", sb, "id", id, "type", type, "paymoney", paymoney,
                "cid", cid, "username", username, "trumpet", trumpet, "roleid", roleid, "serverid", serverid,
                "discount", discount, "cost_price", cost_price, "gameid", gameid, "orderid", orderid, "imei", imei,
                "appid", appid, "agentid", agentid, "payname", payname, "productdesc", productdesc,
                "fcallbackurl", fcallbackurl, "attach", attach), ResultCode.class);
    }

    /** Alipay order: code 11 once the order is paid. */
    public ResultCode alipay2server(String sb, String id, String type, double paymoney, String cid, String username,
                                    String trumpet, String roleid, String serverid, double discount, double cost_price,
                                    String gameid, String orderid, String imei, String appid, String agentid,
                                    String productname, String productdesc, String fcallbackurl, String attach) {
        return post(UConstants.ALIPAY, params("sb", sb, "id", id, "type", type, "paymoney", paymoney,
                "cid", cid, "username", username, "trumpet", trumpet, "roleid", roleid, "serverid", serverid,
                "discount", discount, "cost_price", cost_price, "gameid", gameid, "orderid", orderid, "imei", imei,
                "appid", appid, "agentid", agentid, "productname", productname, "productdesc", productdesc,
                "fcallbackurl", fcallbackurl, "attach", attach), ResultCode.class);
    }

    /** The platform-coin pay ways of the game ({z, c: {zfb, wx}}). */
    public PtbPayWay PtbChargeWay() {
        // Only the four defaults are sent.
        return post(UConstants.PTB_PAYWAY, params(), PtbPayWay.class);
    }

    /** A platform-coin order by Alipay; the answer text {z, c: the order string for PayTask, b}, null on failure. */
    public String PtbAlipay(int way, String paytype, String money, String username, String serverid, String imei,
                            String os, String agentid, String subject, String appid, String orderid) {
        // No gameid is passed, so postRaw adds the stored one. The raw text is returned rather
        // than a parsed type.
        return postRaw(UConstants.PTB_ALIPAY, params("way", way, "paytype", paytype, "money", money,
                "username", username, "serverid", serverid, "imei", imei, "os", os, "agentid", agentid,
                "subject", subject, "appid", appid, "orderid", orderid));
    }

    /** A platform-coin order by WeChat; the answer text {z, c: the pay page URL, b}, null on failure. */
    public String PtbWxpay(int way, String paytype, String money, String username, String serverid, String imei,
                           String os, String agentid, String subject, String appid, String orderid) {
        // As in PtbAlipay, the stored gameid is added and the raw text comes back unparsed.
        return postRaw(UConstants.PTB_WXPAY, params("way", way, "paytype", paytype, "money", money,
                "username", username, "serverid", serverid, "imei", imei, "os", os, "agentid", agentid,
                "subject", subject, "appid", appid, "orderid", orderid));
    }

    /** The user's claimed, unused coupons of this game usable for the money and pay type. */
    public DeductionInfoResult getDeductionList(String money, String paytype) {
        // money arrives already as text; DeductionFragment passes its Double as, for example,
        // "30.0".
        return post(UConstants.DEDUCTION_LIST, params("money", money, "paytype", paytype),
                DeductionInfoResult.class);
    }
}
