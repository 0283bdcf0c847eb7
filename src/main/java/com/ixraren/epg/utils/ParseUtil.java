/*
 * Parsing helpers that fall back instead of throwing. Each numeric and boolean pair has a
 * one-argument form that delegates with 0 or false as the fallback, and each parse swallows
 * exceptions so bad or null input yields the fallback. The date helpers build a SimpleDateFormat
 * on each call from the given pattern and return null on a bad pattern or a failed conversion.
 */
package com.ixraren.epg.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParseUtil {

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        int Value = defaultValue;
        try {
            // Integer.parseInt does not trim, so " 5", "12a" and null all return defaultValue, as
            // do values outside the int range.
            Value = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return Value;
    }

    public static long parseLong(String value) {
        return parseLong(value, 0);
    }

    public static long parseLong(String value, long defaultValue) {
        long Value = defaultValue;
        try {
            Value = Long.parseLong(value);
        } catch (Exception e) {

        }
        return Value;
    }

    public static float parseFloat(String value) {
        return parseFloat(value, 0);
    }

    public static float parseFloat(String value, float defaultValue) {
        float Value = defaultValue;
        try {
            // Unlike the integer parsers, Float.parseFloat trims surrounding whitespace, so " 1.5"
            // parses to 1.5f.
            Value = Float.parseFloat(value);
        } catch (Exception e) {

        }
        return Value;
    }

    public static double parseDouble(String value) {
        return parseDouble(value, 0);
    }

    public static double parseDouble(String value, double defaultValue) {
        double Value = defaultValue;
        try {
            Value = Double.parseDouble(value);
        } catch (Exception e) {

        }
        return Value;
    }

    public static boolean parseBoolean(String value) {
        return parseBoolean(value, false);
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        boolean Value = defaultValue;
        try {
            // Boolean.parseBoolean never throws. It gives true only for "true" in any letter case
            // and false for everything else, including null, so the catch never runs and the
            // result does not depend on defaultValue.
            Value = Boolean.parseBoolean(value);
        } catch (Exception e) {

        }
        return Value;
    }

    public static Date parseDate(String strDate, String dateFormat) {
        Date date = null;
        DateFormat sdf = null;
        try {
            // A new instance per call means no formatter state is shared between calls; it uses
            // the default locale and time zone. An invalid or null pattern logs a warning and
            // returns null.
            sdf = new SimpleDateFormat(dateFormat);
        } catch (Exception e) {
            LogUtils.w("", e.toString());
            return null;
        }
        try {

            // parse reads from the start of the text and ignores trailing characters. Unparseable
            // or null input is caught, a message goes to standard output, and null is returned.
            date = sdf.parse(strDate);

        } catch (Exception ex) {

            // parse exception
            System.out
                    .println("This method should work for all date/time strings you find in our data.");

        }

        return date;
    }

    public static String parseDateToString(Date strDate, String dateFormat) {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(dateFormat);
        } catch (Exception e) {
            LogUtils.w("", e.toString());
            return null;
        }
        String result = null;
        try {
            // A null date or a value the formatter cannot render is caught and leaves result null.
            result = sdf.format(strDate);
        } catch (Exception e) {

        }
        return result;
    }
}
