package de.rennemex.mlfbase.bus.events;

import de.rennemex.mlfbase.CacheModel;

/**
 * Posted after a module load; the model is null when the load failed.
 */
public class ModuleDataLoadEvent {
    public final CacheModel model;

    public ModuleDataLoadEvent(CacheModel model) {
        this.model = model;
    }
}
