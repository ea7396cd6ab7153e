package com.cocos.analytics.b;

/**
 * Scheduler task: adds a heartbeat event.
 */
final class c extends b {
    c(EventManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        EventManager.sendHeartbeat(manager);
    }
}
