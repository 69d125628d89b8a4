/*
 * Analytics calls that only log: initializeGa remembers the tracking id, and each track call
 * writes one debug line tagged with it.
 */
package de.rennemex.mlfbase.utility.google_analytics;

import de.rennemex.mlfbase.utility.Logger;

/**
 * Stand-in for the analytics service, which can't be had here: it keeps the tracking id and logs
 * each hit.
 */
public class GA {
    /**
     * Public static fields for the current screen and feature titles; the track methods here take
     * their values as parameters and don't read these.
     */
    public static String screenName;
    public static String featureTitle;
    public static String screenTitle;

    /**
     * Null until initializeGa runs, so earlier hits log the text "null" as the id.
     */
    private static String trackingId;

    public static void initializeGa(String id) {
        trackingId = id;
        Logger.LogDebug("GA: tracking with " + id);
    }

    public static void trackView(String screenName, String featureTitle, String screenTitle) {
        Logger.LogDebug("GA " + trackingId + ": view " + screenName + " / " + featureTitle + " / " + screenTitle);
    }

    public static void trackTime(String screenName, String featureTitle, long startTime) {
        Logger.LogDebug("GA " + trackingId + ": time " + screenName + " / " + featureTitle + " since " + startTime);
    }

    public static void trackEvent(String category, String action, String label) {
        Logger.LogDebug("GA " + trackingId + ": event " + category + " / " + action + " / " + label);
    }
}
