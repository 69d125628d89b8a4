package de.rennemex.mlfbase.utility.config;

/**
 * The common settings of any feature.
 */
public class ConfigModuleWrapper extends BaseConfig {
    public ConfigModuleWrapper(String featureName) {
        super(featureName);
    }
}
