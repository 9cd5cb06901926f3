package com.lorreno.common.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the vendor's native stream crypto: the secret key of a password is the hex SHA-256
 * of its UTF-8 bytes.
 */
public class Encrypter {

    /** Copies the key into out; size[0] goes in as out's room and comes back as the key's length. */
    public boolean computeSecretKey(String password, byte[] out, int[] size) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            byte[] key = hex.toString().getBytes(StandardCharsets.US_ASCII);
            if (key.length > size[0] || key.length > out.length) {
                return false;
            }
            System.arraycopy(key, 0, out, 0, key.length);
            size[0] = key.length;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void initEncrypter(int mode) {
    }

    public void destroyEncrypter() {
    }
}
