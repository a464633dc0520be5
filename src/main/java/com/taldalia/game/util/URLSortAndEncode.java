/*
 * Builds the sorted, URL-encoded query string that gets signed from a parameter map.
 */
package com.taldalia.game.util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/** Sorts parameters by key and URL-encodes them into "k=v&k=v", the text that is signed. */
public class URLSortAndEncode {
    public static String encrypt(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in natural String order, so {b=2, a=1} yields "a=1&b=2", and a null
        // key throws here.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // Null values become empty, so a=null encodes as "a=", and spaces become "+".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
