/*
 * Posted on connectivity changes and carries the online state at that moment.
 */
package de.rennemex.mlfbase.bus.events;

public class NetworkStateChangedEvent {
    public final boolean isOnline;

    public NetworkStateChangedEvent(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
