package com.brilavan.core.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers.
 */
public class UrlUtils {

    /**
     * URL-encodes text as UTF-8 for a query parameter.
     */
    public static String encode(String text) {
        try {
            // This is form encoding, so a space becomes '+', not %20.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
