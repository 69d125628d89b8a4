package de.rennemex.mlfbase.utility.config;

/**
 * Base of the features that show a list of the module's data.
 */
public abstract class ListFeatureConfig extends BaseConfig {
    public ListFeatureConfig(String featureName) {
        super(featureName);
    }
}
