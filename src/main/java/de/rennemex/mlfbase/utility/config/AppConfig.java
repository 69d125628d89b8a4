/*
 * Reads the App module of the loaded config through typed getters keyed by the config's property
 * names. The module object is fetched once, in the constructor, and every getter reads from it on
 * each call.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The App module's settings: the app's key and servers, its common texts and the content groups.
 */
public class AppConfig {
    /**
     * ConfigModule captured at construction; each getter reads from it by key.
     */
    private final ConfigModule module;

    public AppConfig() {
        module = PEConfigReader.getAppModule();
    }

    public String getApiKey() { return module.getString("PeApiAppKey"); }
    /**
     * Boolean flags go through getBool, so how a missing key is treated is up to ConfigModule.
     */
    public boolean isSuperstore() { return module.getBool("IsSuperstore"); }
    public String getAzureApiUrl() { return module.getString("AzureApiUrl"); }
    public String getCacheServiceUrl() { return module.getString("CacheServiceUrl"); }
    public boolean isCacheServiceConfigActive() { return module.getBool("CacheServiceConfigActive"); }
    public boolean isCacheServiceArticlesActive() { return module.getBool("CacheServiceArticlesActive"); }
    public boolean isCacheServiceImagesActive() { return module.getBool("CacheServiceImagesActive"); }

    /**
     * Content group -> its password.
     */
    public HashMap<String, String> getContentGroupsPwd() { return module.getStringMap("ContentGroups"); }
    /**
     * Copies the key set of the map into a new list; the order follows HashMap iteration, not the
     * order in the config.
     */
    public List<String> getContentGroups() { return new ArrayList<>(getContentGroupsPwd().keySet()); }

    /**
     * Shared button and message texts that several features use, read as plain strings.
     */
    public String getOkButtonText() { return module.getString("OkButtonText"); }
    public String getCancelButtonText() { return module.getString("CancelButtonText"); }
    public String getContinueButtonText() { return module.getString("ContinueButtonText"); }
    public String getDataUpdatingBody() { return module.getString("DataUpdatingBody"); }
    public String getNoInternetBody() { return module.getString("NoInternetBody"); }
    public String getRegisteringPushText() { return module.getString("RegisteringPushText"); }
}
