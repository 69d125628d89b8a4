/*
 * Builds the dashboard list in code, with one padded text entry per name in
 * PEConfigReader.firstLevelModulesWithDashboardIcons, in that order. Each entry shows the module's
 * Title next to the drawable named by its DashboardIcon. Tapping an entry hands the module name to
 * displayMainMenuFeature on the hosting DashboardActivity.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The dashboard: an entry with icon and title for each first-level module with a dashboard icon.
 */
public class DashboardFragment extends Fragment {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    public static DashboardFragment fragment;

    public static DashboardFragment getInstance() {
        if (fragment == null) {
            fragment = new DashboardFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout entries = new LinearLayout(getContext());
        entries.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, used both as the padding and as the gap between icon and text.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (String name : PEConfigReader.firstLevelModulesWithDashboardIcons) {
            ConfigModule module = PEConfigReader.getModuleByString(name);
            TextView entry = new TextView(getContext());
            entry.setText(module.getString("Title"));
            entry.setTextSize(18);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(padding, padding, padding, padding);
            entry.setCompoundDrawablePadding(padding);
            // Sets only the left drawable; 0 on the other three sides means none.
            entry.setCompoundDrawablesWithIntrinsicBounds(DrawableUtil.getDrawableIntByName(module.getString("DashboardIcon")), 0, 0, 0);
            // The cast requires a DashboardActivity host, and requireActivity throws if the
            // fragment is detached when the entry is tapped.
            entry.setOnClickListener(v -> ((DashboardActivity) requireActivity()).displayMainMenuFeature(name));
            entries.addView(entry);
        }
        return entries;
    }
}
