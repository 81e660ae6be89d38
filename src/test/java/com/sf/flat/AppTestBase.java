package com.sf.flat;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sf.flat.support.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import das.DAServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it starts: MainActivity with its web view, and the page's side of the bridge
 * (Robolectric's WebView runs no script, so the test calls sfNative as the page would, and reads
 * the scripts that the app runs in the page).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MainActivity activity;
    /** the object that the web view registered as "sfNative" */
    protected JavaScriptSupport sfNative;
    /** every URL the app loaded in the page, "javascript:..." included, in order */
    protected final List<String> page = new ArrayList<>();

    @BeforeClass
    public static void startServers() {
        DAServer.start();
        LogHelper.OPEN_LOG = true;
    }

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so MainActivity does not stop at its storage permission request.
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS_STORAGE);
    }

    protected MainActivity startMain() {
        return startMain(null);
    }

    protected MainActivity startMain(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // mWebView may still be null after setup; the looper runs until it is set.
        waitFor(() -> activity.mWebView != null);
        final IWebView web = activity.mWebView;
        // the system WebView: DWebView, or the one inside XWebView when there is no X5 core
        WebView system = web instanceof WebView ? (WebView) web : (WebView) ((XWebView) web).getView();
        // This first load happened before the wrapper below existed, so it is recorded by hand as
        // the first entry.
        page.add(shadowOf(system).getLastLoadedUrl());
        sfNative = (JavaScriptSupport) shadowOf(system).getJavascriptInterface("sfNative");
        assertNotNull(sfNative);
        // The wrapper records every loadUrl and restart in page before passing it on; restarts
        // carry a "restart:" prefix.
        activity.mWebView = new IWebView() {
            public void setVisibility(int visibility) { web.setVisibility(visibility); }
            public boolean isShown() { return web.isShown(); }
            public void onPause() { web.onPause(); }
            public void onResume() { web.onResume(); }
            public void loadUrl(String url) { page.add(url); web.loadUrl(url); }
            public void restart(String url) { page.add("restart:" + url); web.restart(url); }
            public boolean isX5() { return web.isX5(); }
        };
        return activity;
    }

    /** the page calls sfNative.callNative(method, JSON.stringify(args)) */
    protected void call(String method, Object... args) {
        // Arguments travel as one JSON array text: call("SsetData", "uid", "u1") sends
        // ["uid","u1"].
        sfNative.callNative(method, new JSONArray(Arrays.asList(args)).toString());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** runs the main looper (its clock 50 ms a step) until the condition holds, for 10 s of real time at most */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The limit is wall-clock time; at 10 ms of sleep per 50 ms step that is at most about
            // 1000 steps, 50 s of looper time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(50);
        }
    }

    /** the arguments of each call of callback in the page, in order (doJavaScriptSafe's too) */
    protected List<JSONArray> calls(String callback) {
        List<JSONArray> calls = new ArrayList<>();
        for (String url : page) {
            // Only javascript: entries count, and the name must follow ":" or "{", so "xonData("
            // does not match onData.
            int at = url == null || !url.startsWith("javascript:") ? -1 : url.indexOf(callback + "(");
            if (at > 0 && ":{".indexOf(url.charAt(at - 1)) >= 0) {
                try {
                    // The arguments are the text after "callback(" up to the last ")", wrapped in
                    // brackets and parsed as a JSON array.
                    calls.add(new JSONArray("[" + url.substring(at + callback.length() + 1, url.lastIndexOf(')')) + "]"));
                } catch (JSONException e) {
                    throw new AssertionError(url, e);
                }
            }
        }
        return calls;
    }

    /** the arguments of the last call of callback in the page, or null when it was not called */
    protected JSONArray lastCall(String callback) {
        List<JSONArray> calls = calls(callback);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** waits for the page's callback and answers its first argument, parsed when it is a JSON text */
    protected Object answer(String callback) {
        // Any earlier call of the same callback satisfies the wait; clear page first to wait for a
        // new one.
        waitFor(() -> lastCall(callback) != null);
        Object arg = lastCall(callback).opt(0);
        try {
            // Only strings starting with "{" are parsed; one that fails to parse comes back as the
            // raw string.
            return arg instanceof String && ((String) arg).startsWith("{") ? new org.json.JSONObject((String) arg) : arg;
        } catch (JSONException e) {
            return arg;
        }
    }
}
