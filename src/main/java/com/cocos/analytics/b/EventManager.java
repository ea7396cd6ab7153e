package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Buffers user events in memory under LOCK until they are written out. One scheduler thread runs
 * both periodic tasks and the task queued per event. Uploads run on their own single thread, so at
 * most one runs at a time.
 */
public final class EventManager {
	private static final Object LOCK = new Object();

	private ScheduledExecutorService scheduler = null;
	ExecutorService uploadExecutor = null;
	Future uploadFuture = null;

	private JSONArray userEvents = new JSONArray();

	boolean heartbeatEnabled = false;

	public EventManager() {
		this.scheduler = Executors.newSingleThreadScheduledExecutor();
		// Fixed delay, so each run starts 30 s after the previous one finished, and the first run
		// comes 30 s after construction.
		this.scheduler.scheduleWithFixedDelay(new b(this), 30L, 30L, TimeUnit.SECONDS);
		this.scheduler.scheduleWithFixedDelay(new c(this), 60L, 60L, TimeUnit.SECONDS);
		this.uploadExecutor = Executors.newSingleThreadExecutor();
	}

	static void checkAndUploadLog(EventManager manager) {
		com.cocos.analytics.c.b.c("checkAndUploadLog");
		if (!CAAgent.isInited())
			return;
		if (!f.b())
			f.a();
		if (!f.b()) {
			com.cocos.analytics.c.b.b("checkAndUploadLog, database is not open!");
			return;
		}
		// Flushing before the count check means events buffered since the last run are counted and
		// can go in this upload.
		manager.flushUserEvents();
		// Only start an upload when records exist and no previous upload is still running
		if (f.c() != 0 && (manager.uploadFuture == null || manager.uploadFuture.isDone()))
			manager.uploadFuture = manager.uploadExecutor.submit(new d(manager));
	}

	/**
	 * Locks this instance, not LOCK. flushUserEvents holds LOCK while calling here, so the lock
	 * order is always LOCK first, then this.
	 */
	private synchronized void addRecordToDataBase(String eventType, String content) {
		if (!f.b()) {
			com.cocos.analytics.c.b.b("addRecordToDataBase, database init failed!");
			return;
		}
		f.a(eventType, toBytes(content));
	}

	/**
	 * Returns null for null input or if UTF-8 is unsupported, and that null is passed on as the
	 * record content.
	 */
	private static byte[] toBytes(String value) {
		byte[] buf = null;
		if (value != null)
			try {
				buf = value.getBytes("UTF-8");
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			}
		return buf;
	}

	static void sendHeartbeat(EventManager manager) {
		if (!manager.heartbeatEnabled)
			return;
		com.cocos.analytics.c.b.c("send heartbeat event");
		Context context = CAAgent.sharedInstance().getContext();
		if (context != null)
			manager.addEvent(new com.cocos.analytics.a.e(context));
	}

	/**
	 * The array is replaced, not cleared. A record that fails conversion is logged and then
	 * dropped along with the rest.
	 */
	final void flushUserEvents() {//刷新将用户行为信息存入到数据库中
		if (this.userEvents == null)
			return;
		synchronized (LOCK) {
			for (int i = 0; i < this.userEvents.length(); ++i)
				try {
					addRecordToDataBase("userEvent", this.userEvents.get(i).toString());
				} catch (JSONException e) {
					com.cocos.analytics.c.b.a(e);
				}
			this.userEvents = new JSONArray();
		}
	}

	public final void destroy() {
		com.cocos.analytics.c.b.c("destroy...");
		flushUserEvents();
	}

	public final void addEvent(com.cocos.analytics.a.c event) {
		if (this.userEvents == null)
			return;
		synchronized (LOCK) {
			// Every added event also queues a task on the scheduler thread, queued while LOCK is
			// still held.
			this.userEvents.put(event.b());
			this.scheduler.execute(new e(this));
		}
	}

	public final void stopHeartbeat() {
		this.heartbeatEnabled = false;
	}

	public final void startHeartbeat() {
		this.heartbeatEnabled = true;
	}
}
