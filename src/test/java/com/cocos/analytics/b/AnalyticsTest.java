/*
 * Runs the analytics path inside the started app: a heartbeat is queued, stored and uploaded to a
 * local collector. Each test reads RecordStore.count() first, because the store may already hold
 * records, and asserts relative to that count.
 */
package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;

import java.lang.reflect.Field;
import java.util.List;

import collector.Collector;

import org.cocos2dx.javascript.AppTest;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppTest {
    /**
     * The agent's EventManager.
     */
    private static EventManager manager() throws Exception {
        // The agent keeps its manager private, so the test reads the field by reflection.
        Field field = CAAgent.class.getDeclaredField("eventManager");
        field.setAccessible(true);
        return (EventManager) field.get(CAAgent.sharedInstance());
    }

    /**
     * A heartbeat, then a check that uploads what is stored; returns once the upload has ended.
     */
    private static void upload(EventManager manager) throws Exception {
        EventManager.sendHeartbeat(manager);
        EventManager.checkAndUploadLog(manager);
        // Blocks on the manager's upload future so the assertions see the upload's result.
        manager.uploadFuture.get();
    }

    @Test
    public void heartbeatIsStoredUploadedAndThenDeleted() throws Exception {
        Collector collector = Collector.start(8765);
        try {
            int stored = RecordStore.count();
            upload(manager());
            List<JSONObject> records = collector.records();
            // With 2 records already stored, the collector gets 3, and the heartbeat is at index 2
            // because readAll sends rows in id order.
            assertEquals(stored + 1, records.size());
            JSONObject heartbeat = records.get(stored);
            assertEquals("userEvent", heartbeat.getString("type"));
            JSONObject event = new JSONObject(heartbeat.getString("content"));
            assertEquals("heartbeat", event.getString("type"));
            assertEquals("com.business.board.game", event.getString("package"));
            // The count is 0 because a 2xx answer deletes every row that the upload read.
            assertEquals(0, RecordStore.count());
        } finally {
            collector.stop();
        }
    }

    @Test
    public void noHeartbeatWhilePaused() throws Exception {
        int stored = RecordStore.count();
        // Pausing calls stopHeartbeat, and the test expects the send and flush that follow to
        // store nothing.
        controller.pause();
        EventManager.sendHeartbeat(manager());
        manager().flushUserEvents();
        controller.resume();
        assertEquals(stored, RecordStore.count());
    }

    @Test
    public void recordsStayWhenTheCollectorIsDown() throws Exception {
        int stored = RecordStore.count();
        upload(manager());
        assertEquals(stored + 1, RecordStore.count());
        // No collector listens here, so UploadTask logs the connection exception's message and
        // keeps the rows.
        assertTrue(logs("CocosAnalytics").toString().contains("Connection refused"));
    }
}
