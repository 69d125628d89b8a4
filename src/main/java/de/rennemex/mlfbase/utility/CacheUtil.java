package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.App;

public class CacheUtil {
    /**
     * Drops all cached module data.
     */
    public static void removeCache() {
        App.getInstance().getDaoSession().getCacheModelDao().deleteAll();
    }
}
