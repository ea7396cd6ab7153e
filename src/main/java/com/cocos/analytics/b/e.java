package com.cocos.analytics.b;

/**
 * Scheduler task: writes the buffered user events to the store.
 */
final class e extends b {
    e(EventManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        manager.flushUserEvents();
    }
}
