package com.jalrarix.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times given in epoch seconds.
 */
public class TimeUtil {

    /**
     * "MM-dd" of the time in epoch seconds.
     */
    public static String toDate(long seconds) {
        return new SimpleDateFormat("MM-dd").format(new Date(seconds * 1000));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of the time in epoch seconds.
     */
    public static String toDateAndTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
