package com.sf.flat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts MainActivity and drives the bridge as the page would, reading answers from the
 * scripts the app ran.
 */
public class BridgeTest extends AppTestBase {

    @Test
    public void theWebViewLoadsTheHomePageWithTheBridge() {
        startMain();
        assertEquals("file:///android_asset/app/index.html", page.get(0));
        assertFalse(activity.isX5());
    }

    @Test
    public void loadingShowsProgressAndHidesAtHundred() {
        startMain();
        call("SupdateH5Loading", 50);
        assertNotNull(activity.mLoadingView);
        // Below 100 the loading view stays and keeps the percent.
        assertEquals(50, activity.mLoadingView.h5FirstPercent);
        call("SupdateH5Loading", 100);
        // At 100 the loading view is dropped and the web view is shown.
        assertNull(activity.mLoadingView);
        assertTrue(activity.mWebView.isShown());
    }

    @Test
    public void loadingWaitsForANewHomeUpTo20Seconds() {
        startMain();
        // A home download in progress keeps the loading view past 100, until it ends or 20 s of
        // looper time pass.
        activity.onStartDownloadHome();
        call("SupdateH5Loading", 100);
        assertNotNull(activity.mLoadingView);
        idleFor(20000);
        assertNull(activity.mLoadingView);
    }

    @Test
    public void jsDataIsSetReadAndCleared() {
        startMain();
        call("SsetData", "uid", "u42");
        call("SgetData", "onData", "uid");
        assertEquals("u42", answer("onData"));
        call("SclearData", "uid");
        // Cleared so lastCall cannot see the earlier "u42" answer.
        page.clear();
        call("SgetData", "onData", "uid");
        // A cleared key answers JSON null.
        assertEquals(JSONObject.NULL, lastCall("onData").opt(0));
    }

    @Test
    public void propertiesAndSupportAnswerThePage() throws Exception {
        startMain();
        call("SgetProperty", "onDv", "sys.prop.dv");
        assertEquals("1.0", answer("onDv"));
        call("SgetProperty", "onUuid", "sys.prop.uuid");
        assertEquals(XFramework.getDeviceUUID(), answer("onUuid"));
        call("SgetProperty", "onTest", "sys.prop.test");
        // Answers keep their JSON types: a boolean for test, null for an unknown key.
        assertEquals(false, answer("onTest"));
        call("SgetProperty", "onNone", "sys.prop.none");
        assertEquals(JSONObject.NULL, answer("onNone"));
        call("SgetSupport", "onSupport");
        JSONObject support = (JSONObject) answer("onSupport");
        assertEquals(1, support.getInt("daInitInvoke"));
        // Seven types, and the list compared as JSON text, so its order counts.
        assertEquals(7, support.getJSONArray("daType").length());
        assertEquals(new JSONArray("[1,4,8,12,13]").toString(), support.getJSONArray("daList").toString());
    }

    @Test
    public void packagesGamesAndVibration() throws Exception {
        startMain();
        call("SpkgStatus", "onPkg", app.getPackageName());
        JSONObject own = (JSONObject) answer("onPkg");
        assertTrue(own.getBoolean("hit"));
        // The test build's own package is found, with version code 1.
        assertEquals(1, own.getInt("v_code"));
        call("SpkgStatus", "onPkg", "com.example.absent");
        assertFalse(((JSONObject) answer("onPkg")).getBoolean("hit"));
        call("ShasGame", "onGame", 1, 2);
        assertEquals(false, answer("onGame"));
        call("Svibrate", 300);
        // The vibration length reaches the system vibrator unchanged, in milliseconds.
        assertEquals(300, ((ShadowVibrator) shadowOf(app.getSystemService(android.os.Vibrator.class))).getMilliseconds());
    }

    @Test
    public void dialogsCallThePageBack() throws Exception {
        startMain();
        call("SshowDialog", "onDlg", "title", "msg", "OK", "Cancel");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ok", ((JSONObject) answer("onDlg")).getString("r"));
        // An empty title still shows the dialog, and the negative button answers "cancel".
        call("SshowDialog", "onDlg", "", "msg", "OK", "Cancel");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancel", ((JSONObject) answer("onDlg")).getString("r"));

        call("SloadErr", "retryLoad", "");
        AlertDialog err = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The load-error dialog offers retry only; its negative button is hidden.
        assertEquals(View.GONE, err.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        err.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Retry calls the page's named callback, guarded so a page without that function is
        // unaffected.
        assertEquals("javascript:if(typeof retryLoad==='function'){retryLoad()}", page.get(page.size() - 1));
    }

    @Test
    public void orientationUrlAndExit() {
        startMain();
        call("Sorientation", Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call("SloadUrl", "file:///android_asset/app/index.html#2");
        assertEquals("file:///android_asset/app/index.html#2", page.get(page.size() - 1));
        call("Sexit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartHoldsAdsUntilRestartFinish() throws Exception {
        startMain();
        call("Srestart");
        // Restart reloads the page through restart, not loadUrl.
        assertEquals("restart:file:///android_asset/app/index.html", page.get(page.size() - 1));
        call("DdaPreload", "onPre", 1, "901", 5, "");
        idleFor(1000);
        // While restarting, an ad preload gets no answer even after 1 s.
        assertNull(lastCall("onPre"));
        call("SrestartFinish");
        call("DdaPreload", "onPre", 1, "901", 5, "");
        // After SrestartFinish the same preload is answered again.
        assertEquals(2, ((JSONObject) answer("onPre")).getInt("r"));
    }

    @Test
    public void backKeyReachesThePage() {
        startMain();
        activity.onBackPressed();
        idle();
        // Back is handed to the page's eventBack, guarded by a typeof check.
        assertEquals("javascript:if(typeof eventBack==='function'){eventBack()}", page.get(page.size() - 1));
    }

    @Test
    public void analyticsCallsReachUmeng() throws Exception {
        startMain();
        call("AregisterPreProperties", new JSONObject("{\"lv\":3}"));
        call("AgetPreProperties", "onPre");
        assertEquals(3, ((JSONObject) answer("onPre")).getInt("lv"));
        call("AonPageBegin", "map_screen");
        call("AonPageEnd", "map_screen");
        Object pagesViewed = ReflectionHelpers.getStaticField(com.umeng.analytics.pro.r.class, "c");
        assertTrue(pagesViewed.toString().contains("\"page_name\":\"map_screen\""));
    }

    @Test
    public void badCallsAreLoggedAndDoNotCrash() {
        startMain();
        // Malformed JSON, too few arguments and an unknown method are each logged by name, and
        // none may finish the activity.
        sfNative.callNative("SsetData", "{not json");
        sfNative.callNative("SgetData", "[]");
        sfNative.callNative("Xnothing", "[]");
        idle();
        String log = ShadowLog.getLogs().toString();
        assertTrue(log.contains("callNative SsetData"));
        assertTrue(log.contains("callNative SgetData"));
        assertTrue(log.contains("callNative unknown: Xnothing"));
        assertFalse(activity.isFinishing());
    }
}
