package de.rennemex.mlfbase.utility.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;

/**
 * Access to group prefs; singleton
 */
public class ContentGroup {

    /**
     * Key of the one stored group, written by Editor.setGroup and read by getGroup() when the auth
     * provider is not OIDC.
     */
    private static final String GROUPS_GROUP = "pref_content_group_group";
    private static ContentGroup sInstance;

    private final SharedPreferences pref;
    private final Editor prefsEditor;

    /**
     * Synchronized so that concurrent first calls build only one instance; the prefs come from the
     * application context, so App must already be initialised.
     */
    public static synchronized ContentGroup getInstance() {
        if (sInstance == null) {
            Context context = App.getInstance().getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences("ContentGroupPrefs", Context.MODE_PRIVATE);
            sInstance = new ContentGroup(prefs);
        }
        return sInstance;
    }

    private ContentGroup(SharedPreferences pref) {
        this.pref = pref;
        // Created once, so every edit() call hands back the same Editor and its pending changes.
        prefsEditor = new Editor();
    }

    /**
     * Group stored in the preferences, used when the auth provider is not OIDC.
     * For a feature's group use {@link ContentGroup#getGroup(String)}.
     */
    private String getGroup() {
        return pref.getString(GROUPS_GROUP, "");
    }

    public boolean hasGroup(String featureName) {
        // An empty string counts as no group, whichever source getGroup used.
        return !TextUtils.isEmpty(getGroup(featureName));
    }

    public String getGroup(String featureName) {
        return getGroup(new ConfigModuleWrapper(featureName));
    }

    private String getGroup(BaseConfig baseConfig) {
        // With OIDC the group is resolved per feature config and null becomes ""; otherwise the
        // single stored group is returned and the feature is ignored.
        if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            return StringUtils.emptyIfNull(PeAuthManager.getInstance().getContentGroupByFeatureConfig(baseConfig));
        } else {
            return getGroup();
        }
    }

    public String getMainGroup() {
        if (PeAuthManager.getInstance().isAuthProviderOidc()) {
            // A null feature name asks the auth manager for a group not tied to any feature.
            return StringUtils.emptyIfNull(PeAuthManager.getInstance().getContentGroupByFeatureName(null));
        } else {
            return getGroup();
        }
    }

    public Editor edit() {
        return prefsEditor;
    }

    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor(){
            mEditor = pref.edit();
        }

        public Editor setGroup(String groupName) {
            // Null is stored as "", so hasGroup then reports false.
            mEditor.putString(GROUPS_GROUP, StringUtils.emptyIfNull(groupName));
            return this;
        }

        public void apply() {
            // Android's apply updates the in-memory prefs at once and writes to disk in the
            // background.
            mEditor.apply();
        }
    }
}
