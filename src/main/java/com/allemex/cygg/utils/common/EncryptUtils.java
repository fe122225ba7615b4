/*
 * Computes the request signature the server checks. It sorts the parameters, joins them, appends
 * the app key and takes the MD5 digest.
 */
package com.allemex.cygg.utils.common;

import com.allemex.cygg.CyggSDK;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtils {

    /**
     * Lowercase hex MD5 of "k1=v1&k2=v2..." over the parameters other than sign, keys sorted,
     * followed by the appKey.
     */
    public static String sign(Map<String, Object> params) {
        TreeMap<String, Object> sorted = new TreeMap<>(params);
        // The removal acts on the sorted copy, so the caller's map keeps its sign. A map that
        // already holds a sign gives the same result as one without it.
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            // Keys are sorted by String order, in which capital letters come before lowercase
            // ones.
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        // The key is attached with no separator: {b=2, a=1} with app key K gives the text
        // a=1&b=2K.
        text.append(CyggSDK.getConfig().getAppKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros, so the result is always 32 hex digits even when the
            // digest starts with a zero byte.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
