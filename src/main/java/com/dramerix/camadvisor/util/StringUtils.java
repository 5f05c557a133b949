/*
 * Small text checks: blank detection after trimming, a mobile-number format test on trimmed input,
 * and an equality test that treats null and blank as equal.
 */
package com.dramerix.camadvisor.util;

import java.util.regex.Pattern;

public class StringUtils {

    // 大陆手机号：1开头的11位数字
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isMobileNumber(String text) {
        // A null text returns false before any matcher is built. Trimming first means surrounding
        // spaces alone don't make a number fail.
        return text != null && MOBILE_PATTERN.matcher(text.trim()).matches();
    }

    // Null and blank texts count as the same (both empty).
    public static boolean isSameText(String text1, String text2) {
        if (isBlank(text1) && isBlank(text2)) {
            return true;
        }
        // Non-blank texts compare exactly, without trimming, so "a" and "a " differ. A null first
        // text with a non-blank second gives false.
        return text1 != null && text1.equals(text2);
    }
}
