/*
 * Supplies a web-app feature's URL and raw header and body parameter strings from its config
 * module.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

public class WebAppConfig extends ListFeatureConfig {

    public WebAppConfig(String featureName) {
        super(featureName);
    }

    public String getUrl() {
        // UrlWithoutRedirect wins when non-empty; if it is null or empty, Url is returned.
        if(!TextUtils.isEmpty(module.getString("UrlWithoutRedirect")))
            return module.getString("UrlWithoutRedirect");
        else return module.getString("Url");
    }

    public String getHeaderParams() { return module.getString("HeaderParams"); }
    public String getBodyParams() { return module.getString("BodyParams"); }
}
