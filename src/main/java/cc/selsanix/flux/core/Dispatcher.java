/*
 * Process-wide singleton that posts actions on the default EventBus and registers subscribers with
 * it. Actions therefore reach every subscriber registered through any caller.
 */
package cc.selsanix.flux.core;

import de.greenrobot.event.EventBus;

public class Dispatcher {
    private final EventBus eventBus;
    private static Dispatcher instance = new Dispatcher();

    public static Dispatcher getInstance() {
        return instance;
    }

    private Dispatcher() {
        eventBus = EventBus.getDefault();
    }

    public void dispatch(Action action) {
        eventBus.post(action);
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }
}
