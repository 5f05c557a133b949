/*
 * Strips spaces and a leading China country code from a phone number; blank input is returned as
 * is.
 */
package com.dramerix.camadvisor.util;

public class PhoneUtils {

    public static String normalizePhone(String original){
        if (StringUtils.isBlank(original)) {
            return original;
        }
        original =   original.replaceAll(" ", "");
        // The checks run in this order, e.g. "+86 12345" first loses its spaces, then its "+86"
        // prefix.
        if (original.startsWith("0086")) {
            original = original.substring(4);
        }
        if (original.startsWith("86")) {
            original = original.substring(2);
        }
        if (original.startsWith("+86")) {
            original = original.substring(3);
        }
        return original;
    }
}
