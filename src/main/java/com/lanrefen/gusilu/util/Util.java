/*
 * Static helpers for checking phone numbers, escaping text as unicode and working with
 * "yyyy-MM-dd" date text.
 */
package com.lanrefen.gusilu.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so spaces or a country prefix make it fail.
        return mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * Each char as \\u and 4 lowercase hex digits, the form the server's JSON uses.
     */
    public static String string2Unicode(String text) {
        StringBuilder unicode = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            unicode.append(String.format("\\u%04x", (int) text.charAt(i)));
        }
        return unicode.toString();
    }

    /**
     * The date at the start of the text ("yyyy-MM-dd", anything after it is ignored); null if
     * there is none.
     */
    public static Date getDate(String text) {
        // With a ParsePosition, parse returns null instead of throwing, and any text after the
        // date, such as a time, is left unread.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text, new ParsePosition(0));
    }

    public static String getStringDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * The last day ("yyyy-MM-dd") of the month k months after the month of start ("yyyy-MM-dd").
     */
    public static String getMonthStartAndEnd(String start, int k) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // An unparsable start gives a null date, and setTime then throws.
        calendar.setTime(getDate(start));
        // Moving to day 1 first keeps the month step from spilling past a short month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, k);
        // Example: a 31 January start with k 1 goes to 1 January, then 1 February, then to
        // February's last day, 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getStringDate(calendar.getTime());
    }
}
