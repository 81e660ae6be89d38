package com.sf.flat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import com.sf.flat.support.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import das.DAServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test, asserts nothing): runs the app in Robolectric, its host, from the launcher
 * activity on, prints what each screen shows and writes target/last-screen.png.
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @BeforeClass
    public static void startServers() {
        // Started once per class; the paths listed at the end are read from it.
        DAServer.start();
        // Robolectric's log goes to stdout, between the printed screens.
        ShadowLog.stream = System.out;
        LogHelper.OPEN_LOG = true;
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        Object answered = null;
        // Follows each started activity in turn; one that starts nothing else for 60 rounds of 250
        // ms, about 15 s, ends the chain.
        while (intent != null) {
            activity = start(intent);
            print(activity);
            intent = null;
            for (int i = 0; i < 60 && intent == null; i++) {
                ShadowActivity shadow = shadowOf(activity);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                // The last request is returned on every poll; comparing identity answers each
                // request once.
                if (request != null && request != answered) {
                    answered = request;
                    String[] asked = request.requestedPermissions;
                    System.out.println("[start] permissions asked and granted: " + String.join(", ", asked));
                    shadowOf(app).grantPermissions(asked);
                    // All zeros equal PERMISSION_GRANTED, so the activity sees every permission
                    // granted.
                    int[] results = new int[asked.length];
                    activity.onRequestPermissionsResult(request.requestCode, asked, results);
                }
                run(250);
                intent = shadowOf(activity).getNextStartedActivity();
                // An intent without a component cannot be built by class name, so it is reported
                // and not followed.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("[start] not followed: " + intent);
                    intent = null;
                }
                // Prints every fourth round, about once a second of looper time.
                if (i % 4 == 3) print(activity);
                // Once the page has been acted out, the wait on this activity ends.
                if (activity instanceof MainActivity && actAsPage((MainActivity) activity)) break;
            }
        }
        run(1000);
        print(activity);
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] last screen: " + png.getAbsolutePath());
        for (String path : new String[]{"a/i0/", "a/b/", "a/e/", "a/ue/"}) {
            System.out.println("[start] DA server got " + path + ": " + DAServer.received(path));
        }
    }

    // Robolectric's WebView runs no script: once index.html is loaded, make the calls that it makes,
    // through the object that the web view registered as sfNative
    private static boolean actAsPage(MainActivity activity) throws InterruptedException {
        if (!(activity.mWebView instanceof WebView)) return false;
        WebView webView = (WebView) activity.mWebView;
        String url = shadowOf(webView).getLastLoadedUrl();
        // javascript: URLs are scripts the app ran, not pages; keep waiting until a real page is
        // loaded.
        if (url == null || url.startsWith("javascript:")) return false;
        System.out.println("[start] the web view loaded " + url + "; acting as its script");
        JavaScriptSupport sfNative = (JavaScriptSupport) shadowOf(webView).getJavascriptInterface("sfNative");
        // 50 first, so the half-loaded screen can be printed before 100 ends loading.
        sfNative.callNative("SupdateH5Loading", "[50]");
        run(500);
        print(activity);
        sfNative.callNative("SupdateH5Loading", "[100]");
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("[start] starting " + intent.getComponent().getClassName());
        // Loaded by name so any activity in the chain can be built, with the intent that started
        // it.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // the main looper's clock is Robolectric's: let it go at about the pace of real time
    private static void run(long millis) throws InterruptedException {
        // run(250) takes 5 steps: 250 ms on the looper's clock against about 125 ms of sleep, plus
        // the work done.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void print(Activity activity) {
        StringBuilder sb = new StringBuilder("[screen] ").append(activity.getClass().getSimpleName())
                .append(activity.isFinishing() ? " (finished)" : "");
        describe(activity.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void describe(View view, StringBuilder sb) {
        // A web view is reported even when hidden, with its last URL; the contents of hidden views
        // are not.
        if (view instanceof WebView) {
            sb.append(" | web view").append(view.getVisibility() == View.VISIBLE ? ": " : " (hidden): ")
                    .append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
