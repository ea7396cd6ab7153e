/*
 * Runnable bound to one EventManager; its run asks that manager to check the store and upload.
 */
package com.cocos.analytics.b;

/**
 * Scheduler task: checks the store and starts an upload. The other tasks extend it for the
 * manager they run on.
 */
class CheckAndUploadLogTask implements Runnable {
    /**
     * Package-visible so subclasses run their own step on the same manager.
     */
    final EventManager manager;

    CheckAndUploadLogTask(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventManager.checkAndUploadLog(manager);
    }
}
