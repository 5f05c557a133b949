/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.dramerix.camadvisor.util;

import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String originalText) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        char[] chars = originalText.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Each char is cast to a byte, keeping only its low 8 bits, so only characters up to
            // U+00FF map one-to-one onto input bytes.
            bytes[i] = (byte) chars[i];
        }
        byte[] md5Hash = digester.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Hash.length; i++) {
            int val = md5Hash[i] & 0xff;
            // Pads single-digit bytes, e.g. 0x0a becomes "0a", so every byte contributes two
            // characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
