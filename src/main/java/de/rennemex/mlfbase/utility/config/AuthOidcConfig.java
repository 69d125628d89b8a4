/*
 * Exposes OpenID Connect client settings as getters that each read one key from the module that
 * BaseConfig loads for the feature name: endpoints, client id and secret, issuer, redirect URI,
 * logout options, token key names, and three flags. All of them dereference module, so they need
 * Exists() to be true.
 */
package de.rennemex.mlfbase.utility.config;

import java.util.List;

public class AuthOidcConfig extends BaseConfig {

    public AuthOidcConfig(String featureName) {
        super(featureName);
    }

    /**
     * One of the three flag getters in this class that return the boxed Boolean type instead of
     * boolean.
     */
    public Boolean getATAddClientId() { return module.getBool("ATAddClientId"); }
    /**
     * Read with getStringList, not the getStringListOrNew call that AgendaConfig uses for its
     * list.
     */
    public List<String> getATScopes() { return module.getStringList("ATScopes"); }
    public String getClientId() { return module.getString("ClientId"); }
    public String getClientSecret() { return module.getString("ClientSecret"); }
    public String getAuthorizationEndpoint() { return module.getString("AuthorizationEndpoint"); }
    public String getEndSessionEndpoint() { return module.getString("EndSessionEndpoint"); }
    public String getTokenEndpoint() { return module.getString("TokenEndpoint"); }
    public String getUserinfoEndpoint() { return module.getString("UserinfoEndpoint"); }
    public String getCertificatesEndpoint() { return module.getString("CertificatesEndpoint"); }
    public String getNotAuthorizedText() { return module.getString("NotAuthorizedText"); }
    public String getIssuer() { return module.getString("Issuer"); }
    /**
     * LogoutParams is returned as one raw string, and LogoutParamsInUrl is read as a separate
     * flag.
     */
    public String getLogoutParams() { return module.getString("LogoutParams"); }
    public Boolean getLogoutParamsInUrl() { return module.getBool("LogoutParamsInUrl"); }
    public String getRedirectUri() { return module.getString("RedirectUri"); }
    /**
     * The Token* getters each return one configured string, and none of them is combined or
     * checked here.
     */
    public String getTokenAckCollection() { return module.getString("TokenAckCollection"); }
    public String getTokenUsername() { return module.getString("TokenUsername"); }
    public String getTokenClientCollection() { return module.getString("TokenClientCollection"); }
    public String getTokenGlobalCollection() { return module.getString("TokenGlobalCollection"); }
    public String getTokenAckContentgroup() { return module.getString("TokenAckContentgroup"); }
    public String getTokenLastname() { return module.getString("TokenLastname"); }
    public String getTokenFirstname() { return module.getString("TokenFirstname"); }
    public String getTokenRolesCollection() { return module.getString("TokenRolesCollection"); }
    public Boolean getUIAuthHeader() { return module.getBool("UIAuthHeader"); }
}
