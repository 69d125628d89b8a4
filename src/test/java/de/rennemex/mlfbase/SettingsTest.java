/*
 * Tests SettingsActivity: opening it from the dashboard menu, and unlocking advanced settings
 * through five menu taps and a PIN. It also covers server cache refresh requests chosen by config
 * flags, clearing the local cache, and logout in content-group, offline and OIDC modes. The static
 * helpers are shared with ChatTest. pref idles the main looper before searching the first fragment
 * so the preference fragment is attached. The logout tests click the button, confirm with yes, and
 * then check prefs, cache, started services, the server's requests and the button state.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.settings.*;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

import java.io.File;
import java.util.Set;
import java.util.HashSet;

import net.openid.appauth.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class SettingsTest extends AppTestBase {
    static final String LOGOUT = SettingsActivity.LOGOUT_BUTTON_KEY_NAME;

    /**
     * Builds a fresh dashboard on each call and returns the activity that the menu item started,
     * or null.
     */
    static Intent menu(int item) {
        ((NavigationView) Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.navigation))
                .getMenu().performIdentifierAction(item, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static SettingsActivity settings(Intent i) {
        return Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
    }

    static ButtonPreference pref(SettingsActivity a, String key) {
        ShadowLooper.idleMainLooper();
        // Returns null when the key is absent, as LOCAL_CACHE_BUTTON_KEY is outside advanced
        // settings.
        return ((PreferenceFragmentCompat) a.getSupportFragmentManager().getFragments().get(0)).findPreference(key);
    }

    static Button button(SettingsActivity a, String key) {
        return pref(a, key).getButton();
    }

    static String dialog() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void yes() {
        // -1 is the positive button; the looper is then idled so the click's work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        ShadowLooper.idleMainLooper();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    SettingsActivity advanced() {
        return settings(new Intent(app, SettingsActivity.class).putExtra("advancedsettings", true));
    }

    @Test
    public void menuOpensSettingsAndFiveQuickTapsThePin() {
        SettingsActivity s = settings(menu(5));
        assertEquals("Einstellungen", s.getTitle().toString());
        assertNull(pref(s, "LOCAL_CACHE_BUTTON_KEY"));
        // The check before each tap shows that the first four taps start nothing; only the fifth
        // starts PinActivity.
        for (int i = 0; i < 5; i++) {
            assertNull(next());
            shadowOf(s).clickMenuItem(R.id.action_advancedsettings);
        }
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, next()).setup().get();
        ViewGroup l = (ViewGroup) ((ViewGroup) pin.findViewById(android.R.id.content)).getChildAt(0);
        EditText e = (EditText) l.getChildAt(0);
        // PIN 1234 sets an error and starts nothing; 4711 opens advanced settings and finishes the
        // PIN screen.
        e.setText("1234");
        l.getChildAt(1).performClick();
        assertNotNull(e.getError());
        assertNull(next());
        e.setText("4711");
        l.getChildAt(1).performClick();
        Intent i = next();
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("advancedsettings", false));
        assertTrue(pin.isFinishing());
        assertNotNull(button(settings(i), "LOCAL_CACHE_BUTTON_KEY"));
    }

    @Test
    public void refreshServerCachesByAppConfig() throws Exception {
        // The default config sends three POSTs; after the flag changes, one click sends two
        // requests, the config refresh moving to azure and images to the cache service, while
        // article refresh stops.
        Button b = button(advanced(), "AZURE_CACHE_BUTTON_KEY");
        b.performClick();
        waitFor(() -> server.getRequests().size() == 3);
        assertEquals(Set.of("POST /cacheservice/update/config", "POST /cacheservice/update/articles", "POST /azure/api/refreshimagecache"),
                new HashSet<>(server.getRequests()));
        loadConfig(c -> {
            module(c, "App").addProperty("CacheServiceConfigActive", false);
            module(c, "App").addProperty("CacheServiceImagesActive", true);
            module(c, "Settings").addProperty("AzureCacheUpdateArticleCacheEnabled", false);
        });
        b.performClick();
        // getRequests keeps earlier entries, so the new pair sits at indices 3 to 5.
        waitFor(() -> server.getRequests().size() == 5);
        assertEquals(Set.of("POST /azure/api/refreshconfigcache", "POST /cacheservice/update/images"),
                new HashSet<>(server.getRequests().subList(3, 5)));
    }

    @Test
    public void clearLocalCacheDeletesRowsAndImages() throws Exception {
        CacheModelDao dao = app.getDaoSession().getCacheModelDao();
        dao.insert(new CacheModel(null, "News", "Articles", "{}"));
        // A file under the cache directory's images folder must be deleted along with the rows.
        File f = new File(app.getCacheDir(), "images/a.png");
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        button(advanced(), "LOCAL_CACHE_BUTTON_KEY").performClick();
        assertEquals(0, dao.count());
        assertFalse(f.exists());
        assertEquals("Der lokale Speicher wurde geleert.", dialog());
    }

    @Test
    public void logoutDropsContentGroupAndReloads() {
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        // The stored access password for App must be removed by logout.
        App.preferences.edit().putString(App.AccessControlAcceptedPassword + "App", "nord1").apply();
        app.getDaoSession().getCacheModelDao().insert(new CacheModel(null, "News", "Articles", "{}"));
        Button b = button(settings(null), LOGOUT);
        b.performClick();
        yes();
        assertEquals("", ContentGroup.getInstance().getGroup(""));
        assertFalse(App.preferences.contains(App.AccessControlAcceptedPassword + "App"));
        assertEquals(0, app.getDaoSession().getCacheModelDao().count());
        // Logout starts a full reload; the button stays enabled until AllModuleDataLoaded is
        // posted and then turns disabled.
        assertEquals(PEDataService.ACTION_GET_ALL_DATA, shadowOf(app).getNextStartedService().getAction());
        assertTrue(b.isEnabled());
        BusProvider.getInstance().post(new AllModuleDataLoaded());
        ShadowLooper.idleMainLooper();
        assertFalse(b.isEnabled());
    }

    @Test
    public void offlineLogoutSaysNoInternet() {
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        // With no active network, logout shows the no-internet message and the button stays
        // enabled.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Button b = button(settings(null), LOGOUT);
        b.performClick();
        yes();
        assertEquals("Keine Internetverbindung.", dialog());
        assertTrue(b.isEnabled());
    }

    @Test
    public void oidcLogoutEndsSession() throws Exception {
        loadConfig(c -> module(c, "App").addProperty("AuthProvider", "Oidc"));
        Uri u = Uri.parse(server.getUrl());
        // Seeds a logged-in state: an AuthState holding access token "t", saved in the
        // "PeAuthManager" preferences under "authState".
        AuthState s = new AuthState();
        s.update(new TokenResponse.Builder(new TokenRequest.Builder(new AuthorizationServiceConfiguration(u, u), "c")
                .setGrantType("password").build()).setAccessToken("t").build(), null);
        app.getSharedPreferences("PeAuthManager", 0).edit().putString("authState", s.jsonSerializeString()).commit();
        Button b = button(settings(null), LOGOUT);
        b.performClick();
        yes();
        // Waiting for the reload's service start covers the OIDC logout: the user is no longer
        // logged in and GET /oidc/logout was requested.
        waitFor(() -> shadowOf(app).getNextStartedService() != null);
        assertFalse(PeAuthManager.getInstance().isLoggedIn());
        assertTrue(server.getRequests().contains("GET /oidc/logout"));
        BusProvider.getInstance().post(new AllModuleDataLoaded());
        ShadowLooper.idleMainLooper();
        assertFalse(b.isEnabled());
        assertEquals("Sie wurden abgemeldet.", dialog());
    }
}
