/*
 * Checks the config reader classes against the loaded app config, extended with two modules.
 * Module X omits Enabled and leaves its strings empty, while module Y sets them, so each pair of
 * asserts shows a default against an explicit value. It also covers a module that does not exist
 * and the analytics title with a content group. A second test shows how ContentGroup resolves the
 * group before and after an OIDC login.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.*;

import com.google.gson.JsonParser;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.*;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;
import java.util.List;
import net.openid.appauth.AuthorizationResponse;
import org.junit.*;

public class ConfigReadersTest extends AppTestBase {
    @Before
    public void config() throws Exception {
        loadConfig(c -> {
            // X has an empty UrlWithoutRedirect and FavoriteIconName, no Enabled key and
            // authentication on; Y disables itself and fills both strings.
            c.getAsJsonObject("Modules").add("X", JsonParser.parseString("{Url:'u',UrlWithoutRedirect:'',FavoriteIconName:'',AuthenticationEnabled:true,AuthAllowedContacts:['a']}"));
            c.getAsJsonObject("Modules").add("Y", JsonParser.parseString("{Url:'u',UrlWithoutRedirect:'w',FavoriteIconName:'star',Enabled:false}"));
        });
    }

    @Test
    public void readersReturnConfigValues() {
        // An unknown module yields false flags and a null title instead of throwing.
        ConfigModuleWrapper missing = new ConfigModuleWrapper("Nope");
        assertFalse(missing.Exists() || missing.isEnabled() || missing.areContentGroupsEnabled());
        assertNull(missing.getTitle());
        // X has no Enabled key yet counts as enabled, so a missing key reads as true.
        assertTrue(new WebAppConfig("X").isEnabled());
        assertFalse(new WebAppConfig("Y").isEnabled());
        // An empty UrlWithoutRedirect falls back to Url ("u"); a nonempty one ("w") is returned as
        // is.
        assertEquals("u", new WebAppConfig("X").getUrl());
        assertEquals("w", new WebAppConfig("Y").getUrl());
        // An empty icon name falls back to "ic_favorite".
        assertEquals("ic_favorite", new AgendaConfig("X").getFavoriteIconName());
        assertEquals("star", new AgendaConfig("Y").getFavoriteIconName());
        assertTrue(new AgendaConfig("X").isAuthenticationEnabled());
        assertEquals(List.of("a"), new AgendaConfig("X").getAuthAllowedContacts());
        AuthOidcConfig oidc = new AuthOidcConfig("AuthOidc");
        assertEquals(server.getUrl() + "/oidc/token", oidc.getTokenEndpoint());
        assertEquals(List.of("openid", "profile"), oidc.getATScopes());
        assertTrue(oidc.getLogoutParamsInUrl() && !oidc.getATAddClientId());
        assertEquals("Groups", new ConfigModuleWrapper("Groups").getTitleAnalytics());
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        // With group Nord, the Groups title becomes "Groups (Nord) ", trailing space included,
        // while News stays unchanged.
        assertEquals("Groups (Nord) ", new ConfigModuleWrapper("Groups").getTitleAnalytics());
        assertEquals("News", new ConfigModuleWrapper("News").getTitleAnalytics());
    }

    @Test
    public void contentGroupWithAndWithoutOidc() throws Exception {
        ContentGroup g = ContentGroup.getInstance();
        g.edit().setGroup("Sued").apply();
        assertTrue(g.hasGroup("News"));
        assertEquals("Sued", g.getMainGroup());
        // Setting the group to null makes hasGroup false.
        g.edit().setGroup(null).apply();
        assertFalse(g.hasGroup("News"));
        g.edit().setGroup("Sued").apply();
        // Once the provider is Oidc, the stored "Sued" is no longer returned and getGroup gives ""
        // until login.
        loadConfig(c -> module(c, "App").addProperty("AuthProvider", "Oidc"));
        assertEquals("", g.getGroup("News"));
        PeAuthManager auth = PeAuthManager.getInstance();
        // Feeds an authorization response with code "anna" straight back, skipping the browser;
        // after login both lookups give "Nord" instead of the stored "Sued".
        auth.authenticate((q, e) -> auth.onAuthorizationCompleted(new AuthorizationResponse.Builder(q).setAuthorizationCode("anna").build(), null, (ok, x) -> { }));
        waitFor(auth::isLoggedIn);
        assertEquals("Nord", g.getGroup("News"));
        assertEquals("Nord", g.getMainGroup());
    }
}
