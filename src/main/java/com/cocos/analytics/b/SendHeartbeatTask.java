/*
 * Runnable that asks EventManager to send one heartbeat for its manager.
 */
package com.cocos.analytics.b;

/**
 * Scheduler task: adds a heartbeat event.
 */
final class SendHeartbeatTask extends CheckAndUploadLogTask {
    SendHeartbeatTask(EventManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        EventManager.sendHeartbeat(manager);
    }
}
