/*
 * Each character is picked uniformly from the 62 letters and digits with SecureRandom; length 0
 * gives an empty string, and a negative length throws from the StringBuilder's capacity.
 */
package com.lorreno.opensdk.api.utils;

import java.security.SecureRandom;

public class RandomUtils {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    /**
     * length random letters and digits.
     */
    public static String randomString(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return text.toString();
    }
}
