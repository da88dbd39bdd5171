package com.jalrarix.core.util;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class RegexUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Whether s is an 11-digit mainland China mobile number.
     */
    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }
}
