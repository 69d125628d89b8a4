/*
 * True for any 2xx HTTP status, 200 through 299 inclusive.
 */
package de.rennemex.mlfbase.utility.chat;

public class ChatHttpStatusCode {
    public static boolean isSuccess(int code) {
        return code >= 200 && code < 300;
    }
}
