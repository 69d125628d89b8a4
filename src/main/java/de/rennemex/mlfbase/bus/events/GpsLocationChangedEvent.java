/*
 * Posted when location providers change; isOn reflects whether the GPS provider is enabled.
 */
package de.rennemex.mlfbase.bus.events;

public class GpsLocationChangedEvent {
    public final boolean isOn;

    public GpsLocationChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
