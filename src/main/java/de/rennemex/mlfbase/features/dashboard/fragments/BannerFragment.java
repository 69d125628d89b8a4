/*
 * Keeps one shared banner fragment whose view is a padded text view. Each time the view is
 * created, and whenever initialize is called again from outside, it reads the CacheModel row of
 * category AppBanner with the highest ID. It shows that row's BannerText, and hides the view when
 * no such row exists.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;

import java.util.List;

/**
 * The dashboard's banner: the text of the newest cached AppBanner data, {"BannerText": ...}.
 */
public class BannerFragment extends Fragment {
    /**
     * Shared by all callers: getInstance creates it on the first call and returns the same object
     * after that.
     */
    private static BannerFragment instance;

    public static BannerFragment getInstance() {
        if (instance == null) {
            instance = new BannerFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView banner = new TextView(getContext());
        // 16 dp converted to pixels, for example 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        return banner;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initialize();
    }

    /**
     * Shows the banner, or nothing when no banner data is cached; does nothing while the banner
     * is not shown.
     */
    public void initialize() {
        // getView is null before onCreateView and after the view is destroyed, so calls made in
        // those windows return early.
        TextView banner = (TextView) getView();
        if (banner == null) {
            return;
        }
        // Sorting by Id descending with a limit of 1 picks the row with the highest ID.
        List<CacheModel> rows = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(CacheModelDao.Properties.Category.eq("AppBanner"))
                .orderDesc(CacheModelDao.Properties.Id).limit(1).list();
        if (rows.isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            // Throws if the stored data is not a JSON object or has no BannerText field.
            banner.setText(JsonParser.parseString(rows.get(0).getData()).getAsJsonObject().get("BannerText").getAsString());
            banner.setVisibility(View.VISIBLE);
        }
    }
}
