/*
 * Base for the Robolectric tests: each test gets a freshly launched AppActivity, torn down
 * afterwards. Work the app queues on AsyncTask's serial executor and the main looper is drained by
 * idle(), so the helpers call it before reading results. JS sent to the engine is read back from
 * the bridge's log.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts AppActivity as the launcher would, and reads what reaches the engine's JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Prefix of every expected social-manager call.
     */
    protected static final String SOCIAL = "var socialManager = require('SocialManager').default;socialManager.i().";

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        beforeStart();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Set-up that must be in place before the app starts.
     */
    protected void beforeStart() throws Exception {
    }

    @After
    public void stopApp() {
        // Drives onPause, onStop and onDestroy, so CAAgent.onDestroy runs after every test.
        controller.pause().stop().destroy();
    }

    /**
     * Waits for the AsyncTasks queued so far, then runs what the main looper (the GL thread) holds.
     */
    protected static void idle() throws Exception {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty task finishes,
        // every task queued before it has finished too.
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get();
        // Then runs main-looper work, including anything those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the screen or dialog that the app started for a result last; returns its Intent.
     */
    protected Intent answer(int resultCode, Intent result) {
        // getNextStartedActivityForResult takes the next recorded start, so each call answers a
        // different screen.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, result);
        return started;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The JS texts evaluated so far, in order.
     */
    protected static List<String> js() throws Exception {
        idle();
        // Each log line under the bridge's TAG counts as one evaluated JS text.
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }
}
