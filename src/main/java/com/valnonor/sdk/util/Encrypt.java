package com.valnonor.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/** The request encoding of the server protocol: Base64 of the UTF-8 text. */
public class Encrypt {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
