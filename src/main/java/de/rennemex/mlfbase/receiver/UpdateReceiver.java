/*
 * Schedules a repeating wake-up alarm that broadcasts back to this receiver, and hands each alarm
 * firing to DownloadCheckService through WakefulIntentService. scheduleAlarm and unScheduleAlarm
 * build equal PendingIntents, with the same explicit component, no action and request code 0, so
 * cancel matches the alarm that was set. onReceive uses the intent's action to tell an alarm
 * firing apart from any other broadcast delivered here, which only re-arms the alarm.
 */
package de.rennemex.mlfbase.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import de.rennemex.mlfbase.service.DownloadCheckService;

import java.util.Calendar;

public class UpdateReceiver extends BroadcastReceiver {
    public static void scheduleAlarm(Context ctxt) {
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ctxt, UpdateReceiver.class);
        // Setting a repeating alarm with an equal PendingIntent replaces the earlier alarm, so
        // repeated calls leave one alarm rather than stacking them.
        PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i, PendingIntent.FLAG_IMMUTABLE);

        Calendar calBeginning = Calendar.getInstance();
        calBeginning.set(Calendar.HOUR_OF_DAY, 13);
        calBeginning.set(Calendar.MINUTE, 8);
        calBeginning.set(Calendar.SECOND, 0);
        calBeginning.set(Calendar.MILLISECOND, 0);
        if (calBeginning.getTimeInMillis() < System.currentTimeMillis()) {
            calBeginning.add(Calendar.DAY_OF_YEAR, 1);
        }

        // First check after 30 seconds, then every 4 minutes
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000L, 240000L, pi);
    }

    /**
     * Matches the alarm by rebuilding the same PendingIntent: same component, no action, request
     * code 0; changing any of these in only one method would leave the alarm uncancelled.
     */
    public static void unScheduleAlarm(Context ctxt) {
        Intent i = new Intent(ctxt, UpdateReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);

        mgr.cancel(pi);
    }

    public void onReceive(Context ctxt, Intent intent) {
        // The alarm intent from scheduleAlarm carries no action, so a null action marks an alarm
        // firing; any broadcast with an action only reschedules.
        if (intent.getAction() == null) {
            WakefulIntentService.sendWakefulWork(ctxt, DownloadCheckService.class);
        } else {
            scheduleAlarm(ctxt);
        }
    }
}
