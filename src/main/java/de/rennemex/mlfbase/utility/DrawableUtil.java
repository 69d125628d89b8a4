/*
 * Colours action bars, menus and drawables with the App module's navigation-bar colours from the
 * config, and looks up drawable resources by name. The colour helpers read PEConfigReader, so the
 * config must be loaded before they run.
 */
package de.rennemex.mlfbase.utility;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;

public class DrawableUtil {

    /**
     * The action bar in the App module's navigation bar colour.
     */
    public static void setActionbarStyles(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(PEConfigReader.getAppModule().getColorAsInt("NavBarBackColor")));
        }
    }

    public static void applyColorFilter(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The id of the drawable of that name; 0 when there is none.
     */
    public static int getDrawableIntByName(String name) {
        App app = App.getInstance();
        // getIdentifier searches the app's own package; a name like "ic_launcher" gives its id,
        // and an unknown name gives 0.
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    /**
     * Menu icons and titles in the navigation bar's font colour.
     */
    public static void setMenuItemsColor(Menu menu) {
        int color = PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            applyColorFilter(item.getIcon(), color);
            SpannableString title = new SpannableString(item.getTitle());
            // The span covers the whole title, so the colour applies to all its text; items
            // without an icon pass null, which applyColorFilter skips.
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
            item.setTitle(title);
        }
    }

    public static int getAppIconResourceId() {
        return R.drawable.ic_launcher;
    }
}
