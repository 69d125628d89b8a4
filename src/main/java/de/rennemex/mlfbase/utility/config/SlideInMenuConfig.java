/*
 * Static switches of the SlideInMenu module, looked up afresh on each call.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class SlideInMenuConfig {
    /**
     * Counts as enabled when the Enabled key is absent.
     */
    public static boolean getEnabled() { return PEConfigReader.getModule(Feature.SlideInMenu).getBoolOrDefault("Enabled", true); }
    public static boolean getHideDashboardFeatures() { return PEConfigReader.getModule(Feature.SlideInMenu).getBool("HideDashboardFeatures"); }
}
