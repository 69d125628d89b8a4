/*
 * Static getters for the Dashboard module's title text, title image and analytics title; each call
 * looks the module up again through PEConfigReader.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class DashboardConfig {
    public static String getTitleText() { return PEConfigReader.getModule(Feature.Dashboard).getString("TitleText"); }
    public static String getTitleImage() { return PEConfigReader.getModule(Feature.Dashboard).getString("TitleImage"); }
    public static String getTitleAnalytics() { return PEConfigReader.getModule(Feature.Dashboard).getString("TitleAnalytics"); }
}
