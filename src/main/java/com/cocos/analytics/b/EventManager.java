/*
 * Buffers analytics events in memory, moves them into the local RecordStore, and uploads stored
 * records in the background. The constructor starts one scheduler thread that checks for uploads
 * every 30 seconds and sends a heartbeat every 60 seconds. It also creates a separate
 * single-thread executor for uploads. addEvent appends an event's JSON under a static lock and
 * queues a flush on the scheduler. checkAndUploadLog flushes first, then starts an upload only
 * when records exist. startHeartbeat and stopHeartbeat toggle a flag that the heartbeat task reads
 * on each run.
 */
package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.Event;
import com.cocos.analytics.a.HeartbeatEvent;
import com.cocos.analytics.c.AnalyticsLog;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class EventManager {
	/**
	 * Static, so every EventManager instance shares it; it guards both appending to userEvents and
	 * swapping it out during a flush.
	 */
	private static final Object LOCK = new Object();

	private ScheduledExecutorService scheduler = null;
	ExecutorService uploadExecutor = null;
	Future uploadFuture = null;

	private JSONArray userEvents = new JSONArray();

	boolean heartbeatEnabled = false;

	public EventManager() {
		this.scheduler = Executors.newSingleThreadScheduledExecutor();
		// With a fixed delay, each run starts 30 seconds after the previous one finishes, and the
		// first run comes 30 seconds after construction.
		this.scheduler.scheduleWithFixedDelay(new CheckAndUploadLogTask(this), 30L, 30L, TimeUnit.SECONDS);
		this.scheduler.scheduleWithFixedDelay(new SendHeartbeatTask(this), 60L, 60L, TimeUnit.SECONDS);
		// Uploads run on their own thread, so a slow upload never delays the flush, check and
		// heartbeat tasks on the scheduler.
		this.uploadExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Static and handed the manager by the scheduled task. It tries to open the store once per
	 * call and gives up quietly until the next run if opening fails.
	 */
	static void checkAndUploadLog(EventManager manager) {
		AnalyticsLog.debug("checkAndUploadLog");
		if (!CAAgent.isInited())
			return;
		if (!RecordStore.isOpen())
			RecordStore.open();
		if (!RecordStore.isOpen()) {
			AnalyticsLog.error("checkAndUploadLog, database is not open!");
			return;
		}
		manager.flushUserEvents();
		// Only start an upload when records exist and no previous upload is still running
		if (RecordStore.count() != 0 && (manager.uploadFuture == null || manager.uploadFuture.isDone()))
			manager.uploadFuture = manager.uploadExecutor.submit(new UploadTask(manager));
	}

	/**
	 * Synchronized on the instance rather than on LOCK. When the store is closed, the record is
	 * dropped after logging.
	 */
	private synchronized void addRecordToDataBase(String eventType, String content) {
		if (!RecordStore.isOpen()) {
			AnalyticsLog.error("addRecordToDataBase, database init failed!");
			return;
		}
		RecordStore.insert(eventType, toBytes(content));
	}

	/**
	 * Returns null for null input. The catch cannot fire in practice, because UTF-8 is a charset
	 * every Java platform must support.
	 */
	private static byte[] toBytes(String value) {
		byte[] buf = null;
		if (value != null)
			try {
				buf = value.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ignored) {
			}
		return buf;
	}

	/**
	 * Runs on every 60-second tick, but adds nothing while heartbeats are disabled or the agent
	 * has no context.
	 */
	static void sendHeartbeat(EventManager manager) {
		if (!manager.heartbeatEnabled)
			return;
		AnalyticsLog.debug("send heartbeat event");
		Context context = CAAgent.sharedInstance().getContext();
		if (context != null)
			manager.addEvent(new HeartbeatEvent(context));
	}

	final void flushUserEvents() {//刷新将用户行为信息存入到数据库中
		if (this.userEvents == null)
			return;
		synchronized (LOCK) {
			for (int i = 0; i < this.userEvents.length(); ++i)
				try {
					// Each buffered element is stored as its JSON text. An element that cannot be
					// read is logged and skipped, and the rest still go in.
					addRecordToDataBase("userEvent", this.userEvents.get(i).toString());
				} catch (JSONException e) {
					AnalyticsLog.error(e);
				}
			// A fresh array replaces the flushed one while LOCK is still held, so an event added
			// concurrently lands either in the old batch or the new one, never lost mid-loop.
			this.userEvents = new JSONArray();
		}
	}

	public final void destroy() {
		AnalyticsLog.debug("destroy...");
		flushUserEvents();
	}

	/**
	 * Each call queues its own flush on the scheduler thread, so events reach the store soon after
	 * being added rather than waiting for the 30-second check.
	 */
	public final void addEvent(Event event) {
		if (this.userEvents == null)
			return;
		synchronized (LOCK) {
			this.userEvents.put(event.toJson());
			this.scheduler.execute(new FlushUserEventsTask(this));
		}
	}

	public final void stopHeartbeat() {
		this.heartbeatEnabled = false;
	}

	public final void startHeartbeat() {
		this.heartbeatEnabled = true;
	}
}
