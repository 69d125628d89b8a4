/*
 * Posted on the bus when Bluetooth changes; isOn means it is fully on.
 */
package de.rennemex.mlfbase.bus.events;

public class BluetoothStateChangedEvent {
    public final boolean isOn;

    public BluetoothStateChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
