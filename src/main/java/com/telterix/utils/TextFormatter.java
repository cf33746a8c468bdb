/*
 * Shortens large counts with a k suffix and masks 11-character phone numbers.
 */
package com.telterix.utils;

import java.text.DecimalFormat;

public class TextFormatter {
    private static DecimalFormat formatter = new DecimalFormat("0.0");

    public static String formatCount(int count) {
        if (count < 1000) {
            return count + "";
        }
        else {
            // Counts from 1000 up get one decimal via the shared "0.0" pattern, so 1530 becomes
            // 1.53 and prints "1.5k".
            return formatDecimal(count / 1000.0f) + "k";
        }
    }

    public static String formatDecimal(float decimal) {
        return formatter.format(decimal);
    }

    public static String maskPhoneNumber(String phone) {

        // Null or any other length returns null; otherwise the first three and last four
        // characters remain, e.g. "12345678901" becomes "123****8901".
        if(phone==null || phone.length()!=11){
            return null;
        }

        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }
}
