package com.alsatro.ajcenterforstudies.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rewrites a date string from one SimpleDateFormat pattern to another.
 */
public class DateUtils {

    /**
     * Parses and formats in the default locale.
     */
    public static String formatDateFromDateString(String inputFormat, String outputFormat, String date) throws ParseException {
        return formatDateFromDateString(inputFormat, outputFormat, date, Locale.getDefault());
    }

    /**
     * Parses in the default locale and formats the result in outputLocale.
     */
    public static String formatDateFromDateString(String inputFormat, String outputFormat, String date, Locale outputLocale) throws ParseException {
        Date parsed = new SimpleDateFormat(inputFormat, Locale.getDefault()).parse(date);
        return new SimpleDateFormat(outputFormat, outputLocale).format(parsed);
    }
}
