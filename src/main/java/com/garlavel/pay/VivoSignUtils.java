/*
 * Builds a request signature for a parameter map and a key as a 32-character lowercase MD5 hex
 * string.
 */
package com.garlavel.pay;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class VivoSignUtils {

    /**
     * MD5签名: 参数按名称排序, 去掉signature、signMethod与空值, 以name=value&拼接,
     * 再拼接key的MD5(小写十六进制), 对整个字符串取MD5(UTF-8, 小写十六进制)。
     */
    public static String getVivoSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts names in natural String order, so the result does not depend on
        // the order of the map passed in: {b=2, a=1} gives "a=1&b=2&" before the key's hash.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (name.equals("signature") || name.equals("signMethod") || value == null || value.isEmpty()) {
                continue;
            }
            sb.append(name).append('=').append(value).append('&');
        }
        sb.append(md5(key));
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x restores the leading zeros
            // BigInteger drops, so the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest every Java platform must provide, so this wraps a checked exception
            // that is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
