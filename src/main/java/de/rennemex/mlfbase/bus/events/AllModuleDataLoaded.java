package de.rennemex.mlfbase.bus.events;

/**
 * Posted when the all-data load has finished.
 */
public class AllModuleDataLoaded {
}
