package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.prefs.ContentGroup;

public class ContentGroupUtil {
    /**
     * The text with the feature's content group, e.g. "Chat (A)"; the text alone when no group is
     * set.
     */
    public static String formatWithContentGroup(String text, String featureName) {
        String group = ContentGroup.getInstance().getGroup(featureName);
        return TextUtils.isEmpty(group) ? text : String.format("%s (%s)", text, group);
    }
}
