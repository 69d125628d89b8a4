/*
 * Robolectric tests of the dashboard's access rules: a one-time confirmation, feature and app
 * passwords, and content-group passwords that switch group and reload data. They also cover the
 * offline case and the e-mail menu entry. The helpers open a feature on the started
 * DashboardActivity, answer the newest dialog with an optional password and a button, and read its
 * message. start, dialog, next, opened and click are statically imported from DashboardTest. In
 * this config the features open SettingsActivity, which the assertions take as proof that access
 * was granted.
 */
package de.rennemex.mlfbase;

import static android.app.AlertDialog.*;
import static de.rennemex.mlfbase.DashboardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.service.*;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class AccessRulesTest extends AppTestBase {
    /**
     * Activity under test, set by each test that calls open().
     */
    DashboardActivity a;

    void open(String feature) {
        a.displayMainMenuFeature(feature);
        // Runs the posted dialog work before the test inspects it.
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog answer(String password, int button) {
        AlertDialog d = dialog();
        // Only a dialog whose view is an EditText takes a password; null skips typing.
        if (password != null) ((EditText) shadowOf(d).getView()).setText(password);
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return d;
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * Passing the previous dialog checks that no new one appeared, so access is remembered; the
     * feature name must reach SettingsActivity as CALLER_FEATURENAME.
     */
    void opensNoDialog(String feature, AlertDialog last) {
        open(feature);
        assertSame(last, dialog());
        assertEquals(feature, opened(SettingsActivity.class).getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void confirmOnce() {
        a = start(null);
        open("News");
        assertEquals("Bitte bestaetigen Sie die Nutzungsbedingungen.", message());
        // Declining opens nothing, and the next open asks again.
        answer(null, BUTTON_NEGATIVE);
        assertNull(next());
        open("News");
        AlertDialog d = answer(null, BUTTON_POSITIVE);
        opened(SettingsActivity.class);
        opensNoDialog("News", d);
    }

    @Test
    public void passwordOfFeature() {
        a = start(null);
        open("Protected");
        // A wrong password shows the retry message and opens nothing; the next answer goes to that
        // new dialog.
        answer("falsch", BUTTON_POSITIVE);
        assertEquals("Falsches Passwort, bitte erneut versuchen.", message());
        assertNull(next());
        AlertDialog d = answer("geheim", BUTTON_POSITIVE);
        opened(SettingsActivity.class);
        opensNoDialog("Protected", d);
    }

    @Test
    public void appPasswordForModulesWithoutOwn() throws Exception {
        // App-wide password plus AccessControlEnabled on Settings: one correct entry for News also
        // lets Settings open without a dialog.
        loadConfig(c -> {
            module(c, "App").addProperty("AccessControlPassword", "app1");
            module(c, "Settings").addProperty("AccessControlEnabled", true);
        });
        a = start(null);
        open("News");
        AlertDialog d = answer("app1", BUTTON_POSITIVE);
        opened(SettingsActivity.class);
        opensNoDialog("Settings", d);
    }

    @Test
    public void groupPasswordSelectsAndReloads() throws Exception {
        a = start(null);
        // A cached row for Groups, so the test can see that choosing a group clears the cache.
        app.getDaoSession().getCacheModelDao().insert(new CacheModel(null, "Groups", "Articles", "{}"));
        open("Groups");
        // Password sued1 selects group Sued, empties the cache and starts two services in order:
        // push registration, then the full data load.
        answer("sued1", BUTTON_POSITIVE);
        assertEquals("Sued", ContentGroup.getInstance().getGroup("Groups"));
        assertEquals(0, app.getDaoSession().getCacheModelDao().count());
        assertEquals(GooglePushMobilePortalMobileService.ACTION_REGISTER_TO_MOBILEPORTAL, shadowOf(app).getNextStartedService().getAction());
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(PEDataService.ACTION_GET_ALL_DATA, load.getAction());
        // A progress dialog stays up, and no activity opens until the data load finishes.
        AlertDialog progress = dialog();
        assertTrue(progress.isShowing());
        assertNull(next());
        // Runs the load by hand, because Robolectric only records started services; waitFor then
        // polls until the progress dialog closes.
        Robolectric.buildService(PEDataService.class, load).create().startCommand(0, 1);
        waitFor(() -> !progress.isShowing());
        assertEquals("Groups", opened(SettingsActivity.class).getStringExtra("CALLER_FEATURENAME"));
    }

    @Test
    public void selectedGroupAndOffline() {
        // Group Nord is chosen before the activity starts.
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        a = start(null);
        // Drops the services the start itself requested, so the later null check sees only those
        // caused by the answers.
        shadowOf(app).clearStartedServices();
        open("Groups");
        answer("sued1", BUTTON_POSITIVE);
        // With Nord selected, the other group's password is rejected, and Nord's own password
        // opens the feature without starting any service.
        assertEquals("Unbekanntes Passwort.", message());
        answer("nord1", BUTTON_POSITIVE);
        opened(SettingsActivity.class);
        assertNull(shadowOf(app).getNextStartedService());
        // With no group and no network, a group password shows the offline message instead of
        // loading.
        ContentGroup.getInstance().edit().setGroup("").apply();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open("Groups");
        answer("sued1", BUTTON_POSITIVE);
        assertEquals("Keine Internetverbindung.", message());
        assertNull(next());
    }

    @Test
    public void emailEntryStartsMail() {
        // The Kontakt entry must start an ACTION_SENDTO intent with the configured recipient and
        // subject.
        start(null);
        click("Kontakt");
        Intent i = next();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("info@localhost", i.getData().getSchemeSpecificPart());
        assertEquals("Anfrage aus der App", i.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
