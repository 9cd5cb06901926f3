/*
 * Turns a string into its MD5 digest written as upper-case hexadecimal text.
 */
package com.lorreno.opensdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 upper-case hex digits.
     */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02X pads each byte to two digits and formats a byte as unsigned, so -1 gives FF and
            // 10 gives 0A. The 16 digest bytes therefore always make 32 characters.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
