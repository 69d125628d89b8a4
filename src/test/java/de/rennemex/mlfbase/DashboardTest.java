/*
 * Drives DashboardActivity under Robolectric through its navigation menu, dashboard tiles and
 * launch intent extras. It also covers connectivity, Bluetooth and location broadcasts, the back
 * key and a refused location permission. next and opened take started activities from the
 * application shadow, so each check consumes one intent in the order they were started. click
 * looks up a view by its text in the current DashboardFragment.fragment and idles the main looper
 * so the work that click queues runs before the asserts.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.google.android.material.navigation.NavigationView;
import de.rennemex.mlfbase.features.chat.*;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.*;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.service.*;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import java.util.ArrayList;
import static java.util.concurrent.TimeUnit.SECONDS;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class DashboardTest extends AppTestBase {
    /**
     * Permission that refusedLocationOffersSettings denies and then reports as refused.
     */
    static final String LOC = android.Manifest.permission.ACCESS_FINE_LOCATION;

    static DashboardActivity start(Intent i) {
        return Robolectric.buildActivity(DashboardActivity.class, i).setup().get();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails with a NullPointerException when nothing was started, since getComponent is called on
     * null.
     */
    static Intent opened(Class<?> c) {
        Intent i = next();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(String text) {
        ArrayList<View> v = new ArrayList<>();
        // Takes the first view whose text matches; when nothing matches, get(0) throws.
        DashboardFragment.fragment.getView().findViewsWithText(v, text, View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The third argument is the contact list; "team" opens the chat and any other list is refused.
     */
    static void chatLogIn(String list) {
        ChatPrefs.getInstance().edit().logIn("u", "t", list).apply();
    }

    @Test
    public void menuAndEntriesOpenFeatures() {
        DashboardActivity a = start(null);
        ((NavigationView) a.findViewById(R.id.navigation)).getMenu().performIdentifierAction(5, 0);
        assertEquals("Settings", opened(SettingsActivity.class).getStringExtra("CALLER_FEATURENAME"));
        // The same tile gives three outcomes: login while logged out, refusal for list "other",
        // and the chat detail for "team".
        click("Chat");
        opened(ChatLoginActivity.class);
        chatLogIn("other");
        click("Chat");
        assertEquals("Sie sind fuer diesen Chat nicht freigeschaltet.", shadowOf(dialog()).getMessage());
        chatLogIn("team");
        click("Chat");
        assertEquals("team", opened(ChatsDetailActivity.class).getStringExtra("ARTICLENUMBER"));
    }

    @Test
    public void launchIntentRoutes() {
        // Logged out, this intent routes by CALLER_FEATURENAME to Settings; logged in to "team",
        // the same intent opens the chat detail, and both keep ARTICLENUMBER 42.
        Intent i = new Intent().putExtra("SHOW_DIALOG", true).putExtra("IS_CHAT", true)
                .putExtra("CALLER_FEATURENAME", "Settings").putExtra("ARTICLENUMBER", "42");
        start(i);
        assertEquals("42", opened(SettingsActivity.class).getStringExtra("ARTICLENUMBER"));
        chatLogIn("team");
        start(i);
        assertEquals("42", opened(ChatsDetailActivity.class).getStringExtra("ARTICLENUMBER"));
    }

    @Test
    public void onlineReloadsBannerAndPush() throws Exception {
        DashboardActivity a = start(null);
        TextView banner = (TextView) BannerFragment.getInstance().getView();
        assertFalse(banner.isShown());
        // A connectivity broadcast starts a Dashboard module load and shows a progress bar as the
        // last child of the content view.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(PEDataService.ACTION_GET_MODULE_DATA, load.getAction());
        assertEquals("Dashboard", load.getStringExtra("MODULENAME"));
        ViewGroup content = a.findViewById(android.R.id.content);
        View progress = content.getChildAt(content.getChildCount() - 1);
        assertTrue(progress instanceof ProgressBar && progress.isShown());
        // The started service is run by hand; when it finishes, the banner text appears, the
        // progress bar hides and the push service is started.
        Robolectric.buildService(PEDataService.class, load).create().startCommand(0, 1);
        waitFor(banner::isShown);
        assertEquals("Willkommen im MLF Portal", banner.getText().toString());
        assertFalse(progress.isShown());
        assertEquals(GooglePushMobilePortalMobileService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bluetoothOrGpsRedraws() {
        start(null);
        // Each broadcast must replace DashboardFragment.fragment with a new instance that is
        // attached to the activity.
        for (String action : new String[]{BluetoothAdapter.ACTION_STATE_CHANGED, LocationManager.PROVIDERS_CHANGED_ACTION}) {
            Fragment f = DashboardFragment.fragment;
            app.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            assertNotSame(f, DashboardFragment.fragment);
            assertTrue(DashboardFragment.fragment.isAdded());
        }
    }

    @Test
    public void backClosesDrawerElseHome() {
        DashboardActivity a = start(null);
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so only the close below animates.
        d.openDrawer(Gravity.LEFT, false);
        a.onBackPressed();
        // Advances looper time and then the drawer's scroller by hand, since no frames are drawn
        // under test.
        ShadowLooper.idleMainLooper(1, SECONDS);
        d.computeScroll(); // as a drawn frame would
        ShadowLooper.idleMainLooper();
        assertFalse(d.isDrawerOpen(Gravity.LEFT));
        // The first back press only closes the drawer and starts nothing; the second starts a
        // home-category intent.
        assertNull(next());
        a.onBackPressed();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void refusedLocationOffersSettings() {
        shadowOf(app).denyPermissions(LOC);
        DashboardActivity a = start(null);
        // -1 is PERMISSION_DENIED, answering the request code the activity itself used.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[]{LOC}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.permission_fine_location_rationale_message), shadowOf(dialog()).getMessage());
        // Choosing the negative button of the rationale dialog finishes the activity.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
