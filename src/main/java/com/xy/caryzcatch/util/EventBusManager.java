package com.xy.caryzcatch.util;

import de.greenrobot.event.EventBus;

/**
 * Holds the one app-wide bus. Subscribers use the EventBus 2.x naming convention
 * (public void onEventMainThread(EventBusMode)).
 */
public class EventBusManager {

    private static EventBusManager eventBusManager;
    private final EventBus globalEventBus = new EventBus();

    private EventBusManager() {
    }

    public static synchronized EventBusManager getInstance() {
        if (eventBusManager == null) {
            eventBusManager = new EventBusManager();
        }
        return eventBusManager;
    }

    public EventBus getGlobalEventBus() {
        return globalEventBus;
    }
}
