package hu.dalnelio.development.wakeonlandemo.util;

import java.util.Locale;

/**
 * Helper class to format texts
 */
public class StringUtil {

    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /**
     * Get the short name of a weekday
     *
     * @param index Day index, 0 is Monday and 6 is Sunday
     * @return Short weekday name
     */
    public static String getDayOfWeek(int index) {
        return DAYS[index];
    }

    /**
     * Get time as HH:mm
     *
     * @param hour Hour
     * @param min  Minute
     * @return Zero-padded time, e.g. 07:05
     */
    public static String getTimeAsString(int hour, int min) {
        return String.format(Locale.US, "%02d:%02d", hour, min);
    }
}
