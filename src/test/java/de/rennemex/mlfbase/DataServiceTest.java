/*
 * Runs PEDataService for the all-data and single-module actions and records which bus events it
 * posts. load registers this object on the Otto bus only while one run lasts. It then returns the
 * events in order, followed by the cached rows. rows lists each row's feature name and adds + when
 * its data is longer than 2 characters, so a row holding only "{}" gets no mark.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.utility.CacheUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DataServiceTest extends AppTestBase {
    /**
     * A thread-safe list, since bus callbacks add to it while waitFor reads it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Subscribe public void on(ModuleDataLoadEvent e) {
        // A failed load posts a null model and is recorded as "-"; otherwise the entry is
        // feature/category.
        events.add(e.model == null ? "-" : e.model.getFeatureName() + "/" + e.model.getCategory());
    }

    @Subscribe public void on(AllModuleDataLoaded e) {
        events.add("All");
    }

    String load(String action, String... extras) throws Exception {
        events.clear();
        BusProvider.getInstance().register(this);
        Intent intent = new Intent(action);
        // When extras are given, both are needed: index 0 is the module name and index 1 the
        // module type.
        if (extras.length > 0) intent.putExtra("MODULENAME", extras[0]).putExtra("MODULETYPE", extras[1]);
        Robolectric.buildService(PEDataService.class, intent).create().startCommand(0, 1);
        // A single module posts one event; with this config the full load posts three, one per
        // module plus AllModuleDataLoaded.
        int n = extras.length > 0 ? 1 : 3;
        waitFor(() -> events.size() == n);
        BusProvider.getInstance().unregister(this);
        return events + " " + rows();
    }

    String load() throws Exception {
        return load(PEDataService.ACTION_GET_ALL_DATA);
    }

    static String rows() {
        StringBuilder s = new StringBuilder();
        for (CacheModel m : App.getInstance().getDaoSession().getCacheModelDao().loadAll())
            s.append(m.getFeatureName()).append(m.getData().length() > 2 ? "+" : "").append(' ');
        return s.toString().trim();
    }

    @Test
    public void allDataLoadStoresRowPerModuleThenAllLoaded() throws Exception {
        assertEquals("[Dashboard/AppBanner, Groups/Articles, All] Dashboard+ Groups+", load());
        // A second full load gives the same two rows, so rows are replaced rather than added
        // again.
        assertEquals("[Dashboard/AppBanner, Groups/Articles, All] Dashboard+ Groups+", load());
        // Loading Kiosk as a Dashboard type posts Kiosk/AppBanner and adds a third row.
        assertEquals("[Kiosk/AppBanner] Dashboard+ Groups+ Kiosk+",
                load(PEDataService.ACTION_GET_MODULE_DATA, "Kiosk", "Dashboard"));
    }

    @Test
    public void failedLoadPostsNoModelKeepsCacheAndRemoveCacheEmptiesIt() throws Exception {
        load();
        // With a wrong API key, and again with the server stopped, each module posts a null model
        // and the old rows stay; only removeCache empties the table.
        app.APIKey = "wrong";
        assertEquals("[-, -, All] Dashboard+ Groups+", load());
        server.stop();
        assertEquals("[-, -, All] Dashboard+ Groups+", load());
        CacheUtil.removeCache();
        assertEquals("", rows());
    }
}
