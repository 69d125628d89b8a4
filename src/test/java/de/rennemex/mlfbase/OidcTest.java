/*
 * Exercises features gated by OIDC on DashboardActivity, with the auth provider switched to Oidc
 * and Groups disabled. start installs a fake browser package that resolves browsable http and
 * https VIEW intents, so AppAuth has an app to launch for authorization. authorize answers that
 * activity-for-result with a built response or a cancel. reload waits for the PEDataService start
 * and runs it. opened drains the started activities into seen, so later checks can still find
 * earlier ones.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import android.net.Uri;
import androidx.preference.PreferenceManager;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.service.PEDataService;
import net.openid.appauth.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class OidcTest extends AppTestBase {
    DashboardActivity a;
    Intent svc;
    /**
     * Collects CALLER_FEATURENAME across drains, because each getNextStartedActivity call removes
     * the intent it returns.
     */
    java.util.Set<String> seen = new java.util.HashSet<>();

    @Before
    public void start() throws Exception {
        loadConfig(c -> {
            module(c, "App").addProperty("AuthProvider", "Oidc");
            module(c, "Groups").addProperty("Enabled", false);
        });
        PackageInfo p = new PackageInfo();
        p.packageName = "b";
        p.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(p);
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "b";
        r.activityInfo.name = "b.B";
        r.filter = new IntentFilter(Intent.ACTION_VIEW);
        r.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        r.filter.addDataScheme("http");
        r.filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE), r);
        a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private void authorize(String code) throws Exception {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The request is read back from the "authRequest" extra, which lets the test check the
        // client id and build a matching response.
        AuthorizationRequest q = AuthorizationRequest.jsonDeserialize(r.intent.getStringExtra("authRequest"));
        assertEquals("mlfbase-app", q.clientId);
        // A null code sends result 0 (canceled) with no data; otherwise it sends -1 (OK) with the
        // response intent.
        shadowOf(a).receiveResult(r.intent, code == null ? 0 : -1,
                code == null ? null : new AuthorizationResponse.Builder(q).setAuthorizationCode(code).build().toIntent());
    }

    private void reload() throws Exception {
        // svc persists across calls, so an intent already taken is checked again before a new one
        // is pulled; "Protected" must not open before the reload runs.
        waitFor(() -> isData(svc) || isData(svc = shadowOf(app).getNextStartedService()));
        assertFalse(opened("Protected"));
        Robolectric.buildService(PEDataService.class, svc).create().startCommand(0, 1);
    }

    private static boolean isData(Intent i) {
        return i != null && i.getComponent().getClassName().equals(PEDataService.class.getName());
    }

    private boolean opened(String feature) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) seen.add(i.getStringExtra("CALLER_FEATURENAME"));
        return seen.contains(feature);
    }

    private void denied() throws Exception {
        // Matches only a showing AlertDialog with the refusal text, then dismisses it so the next
        // wait cannot match the same dialog again.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "Sie sind fuer diesen Bereich nicht berechtigt.".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void loginReloadsAndOpensFeature() throws Exception {
        a.displayMainMenuFeature("Protected");
        // The requested feature is stored in the default preferences so it can be opened once
        // authorization returns.
        assertEquals("Protected", PreferenceManager.getDefaultSharedPreferences(app).getString("AUTHORIZATION_FEATURENAME", null));
        authorize("anna");
        reload();
        waitFor(() -> opened("Protected"));
        assertTrue(server.getRequests().contains("POST /oidc/token"));
    }

    @Test
    public void deniedOrCancelledShowNotAuthorized() throws Exception {
        // News needs no login and opens at once.
        a.displayMainMenuFeature("News");
        assertTrue(opened("News"));
        a.displayMainMenuFeature("Protected");
        // A cancel, the unknown code "nobody", and "ben" (who logs in but lacks access) each end
        // in the refusal dialog, as do the disabled Groups and Chat.
        authorize(null);
        denied();
        a.displayMainMenuFeature("Protected");
        authorize("nobody");
        denied();
        a.displayMainMenuFeature("Protected");
        authorize("ben");
        reload();
        denied();
        for (String f : new String[]{"Groups", "Chat"}) {
            a.displayMainMenuFeature(f);
            denied();
        }
    }
}
