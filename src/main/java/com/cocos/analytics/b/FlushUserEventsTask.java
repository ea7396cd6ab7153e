/*
 * Runnable that writes the manager's buffered user events into the store, using only the base
 * class's manager field.
 */
package com.cocos.analytics.b;

/**
 * Scheduler task: writes the buffered user events to the store.
 */
final class FlushUserEventsTask extends CheckAndUploadLogTask {
    FlushUserEventsTask(EventManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        manager.flushUserEvents();
    }
}
