/*
 * Queues each start of the service to one background HandlerThread, which runs onHandleIntent for
 * the intents one after another in arrival order. After each intent it calls stopSelf with that
 * start's id, which stops the service only when no later start is pending. onDestroy then ends the
 * thread's looper.
 */
package de.rennemex.mlfbase.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

/**
 * An intent service: each start is queued to one background worker that runs onHandleIntent,
 * and the service stops itself after the last one.
 */
public abstract class PriorityIntentService extends Service {
    private final String name;
    private Looper serviceLooper;
    private Handler serviceHandler;

    public PriorityIntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The worker runs at background priority, below the UI thread.
        HandlerThread thread = new HandlerThread("PriorityIntentService[" + name + "]", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new Handler(serviceLooper) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
                stopSelf(msg.arg1);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
        // Not sticky: if the process is killed, the system does not recreate the service to
        // redeliver intents it already handed over.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);
}
