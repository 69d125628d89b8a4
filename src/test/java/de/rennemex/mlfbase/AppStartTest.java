/*
 * Boots the app through the manifest's launcher activity under native graphics. It collects the
 * visible texts and the navigation menu titles, prints them along with a PNG of the decor view,
 * and then checks the toolbar title, the menu order and which entries the screen shows.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the launcher activity of the manifest, prints the texts on
 * the screen and writes target/screenshots/dashboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsToolbarMenuAndDashboard() throws Exception {
        // Resolving the launcher through the package manager keeps the test independent of which
        // activity class the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, and the looper idle runs
        // the work that was posted meanwhile.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        List<String> menuTitles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            menuTitles.add(menu.getItem(i).getTitle().toString());
        }
        System.out.println("Screen texts: " + texts);
        System.out.println("Menu entries: " + menuTitles);

        View decor = activity.getWindow().getDecorView();
        // With GraphicsMode NATIVE, draw() renders real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/dashboard.png");
        // Creates target/screenshots when it is missing; the path is relative to the working
        // directory.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertEquals("MLF Portal", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The menu must list all six entries in this order, while Gruppen must not be visible on
        // the screen itself.
        assertEquals(List.of("Neuigkeiten", "Intern", "Gruppen", "Chat", "Kontakt", "Einstellungen"), menuTitles);
        assertTrue(texts.containsAll(List.of("MLF Portal", "Neuigkeiten", "Intern", "Chat", "Kontakt")));
        assertTrue(!texts.contains("Gruppen"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown checks the view and its ancestors, so texts inside hidden containers are
        // skipped, and so are empty ones.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first in child order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
