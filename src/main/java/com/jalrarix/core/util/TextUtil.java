package com.jalrarix.core.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class TextUtil {

    private static final Pattern EMAIL = Pattern
            .compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /**
     * The string resource resId formatted with args.
     */
    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
