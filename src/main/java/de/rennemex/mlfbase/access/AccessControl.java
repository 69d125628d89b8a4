/*
 * Answers, for one feature, whether access control is on, which password applies and what the
 * prompt says. It combines the feature's ConfigModuleWrapper settings with strings read directly
 * from its config module. The password falls back from the module to the App module, and content
 * groups that have passwords count as a password too. The static removeAcceptedSettings clears
 * every preference stored under the two acceptance prefixes defined in App.
 */
package de.rennemex.mlfbase.access;

import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;

import java.util.HashMap;

/**
 * A feature's access rule as its module sets it: a one-time confirmation, a password (the
 * module's own, else the App module's) or the content groups' passwords.
 */
public class AccessControl {
    private final ConfigModuleWrapper config;
    private final ConfigModule module;

    public AccessControl(String featureName) {
        config = new ConfigModuleWrapper(featureName);
        module = PEConfigReader.getModuleByString(featureName);
    }

    public boolean isAccessEnabled() { return config.isAccessControlEnabled(); }

    /**
     * Empty means null or "", so a module with no password entry falls back the same way as one
     * with an empty entry.
     */
    public boolean IsModulePasswordEmpty() { return TextUtils.isEmpty(module.getString("AccessControlPassword")); }

    public String getPassword() {
        // For example, a module password of "" and an App password of "abc" give "abc"; if both
        // are empty, hasPassword treats the result as no password.
        return IsModulePasswordEmpty() ? PEConfigReader.getAppModule().getString("AccessControlPassword") : module.getString("AccessControlPassword");
    }

    /**
     * True when content groups are enabled and not empty, even if neither the module nor the App
     * module sets a password.
     */
    public boolean hasPassword() { return hasContentGroups() || !TextUtils.isEmpty(getPassword()); }

    public boolean areContentGroupsEnabled() { return config.areContentGroupsEnabled(); }

    /**
     * Content groups present in the config count only while content groups are enabled.
     */
    public boolean hasContentGroups() { return areContentGroupsEnabled() && !CollectionUtils.isEmpty(getContentGroups()); }

    /**
     * Content group -> its password.
     */
    public HashMap<String, String> getContentGroups() { return config.getContentGroupsPwd(); }

    public String getText() { return module.getString("AccessControlText"); }
    public String getHint() { return module.getString("AccessControlHint"); }
    public String getTitle() { return module.getString("AccessControlTitle"); }
    public String getFailed() { return module.getString("AccessControlFailed"); }
    public String getPositive() { return module.getString("AccessControlPositive"); }
    public String getNegative() { return module.getString("AccessControlNegative"); }

    /**
     * Forgets every stored confirmation and accepted password.
     */
    public static void removeAcceptedSettings() {
        // Removals go through one editor and take effect only at apply, after the loop over the
        // key set has finished.
        SharedPreferences.Editor editor = App.preferences.edit();
        for (String key : App.preferences.getAll().keySet()) {
            if (key.startsWith(App.AccessControlAcceptedPassword) || key.startsWith(App.WasAccessControlAcceptedKey)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
