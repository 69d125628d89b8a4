/*
 * Base for the per-feature config classes: the constructor resolves a feature name to a
 * ConfigModule through PEConfigReader and records whether one was found. It caches the title, the
 * details title and the content-group flag at construction. Most other getters read module on
 * every call, so they need Exists() to be true.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.util.HashMap;

public abstract class BaseConfig {

    /**
     * True only when initModule found a module; isEnabled relies on it to avoid touching a null
     * module.
     */
    protected boolean exists = false;
    protected String featureName;
    /**
     * Null when featureName is null or empty, or when PEConfigReader returns no module.
     */
    protected ConfigModule module;

    protected String title;
    protected String titleDetails;

    protected boolean areContentGroupEnabled;
    /**
     * Taken from a new AppConfig on every construction, whether or not this feature exists.
     */
    protected HashMap<String,String> groupPwd;

    public BaseConfig(String featureName)
    {
        this.featureName = featureName;
        // featureName is assigned first because getTitleAnalytics later reads the field, not the
        // constructor argument.
        initModule(featureName);
    }

    /***
     * Check if the feature configuration def exists
     */
    public boolean Exists()
    {
        return exists;
    }

    /***
     * Check if the feature is enabled
     */
    public boolean isEnabled()
    {
        // && short-circuits, so a missing feature returns false without reading module; for an
        // existing feature, true is passed as the fallback for the Enabled key.
        return exists && module.getBoolOrDefault("Enabled", true);
    }

    private void initModule(String featureName)
    {
        // TextUtils.isEmpty covers both null and a zero-length string, so no lookup is made for
        // either.
        module = TextUtils.isEmpty(featureName)
                ? null
                : PEConfigReader.getModuleByString(featureName);

        exists = module != null;

        if(exists) {
            this.title = module.getString("Title");
            this.titleDetails = module.getString("TitleDetails");
            // Uses the one-argument getBoolOrDefault, unlike isEnabled, which passes true.
            this.areContentGroupEnabled = module.getBoolOrDefault("ContentGroupsEnabled");
        }
        else {
            // Reset explicitly so that the cached getters give null or false for a missing
            // feature.
            this.title = null;
            this.titleDetails = null;
            this.areContentGroupEnabled = false;
        }

        this.groupPwd = new AppConfig().getContentGroupsPwd();
    }

    public String getCategory() { return module.getString("Category"); }
    public String getTitle() { return title; }
    public String getTitleDetails() { return titleDetails; }


    /***
     * Check if content groups functionality is enabled for the feature.
     */
    public boolean areContentGroupsEnabled(){
        return areContentGroupEnabled;
    }
    /***
     * Check if feature is to be protected.
     */
    public boolean isAccessControlEnabled(){
        // Not cached, unlike areContentGroupsEnabled, so it needs a non-null module.
        return module.getBoolOrDefault("AccessControlEnabled");
    }

    /***
     * Get content groups password.
     */
    public HashMap<String, String> getContentGroupsPwd(){return groupPwd;}

    /**
     * Builds a SettingsConfig from whatever name getFirstFeatureName returns for Feature.Settings.
     */
    public static SettingsConfig createSettingsConfig()
    {
        String feature = PEConfigReader.getFirstFeatureName(Feature.Settings);
        return new SettingsConfig(feature);
    }

    public String getTitleAnalytics(){
        String title = module.getString("TitleAnalytics");
        // Looked up on every call, so a group change shows up in the next call's result.
        String contentGroup = ContentGroup.getInstance().getGroup(featureName);
        if(areContentGroupsEnabled() && !TextUtils.isEmpty(contentGroup)){
            // With TitleAnalytics Agenda and group VIP, this gives "Agenda (VIP) " with a trailing
            // space; a null title gives "null (VIP) ".
            title = String.format("%s (%s) ", title, contentGroup);
        }

        return title;
    }

    public String getFeatureName() { return featureName; }

    public Feature getFeature() { return PEConfigReader.getFeature(featureName); }

    /**
     * Generic accessors for keys that have no dedicated getter, each read straight from module.
     */
    public String getString(String fieldname) { return module.getString(fieldname); }

    public int getInt(String fieldname) { return module.getInt(fieldname); }

    public long getLong(String fieldname) { return module.getLong(fieldname); }

    public boolean getBool(String fieldname) { return module.getBool(fieldname); }

    public String getImageService() { return module.getString("ImageService"); }

    public String getArticleService() { return module.getString("ArticleService"); }

    public String getPeApiUrl() { return module.getString("PeApiUrl"); }

    public String getPeApiAppKey() { return module.getString("PeApiAppKey"); }

    public String getAdFeatureName() { return module.getString("AdFeatureName"); }

    /**
     * Both conditions must hold: AdsEnabled must be true and AdFeatureName non-empty. A false flag
     * skips the name lookup.
     */
    public boolean isAdEnabled() { return module.getBool("AdsEnabled") && !TextUtils.isEmpty(getAdFeatureName()); }

    public boolean isAuthenticationEnabled() { return module.getBool("AuthenticationEnabled"); }

    public String getAuthAccessRight() { return module.getString("AuthAccessRight"); }

    @Override
    public String toString() { return String.format("FeatureName: %s",featureName);}

}
