/*
 * Builds the preference screen in code each time onCreatePreferences runs, reading titles and
 * visibility flags from the Settings config module. The analytics switch and the logout button are
 * always added. The test device switch and the local cache button appear only when the advanced
 * argument is true. The kiosk switch and the cache update button also need their config flags.
 * Buttons call back into the hosting SettingsActivity.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;

/**
 * The settings: analytics on or off and the logout button; in advanced mode (argument
 * "advanced") also the test device and kiosk switches and the cache buttons.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        // The cast fails unless the host is a SettingsActivity, and the button lambdas keep this
        // reference.
        SettingsActivity activity = (SettingsActivity) requireActivity();
        ConfigModule module = PEConfigReader.getModule(Feature.Settings);
        // A missing arguments bundle gives the normal, non-advanced screen.
        boolean advanced = getArguments() != null && getArguments().getBoolean("advanced");

        // Analytics defaults to on; the other switches default to off.
        screen.addPreference(createSwitch(context, App.Setting_GoogleAnalyticsEnabledKey, module.getString("AnalyticsTitle"), true));
        if (advanced) {
            screen.addPreference(createSwitch(context, App.TestDeviceEnabledKey, module.getString("TestDeviceTitle"), false));
            if (module.getBool("KioskModeVisible")) {
                SwitchPreferenceCompat kiosk = createSwitch(context, App.KioskModeActiveKey, module.getString("KioskModeTitle"), false);
                // Updates the in-memory flag at once. Returning true lets the preference save the
                // new value under KioskModeActiveKey, which App reads at the next start.
                kiosk.setOnPreferenceChangeListener((preference, value) -> {
                    App.getInstance().kioskModeActive = (Boolean) value;
                    return true;
                });
                screen.addPreference(kiosk);
            }
            // The cache update button appears only when the config shows it, while the local cache
            // button comes with every advanced screen.
            if (module.getBool("AzureCacheUpdateVisible")) {
                screen.addPreference(new ButtonPreference(context, "AZURE_CACHE_BUTTON_KEY", module.getString("AzureCacheUpdateButtonText"),
                        v -> activity.resetAzureCache()));
            }
            screen.addPreference(new ButtonPreference(context, "LOCAL_CACHE_BUTTON_KEY", module.getString("LocalCacheClearButtonText"),
                    v -> activity.clearLocalCache()));
        }
        screen.addPreference(new ButtonPreference(context, SettingsActivity.LOGOUT_BUTTON_KEY_NAME, module.getString("LogoutButtonText"), v -> {
            // Logout takes the OIDC path when that is the active auth provider; otherwise it logs
            // out of the chat.
            if (PeAuthManager.getInstance().isAuthProviderOidc()) {
                activity.logoutAuthOidc();
            } else {
                activity.logoutChat();
            }
        }));
        setPreferenceScreen(screen);
    }

    private SwitchPreferenceCompat createSwitch(Context context, String key, String title, boolean defaultValue) {
        // The default applies only while no value is stored for the key, so on a first launch
        // analytics shows as on.
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(context);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDefaultValue(defaultValue);
        return preference;
    }
}
