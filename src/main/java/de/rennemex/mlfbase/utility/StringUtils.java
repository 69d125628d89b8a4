/*
 * Turns a null string into the empty string and leaves others unchanged.
 */
package de.rennemex.mlfbase.utility;

public class StringUtils {
    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
