/*
 * Turns three system broadcasts into bus events, each carrying the state read when the broadcast
 * arrives. Connectivity uses NetworkStateUtil.isOnline, Bluetooth uses the broadcast's state
 * extra, and location asks LocationManager whether GPS is enabled. Other actions are ignored.
 */
package de.rennemex.mlfbase.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.BluetoothStateChangedEvent;
import de.rennemex.mlfbase.bus.events.GpsLocationChangedEvent;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.utility.NetworkStateUtil;

/**
 * Registered by the App: posts the network, Bluetooth and location switches on the bus.
 */
public class DeviceStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            BusProvider.getInstance().post(new NetworkStateChangedEvent(NetworkStateUtil.isOnline(context)));
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra counts as off; only STATE_ON posts true, so the turning-on and
            // turning-off states post false.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            BusProvider.getInstance().post(new BluetoothStateChangedEvent(state == BluetoothAdapter.STATE_ON));
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked, so network-based location alone reports off.
            BusProvider.getInstance().post(new GpsLocationChangedEvent(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)));
        }
    }
}
