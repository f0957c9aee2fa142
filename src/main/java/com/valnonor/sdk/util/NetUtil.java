/*
 * Sends POST requests on a ThreadPoolManager worker and delivers the outcome on the main thread.
 * request and requestEncrypt both go through post, which builds the body with getParam and runs it
 * through GetDataImpl.compress on the encrypted path. post then reads the reply (through
 * GetDataImpl.unzip when encrypted) and unescapes it with decode. It hands back either the text or
 * an object of the callback's mType parsed with Gson. success and fail post to the shared
 * main-Looper Handler that getInstance creates, so getInstance must run before any request.
 */
package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetUtil {

    /**
     * volatile so the unlocked check in getInstance sees a fully built instance, which is
     * published only after handler is set.
     */
    public static volatile NetUtil instance;

    private static Handler handler;

    /**
     * The main-thread handler is created before the instance is published, since success/fail
     * depend on it being set.
     */
    public static NetUtil getInstance() {
        if (instance == null) {
            synchronized (NetUtil.class) {
                if (instance == null) {
                    handler = new Handler(Looper.getMainLooper());
                    instance = new NetUtil();
                }
            }
        }
        return instance;
    }

    public void request(String url, Map<String, Object> param, ValnonorCallback callback) {
        post(url, param, false, callback);
    }

    // 加密请求
    public void requestEncrypt(String url, Map<String, Object> param, ValnonorCallback callback) {
        post(url, param, true, callback);
    }

    /**
     * Returns at once; the work runs on a pooled thread and the callback is the only way to get
     * the result. callback must not be null, since its mType is read.
     */
    private void post(final String requestUrl, final Map<String, Object> params, final boolean encrypt, final ValnonorCallback callback) {
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(requestUrl);
                    if (requestUrl.startsWith("https")) {
                        conn = (HttpsURLConnection) url.openConnection();
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    conn.connect();

                    final String param = getParam(params, encrypt);
                    OutputStream os = conn.getOutputStream();
                    if (encrypt) {
                        os.write(GetDataImpl.compress(param.getBytes()));
                    } else {
                        os.write(param.getBytes());
                    }
                    os.flush();
                    // Timing starts after the body is flushed and, on a 200, ends before the reply
                    // body is read, so costTime covers the wait for the status.
                    long startTime = System.currentTimeMillis();
                    os.close();

                    String result = null;
                    // === result
                    int code = conn.getResponseCode();
                    long costTime = 0;
                    long endTime;
                    // A non-200 status leaves result null, which the empty check below turns into
                    // a fail callback.
                    if (code == 200) {
                        endTime = System.currentTimeMillis();
                        if (!encrypt) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line = "";
                            result = "";
                            while ((line = br.readLine()) != null) {
                                // Each line keeps a newline, so a one-line reply {"a":1} becomes
                                // {"a":1} followed by a newline.
                                result = result + line + "\n";
                            }
                            br.close();
                        } else {
                            result = GetDataImpl.unzip(conn.getInputStream());
                        }

                        // Applied on both paths: the six characters backslash, u, 0, 0, 4, 1 in
                        // the reply become A.
                        result = decode(result);
                    } else {
                        endTime = System.currentTimeMillis();
                    }

                    costTime = endTime - startTime;
                    // 输出日志 返回字段有中文
                    if (encrypt) {
                        Logger.msg(" \nValnonor connect result\n" + requestUrl + "\nparams = " + params + "\ncode = " + code + "\nresult = " + result + "\n耗时 = " + costTime + "ms");
                    } else {
                        Logger.msg(" \nValnonor connect result\n" + requestUrl + "?" + param + "\ncode = " + code + "\nresult = " + result + "\n耗时 = " + costTime + "ms");
                    }

                    if (TextUtils.isEmpty(result)) {
                        fail(new Exception("返回为空"), callback);
                        return;
                    }

                    // === 处理返回结果
                    // 默认返回原始的字符串
                    if (callback.mType == String.class) {
                        // Only exactly String.class skips Gson; the text arrives with its trailing
                        // newline.
                        success(result, callback);
                    } else {
                        Gson gson = new Gson();
                        // Malformed JSON throws JsonSyntaxException, which is caught below and
                        // sent to fail.
                        success(gson.fromJson(result, callback.mType), callback);
                    }

                } catch (MalformedURLException e) {
                    fail(e, callback);
                } catch (IOException e) {
                    fail(e, callback);
                } catch (JsonSyntaxException e) {
                    fail(e, callback);
                } finally {
                    // conn stays null if the URL failed to parse, so disconnect is skipped in that
                    // case.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });

    }

    /**
     * With encrypt the map becomes a JSON object string passed to Encrypt.encode. Otherwise each
     * entry becomes key=value& in the map's iteration order, so a map giving a=1 then b=2 yields
     * a=1&b=2& with a trailing ampersand and values not URL-encoded. A null map gives an empty
     * string either way.
     */
    public static String getParam(Map<String, Object> params, boolean encrypt) {
        String str = "";
        if (params != null) {
            if (encrypt) {
                return Encrypt.encode(new JSONObject(params).toString());
            } else {
                for (Map.Entry<String, Object> stringEntry : params.entrySet()) {
                    str += stringEntry.getKey() + "=" + stringEntry.getValue() + "&";
                }
            }
        }
        return str;
    }

    /**
     * Posts to the main-thread handler; fail does the same for caught errors and empty replies.
     */
    private void success(final Object result, final ValnonorCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void fail(final Exception e, final ValnonorCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(e);
            }
        });
    }

    /**
     * Replaces each backslash followed by u or U and four hex digits with the char those digits
     * name. Any other backslash, including one too near the end or before non-hex text, is copied
     * as is.
     */
    private String decode(String sourceStr) {
        if (sourceStr == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int length = sourceStr.length();
        for (int i = 0; i < length; i++) {
            if (sourceStr.charAt(i) == '\\') {
                // i < length - 5 ensures i + 6 <= length, so the substring cannot run past the
                // end.
                if (i < length - 5 && (sourceStr.charAt(i + 1) == 'u' || sourceStr.charAt(i + 1) == 'U')) {
                    try {
                        sb.append((char) Integer.parseInt(sourceStr.substring(i + 2, i + 6), 16));
                        // Skips the u and the digits; the loop's i++ passes the last one.
                        i += 5;
                    } catch (NumberFormatException e) {
                        sb.append(sourceStr.charAt(i));
                    }
                } else {
                    sb.append(sourceStr.charAt(i));
                }
            } else {
                sb.append(sourceStr.charAt(i));
            }
        }
        return sb.toString();
    }

}
