/*
 * Getters for a Settings feature's logout dialog texts and its Pin value, read by key from that
 * feature's module.
 */
package de.rennemex.mlfbase.utility.config;

public class SettingsConfig extends BaseConfig {
    public SettingsConfig(String featureName) {
        super(featureName);
    }

    public String getLogoutTitle() { return module.getString("LogoutTitle"); }
    public String getLogoutBody() { return module.getString("LogoutBody"); }
    public String getLogoutSuccessBody() { return module.getString("LogoutSuccessBody"); }
    public String getPin() { return module.getString("Pin"); }
}
