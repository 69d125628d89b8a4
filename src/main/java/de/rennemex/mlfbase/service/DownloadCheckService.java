/*
 * Runs when its wakeful intent arrives and, if a network is connected, starts PEDataService to
 * reload all module data; offline it does nothing and waits for the next run.
 */
package de.rennemex.mlfbase.service;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.ServiceUtils;

/**
 * Run by the update alarm: when online, reloads all module data.
 */
public class DownloadCheckService extends WakefulIntentService {
    public DownloadCheckService() {
        super("DownloadCheckService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // Skipped offline, since every module load would fail.
        if (NetworkStateUtil.isOnline(this)) {
            Intent dataIntent = new Intent(this, PEDataService.class);
            dataIntent.setAction(PEDataService.ACTION_GET_ALL_DATA);
            ServiceUtils.startService(this, dataIntent);
        }
    }
}
