package com.brilavan.core.common.utils;

import android.util.Base64;

/**
 * Encoding of the SDK's data files: Base64. decode() rejects text that is not Base64 (such as
 * plain XML), so callers can fall back to reading it as plain text.
 */
public class DataEncoder {

    public static byte[] decode(String text) {
        String data = text.replaceAll("\\s", "");
        // Runs after whitespace is removed. Only the Base64 alphabet with at most two trailing '='
        // passes, and empty text decodes to no bytes.
        if (!data.matches("[A-Za-z0-9+/]*={0,2}")) {
            throw new IllegalArgumentException("not encoded data");
        }
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
