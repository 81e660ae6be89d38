package com.sf.flat.da;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.sf.flat.AppTestBase;
import com.sf.flat.MainActivity;
import com.sf.flat.SplashActivity;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import das.DAServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the device reports sent at start and the splash that the page stores for the next launch.
 */
public class SplashAndServerTest extends AppTestBase {

    /** the page stores the next splash; the app starts again: SplashActivity, then MainActivity */
    private void startWithSplash(String splash) {
        startMain();
        call("SsetData", "cmd.da.nextSplash", splash);
        Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity; wait for that start before starting main again.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        startMain();
    }

    private int loadingVisibility() {
        return ((View) ReflectUtils.getObjecField(activity, "mLoadingView")).getVisibility();
    }

    private static JSONObject body(String path, int index) throws Exception {
        waitFor(() -> DAServer.received(path).size() > index);
        return new JSONObject(DAServer.received(path).get(index));
    }

    @Test
    public void preInitReportsTheDeviceAtAppStart() throws Exception {
        startMain();
        List<String> all = DAServer.received("a/i0/");
        // Takes the newest i0 report if earlier starts sent some; otherwise it waits for the first
        // one.
        JSONObject i0 = body("a/i0/", all.isEmpty() ? 0 : all.size() - 1);
        assertEquals(XFramework.getDeviceUUID(), i0.getString("d"));
        assertEquals(app.getPackageName(), i0.getString("pg"));
        assertEquals(Utils.getString(app, "channel"), i0.getString("ch"));
        assertEquals(Build.MODEL, i0.getString("bm"));
        assertEquals("" + Build.VERSION.SDK_INT, i0.getString("bv"));
        assertEquals("1.0", i0.getString("dv"));
        assertEquals(5, i0.getJSONArray("al").length());
        assertEquals(Utils.getNetStatus(app), i0.getJSONObject("cd").get("nt"));
        assertEquals(XFramework.get(1, null), i0.getString("mw"));
        // The property appears later, so each poll clears the page and asks again until the answer
        // is 32 hex digits.
        waitFor(() -> {
            page.clear();
            call("SgetProperty", "onPt", "sys.prop.pt");
            return lastCall("onPt") != null && lastCall("onPt").optString(0).matches("[0-9a-f]{32}");
        });
    }

    @Test
    public void launchSplashIsPreloadedPlayedAndItsEndReported() throws Exception {
        // Counts requests from before this start, so only its own are read.
        int b = DAServer.received("a/b/").size(), e = DAServer.received("a/e/").size();
        startWithSplash("{\"aid\":1,\"cid\":3,\"code\":\"sp1\"}");
        JSONObject ask = body("a/b/", b);
        assertEquals("1 3 sp1", ask.getInt("as") + " " + ask.getInt("ac") + " " + ask.getString("pak"));
        JSONObject end = body("a/e/", e);
        assertTrue(end.getLong("p") > 0);
        // The end is reported with s 2, c 0 and v "timeover", and nextSplash is cleared after use.
        assertEquals("2 0 timeover", end.getInt("s") + " " + end.getInt("c") + " " + end.getString("v"));
        assertEquals(View.VISIBLE, loadingVisibility());
        call("SgetData", "onSplash", "cmd.da.nextSplash");
        assertEquals(JSONObject.NULL, lastCall("onSplash").get(0));
    }

    @Test
    public void splashPlaysForSigmobWithoutPreloadAndNotWhenItsPreloadFailedOrForOtherNetworks() throws Exception {
        int b = DAServer.received("a/b/").size(), e = DAServer.received("a/e/").size();
        startWithSplash("{\"aid\":12,\"cid\":1,\"code\":\"sp12\"}");
        assertEquals(12, body("a/b/", b).getInt("as"));
        assertEquals(2, body("a/e/", e).getInt("s"));
        // Network 12 plays without a preload but sends one a/b request. The empty code and network
        // 4 send none, so the total stays at b.
        b++;
        for (String splash : new String[]{"{\"aid\":1,\"cid\":1,\"code\":\"\"}", "{\"aid\":4,\"cid\":1,\"code\":\"sp4\"}"}) {
            startWithSplash(splash);
            assertEquals(splash, View.VISIBLE, loadingVisibility());
        }
        assertEquals(b, DAServer.received("a/b/").size());
    }
}
