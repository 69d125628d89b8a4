/*
 * Receives a request's parsed JSON answer, or null when it failed.
 */
package de.rennemex.mlfbase.utility;

import com.google.gson.JsonElement;

public interface JsonCallback {
    void onCompleted(JsonElement result);
}
