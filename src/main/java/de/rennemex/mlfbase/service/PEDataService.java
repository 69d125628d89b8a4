/*
 * Loads each configured module's data from its "DataUrl", sending the app's API key, and replaces
 * that module's cached row with the answer. Intents are handled one at a time on the base class's
 * worker thread. A run of ACTION_GET_ALL_DATA therefore loads module by module and posts
 * AllModuleDataLoaded only after the last load has posted its own event. ACTION_GET_MODULE_DATA
 * loads the one module named in the "MODULENAME" extra.
 */
package de.rennemex.mlfbase.service;

import android.content.Intent;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.AllModuleDataLoaded;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;

import okhttp3.Response;

/**
 * Loads module data from each module's "DataUrl" with the app's key, keeps it as CacheModel rows
 * and posts a ModuleDataLoadEvent per module (with no model when the load failed).
 */
public class PEDataService extends PriorityIntentService {
    public static final String ACTION_GET_ALL_DATA = "de.rennemex.actions.ACTION_GET_ALL_DATA";
    public static final String ACTION_GET_MODULE_DATA = "de.rennemex.actions.ACTION_GET_MODULE_DATA";

    public PEDataService() {
        super("PEDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action and is dropped.
        if (intent == null) {
            return;
        }
        if (ACTION_GET_ALL_DATA.equals(intent.getAction())) {
            for (String name : PEConfigReader.getModuleNames()) {
                ConfigModule module = PEConfigReader.getModuleByString(name);
                // Modules with a missing or empty DataUrl are skipped and post no
                // ModuleDataLoadEvent.
                if (!TextUtils.isEmpty(module.getString("DataUrl"))) {
                    load(name, module);
                }
            }
            BusProvider.getInstance().post(new AllModuleDataLoaded());
        } else if (ACTION_GET_MODULE_DATA.equals(intent.getAction())) {
            String name = intent.getStringExtra("MODULENAME");
            ConfigModule module = PEConfigReader.getModuleByString(name);
            // A name that the config lacks, such as the kiosk dashboard's, loads its type's module.
            if (module == null) {
                // Feature.valueOf needs the "MODULETYPE" extra to match a Feature constant
                // exactly, e.g. "Dashboard".
                module = PEConfigReader.getModule(Feature.valueOf(intent.getStringExtra("MODULETYPE")));
            }
            load(name, module);
        }
    }

    /**
     * Replaces the feature's cached rows with the answer body and posts a ModuleDataLoadEvent in
     * every case; try-with-resources closes the response. A null or unsuccessful response, or any
     * exception, leaves model null, so listeners get a null model for a failed load.
     */
    private void load(String featureName, ConfigModule module) {
        CacheModel model = null;
        try (Response response = RequestHelper.getInstance().getResponseFromUrl(module.getString("DataUrl"), App.getInstance().APIKey)) {
            if (response != null && response.isSuccessful()) {
                CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
                // Removes this feature's earlier rows first, so the insert leaves a single current
                // row for it.
                dao.queryBuilder().where(CacheModelDao.Properties.FeatureName.eq(featureName)).buildDelete().executeDeleteWithoutDetachingEntities();
                model = new CacheModel(null, featureName, module.getString("Category"), response.body().string());
                dao.insert(model);
            } else {
                Logger.LogError("Loading the data of " + featureName + " failed");
            }
        } catch (Exception e) {
            Logger.LogError("Loading the data of " + featureName + " failed: " + e.getMessage());
        }
        BusProvider.getInstance().post(new ModuleDataLoadEvent(model));
    }
}
