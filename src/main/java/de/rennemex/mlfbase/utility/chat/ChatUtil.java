/*
 * Gives access to the chat feature's config and clears the chat's cached rows.
 */
package de.rennemex.mlfbase.utility.chat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ChatConfig;

public class ChatUtil {
    /**
     * Returns a new ChatConfig on each call, for the feature name PEConfigReader reports first for
     * Feature.Chat.
     */
    public static ChatConfig getChatConfig() {
        return new ChatConfig(PEConfigReader.getFirstFeatureName(Feature.Chat));
    }

    /**
     * Drops the chat's cached data.
     */
    public void removeAllCache() {
        // Bulk delete of the CacheModel rows whose FeatureName is the chat's, done in one
        // statement without loading them.
        App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(CacheModelDao.Properties.FeatureName.eq(getChatConfig().getFeatureName()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
