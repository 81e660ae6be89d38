package com.sf.flat;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sf.flat.support.utils.LogcatManager;
import com.sf.flat.support.utils.ReflectUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Covers three jobs that start with the main activity: logcat capture in debuggable builds, the
 * assist view over ad activities, and the event log that the sfownphone file turns on.
 */
public class DeviceJobsTest extends AppTestBase {

    @Test
    public void debugBuildCapturesLogcatWhileMainRuns() throws Exception {
        File out = new File(XGPathHelper.getDocumentPath(), "logcat.txt");
        startMain();
        // The first start runs without FLAG_DEBUGGABLE, so it must leave no logcat file.
        assertFalse(out.exists());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        // The flag is set only after the first activity is destroyed, so the second start is the
        // first one that sees a debuggable build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startMain();
        waitFor(() -> read(out).startsWith("logcat stand-in"));
        // The capture process is read by reflection: it must still run while the activity lives
        // and end once the activity is destroyed.
        Process logcat = (Process) ReflectUtils.getObjecField(LogcatManager.getInstance(), "process");
        assertTrue(logcat.isAlive());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        waitFor(() -> !logcat.isAlive());
    }

    @Test
    public void assistViewOverAdActivityBlocksTouchesForAutoCloseVideos() {
        startMain();
        int[] touched = {0};
        ActivityController<Activity> ad = Robolectric.buildActivity(Activity.class).create();
        View player = new View(ad.get());
        // The listener consumes only ACTION_DOWN, and the pre-increment makes the && always true,
        // so every down on the player is counted.
        player.setOnTouchListener((v, e) -> e.getAction() == MotionEvent.ACTION_DOWN && ++touched[0] > 0);
        ad.get().setContentView(player);
        ad.start().resume().visible();
        // When the last argument is true, an assist view blocks touches on the ad activity; when
        // it is false (v2), touches reach the player.
        call("DdaPlay", "onPlay", 1, "v1", 5, "", 0, 0, true);
        touch(ad.get());
        assertEquals(0, touched[0]);
        call("DdaPlay", "onPlay", 1, "v2", 5, "", 0, 0, false);
        touch(ad.get());
        assertEquals(1, touched[0]);
        call("DdaPlay", "onPlay", 1, "v3", 5, "", 0, 0, true);
        // The type 2 play comes after v3 and also passes true, yet touches reach the player again.
        call("DdaPlay", "onPlay", 1, "b1", 2, "", 0, 0, true);
        touch(ad.get());
        assertEquals(2, touched[0]);
        // Pausing and resuming must not add a second assist view. Only the ad activity holds one,
        // never the main activity.
        ad.pause().resume();
        assertEquals(1, assistViews(ad.get()));
        assertEquals(0, assistViews(activity));
    }

    @Test
    public void ownPhoneLogsScriptEventsAndSkipsX5Wait() throws Exception {
        File own = new File(XGPathHelper.getSdcardDataPath(), "sfownphone");
        own.getParentFile().mkdirs();
        assertTrue(own.createNewFile());
        startMain();
        // With the marker file present, the start skips the x5 wait, so no "x5 " line is logged
        // under chromium.
        assertFalse(logs("chromium").toString().contains("x5 "));
        call("AonEvent", "lv_up");
        call("DdaPlay", "onPlay", 1, "v1", 5, "", 0, 0, false);
        // Waits for the r:2 answer, so every rewardVideo event is logged before the list is
        // compared.
        waitFor(() -> String.valueOf(lastCall("onPlay")).contains("\\\"r\\\":2"));
        // Each entry is the c value of one rewardVideo event, in order. The fourth entry also
        // carries m:"true".
        String[] rewardVideo = {"0", "3", "6", "15,\"m\":\"true\"", "5"};
        List<String> events = new ArrayList<>();
        events.add("{\"k\":\"game\",\"c\":\"onEvent\",\"m\":\"[\\\"lv_up\\\"]\"}");
        for (String c : rewardVideo) events.add("{\"k\":\"rewardVideo\",\"c\":" + c + "}");
        assertEquals(events, logs("SFEV"));
        // Once the marker file is gone, events are no longer logged and the list stays the same.
        assertTrue(own.delete());
        call("AonEvent", "lv_up");
        assertEquals(events, logs("SFEV"));
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    private static void touch(Activity activity) {
        long now = SystemClock.uptimeMillis();
        // The down lands at (5,5), inside the player that fills the window.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    private static int assistViews(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof AssistView) count++;
        }
        return count;
    }

    private static String read(File file) {
        try {
            // A missing file reads as "", so waitFor keeps polling instead of failing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
