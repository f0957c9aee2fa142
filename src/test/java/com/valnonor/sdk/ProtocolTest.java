/*
 * Checks the request and layout rules that pages rely on. NetUtil's encrypted and plain requests
 * go to PlatformServer, and each callback writes its result or failure into the shared single-slot
 * answer, which the test clears before every request and polls with waitFor. A resource listing of
 * layouts and their view ids is also checked against the inflated layouts.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.valnonor.sdk.domain.ZbcResult;
import com.valnonor.sdk.stub.PlatformServer;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetUtil;
import com.valnonor.sdk.util.ValnonorCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The rules the pages rest on: NetUtil's two request forms, the captured answer type, the layouts. */
public class ProtocolTest extends SdkTest {
    /**
     * A one-slot array lets the anonymous callbacks hand their result to the test thread. It must
     * be cleared before each request, or waitFor would pass at once.
     */
    private final Object[] answer = new Object[1];
    /** Puts the parsed answer, or the failure, into answer[0]. */
    private final ValnonorCallback<ZbcResult> zbcCallback = new ValnonorCallback<ZbcResult>() {
        @Override
        public void onSuccess(ZbcResult result) {
            answer[0] = result;
        }

        @Override
        public void onFail(Exception e) {
            answer[0] = e;
        }
    };

    /**
     * The same checkorder request returns z 0 while order o-1 is unpaid, and 1 after the server
     * marks it paid.
     */
    @Test
    public void encryptedRequestIsParsedIntoTheCallbacksTypeAndOrdersStayUnpaid() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("orderid", "o-1");
        String url = "http://pay.example/sdkapicoupon/PayBillionv5/checkorder";
        NetUtil.getInstance().requestEncrypt(url, params, zbcCallback);
        waitFor(() -> answer[0] != null);
        assertEquals(0, ((ZbcResult) answer[0]).getZ());
        server.markPaid("o-1");
        answer[0] = null;
        NetUtil.getInstance().requestEncrypt(url, params, zbcCallback);
        waitFor(() -> answer[0] != null);
        assertEquals(1, ((ZbcResult) answer[0]).getZ());
    }

    @Test
    public void plainRequestSendsKeyValuesAndDecodesUnicodeEscapes() throws Exception {
        // null params give an empty string. Each pair is written as key=value followed by &, so
        // one pair gives "a=1&".
        assertEquals("", NetUtil.getParam(null, false));
        assertEquals("a=1&", NetUtil.getParam(Collections.<String, Object>singletonMap("a", 1), false));
        server.route("/echo", req -> "\\u4e2d\\u6587" + PlatformServer.str(req, "a") + "\\x");
        ValnonorCallback<String> callback = new ValnonorCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFail(Exception e) {
                answer[0] = e;
            }
        };
        NetUtil.getInstance().request("http://sdk.vendor.example/echo", Collections.<String, Object>singletonMap("a", "b"), callback);
        waitFor(() -> answer[0] != null);
        assertEquals("中文b\\x\n", answer[0]);
        // An answer other than 200 has no body: the callback hears the failure.
        answer[0] = null;
        // No route answers this path, so the response is not 200 and the callback gets 返回为空.
        NetUtil.getInstance().request("http://sdk.vendor.example/nothing-here", null, callback);
        waitFor(() -> answer[0] != null);
        assertEquals("返回为空", ((Exception) answer[0]).getMessage());
        // So does a body that isn't the callback type's JSON.
        answer[0] = null;
        // The echo body is not ZbcResult JSON, so parsing fails and the callback receives Gson's
        // JsonSyntaxException.
        NetUtil.getInstance().request("http://sdk.vendor.example/echo", null, zbcCallback);
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0] instanceof JsonSyntaxException);
    }

    /** Every layout the code inflates holds every id it looks up, of the type it casts to. */
    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Each line of layout-ids.txt holds layout names joined by |, the root's type, and id=Type
        // pairs. Lines starting with # are skipped.
        BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/layout-ids.txt"), "UTF-8"));
        int layouts = 0;
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(" ");
            for (String layout : parts[0].split("\\|")) {
                View root = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", layout), null);
                assertTrue(layout, type(parts[1]).isInstance(root));
                for (int i = 2; i < parts.length; i++) {
                    String[] idType = parts[i].split("=");
                    View view = find(root, idType[0]);
                    assertTrue(layout + "/" + idType[0], view != null && type(idType[1]).isInstance(view));
                }
                layouts++;
            }
        }
        // Counts each layout name separately, including names sharing one line.
        assertEquals(61, layouts);
    }

    /**
     * A dotted name is loaded as given. A bare name is tried in android.widget, then android.view,
     * then android.webkit, and the first that loads wins.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : new String[]{"android.widget.", "android.view.", "android.webkit."}) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }
}
