/*
 * Drives the chat login and logout flows end to end: activities, the shared ChatPrefs singleton,
 * the cache table and the server's recorded requests. login taps navigation item 3 on a fresh
 * dashboard, fills the login form and waits until login succeeds or a new dialog appears. logout
 * taps the Settings logout button and confirms the prompt. The menu, settings, button, dialog, yes
 * and LOGOUT helpers come from SettingsTest by static import, so these tests share its Robolectric
 * setup.
 */
package de.rennemex.mlfbase;

import static de.rennemex.mlfbase.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.features.chat.*;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatTest extends AppTestBase {
    /**
     * Refusal text the tests expect when the stored contact list is not the chat's own; here
     * "vertrieb" is refused and "team" is accepted.
     */
    static final String NOT_AUTHORIZED = "Sie sind fuer diesen Chat nicht freigeschaltet.";

    ChatPrefs prefs() {
        return ChatPrefs.getInstance();
    }

    void login(String user) throws Exception {
        // While logged out, item 3 must lead to ChatLoginActivity; otherwise the form lookup below
        // would read the wrong layout.
        Intent i = menu(3);
        assertEquals(ChatLoginActivity.class.getName(), i.getComponent().getClassName());
        // The form root is the first child of the content view: child 0 is the user field and
        // child 1 the submit button.
        ViewGroup l = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(ChatLoginActivity.class, i).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) l.getChildAt(0)).setText(user);
        // Keeps the current newest dialog so the wait can tell when a new one appears, which is
        // how a refused login shows up.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        l.getChildAt(1).performClick();
        // Waiting on either outcome lets both a successful and a refused login return instead of
        // timing out.
        waitFor(() -> prefs().isLogged() || ShadowAlertDialog.getLatestAlertDialog() != d);
    }

    Button logout() {
        Button b = button(settings(null), LOGOUT);
        b.performClick();
        assertEquals("Wollen Sie sich vom Chat abmelden?", dialog());
        yes();
        // Returned so callers can check that the button is disabled after a completed logout and
        // enabled again after a failed one.
        return b;
    }

    @Test
    public void loginKeepsUserAndOpensChat() throws Exception {
        login("anna");
        assertEquals("anna", prefs().getUser());
        // Both the activity started right after login and a later tap on item 3 must open the chat
        // detail for list "team".
        for (Intent i : new Intent[]{shadowOf(app).getNextStartedActivity(), menu(3)}) {
            assertEquals(ChatsDetailActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("team", i.getStringExtra("ARTICLENUMBER"));
        }
    }

    @Test
    public void otherPersonListIsNotAuthorized() throws Exception {
        // Logging in straight through the prefs with a foreign list means the menu starts nothing
        // and shows the refusal; a form login as "ben" is refused the same way and leaves the
        // prefs logged out.
        prefs().edit().logIn("ben", "t", "vertrieb").apply();
        assertNull(menu(3));
        assertEquals(NOT_AUTHORIZED, dialog());
        prefs().edit().logOut().apply();
        login("ben");
        assertFalse(prefs().isLogged());
        assertEquals(NOT_AUTHORIZED, dialog());
    }

    @Test
    public void settingsLogoutDismissesContact() throws Exception {
        login("anna");
        // Nonzero message id and modified date let the checks below prove that logout resets both.
        prefs().edit().setMessageId(5).setModifiedDate(6).apply();
        CacheModelDao dao = app.getDaoSession().getCacheModelDao();
        // One Chat row and one News row: logout must delete only the Chat row.
        dao.insert(new CacheModel(null, "Chat", "Chat", "{}"));
        dao.insert(new CacheModel(null, "News", "Articles", "{}"));
        Button b = logout();
        waitFor(() -> !prefs().isLogged());
        assertTrue(server.getRequests().contains("POST /chat/contacts/dismiss"));
        SharedPreferences p = app.getSharedPreferences("ChatPrefs", 0);
        // Each key defaults to 1 when missing, so the sum is 0 only if both keys were written as
        // 0.
        assertEquals(0, p.getLong("pref_chat_message_id", 1) + p.getLong("pref_chat_modified_date", 1));
        assertEquals("News", dao.loadAll().get(0).getFeatureName());
        assertEquals(1, dao.count());
        assertFalse(b.isEnabled());
        assertEquals("Sie wurden vom Chat abgemeldet.", dialog());
    }

    @Test
    public void refusedDismissalShowsError() throws Exception {
        // With the token "wrong" the server refuses the dismiss call, so the user stays logged in
        // and the button is enabled again.
        prefs().edit().logIn("anna", "wrong", "team").apply();
        Button b = logout();
        waitFor(() -> dialog().equals("Die Abmeldung ist fehlgeschlagen."));
        assertTrue(prefs().isLogged());
        assertTrue(b.isEnabled());
    }

    @Test
    public void groupLogoutDismissesChatAfterReload() throws Exception {
        login("anna");
        // With a content group set, logout clears the group at once but ends the chat login only
        // after AllModuleDataLoaded is posted.
        ContentGroup.getInstance().edit().setGroup("Nord").apply();
        Button b = logout();
        assertEquals("", ContentGroup.getInstance().getGroup(""));
        assertTrue(prefs().isLogged());
        BusProvider.getInstance().post(new AllModuleDataLoaded());
        waitFor(() -> !prefs().isLogged());
        assertFalse(b.isEnabled());
    }
}
