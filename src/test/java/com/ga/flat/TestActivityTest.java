package com.ga.flat;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sf.flat.AppTestBase;
import com.sf.flat.XGPathHelper;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.XFramework;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clicks buttons of the TestActivity panel and checks the toast and the files they leave.
 */
public class TestActivityTest extends AppTestBase {

    @Test
    public void exportCopiesDownloadAndDocumentDirsToSdcardDump() throws Exception {
        write(new File(XGPathHelper.getDownLoadPath(), "apk/g.apk"), "apk");
        write(new File(XGPathHelper.getHomeDir(), "index.html"), "home");
        File sdcard = new File(Environment.getExternalStorageDirectory(), "xgamecenter");
        // A stale file in dump shows the export replaces the old dump instead of merging into it.
        write(new File(sdcard, "dump/old.txt"), "old");
        click("导出本地数据至T卡");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("apk", read(new File(sdcard, "dump/download/apk/g.apk")));
        // Home files land under document/home in the dump, beside the download tree.
        assertEquals("home", read(new File(sdcard, "dump/document/home/index.html")));
        assertFalse(new File(sdcard, "dump/old.txt").exists());

        FileUtils.deleteAll(sdcard);
        // A plain file where the xgamecenter directory should be makes the export fail.
        write(sdcard, "not a dir");
        click("导出本地数据至T卡");
        assertEquals("!失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearDeletesLocalDataButNotTheDeviceId() throws Exception {
        write(new File(XGPathHelper.getDownLoadPath(), "apk/g.apk"), "apk");
        write(new File(XGPathHelper.getHomeDir(), "index.html"), "home");
        // This file holds the device id and must survive the clear.
        write(new File(app.getFilesDir(), ".sfgamecenter"), "dev1");
        XFramework.setJSData("uid", "u1");
        click("清空本地数据");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(XGPathHelper.getDownLoadPath()).exists());
        assertFalse(new File(XGPathHelper.getDocumentPath()).exists());
        // With no home left, getHomePath falls back to the default it is given.
        assertEquals("def", XGPathHelper.getHomePath("def", true));
        assertNull(XFramework.getJSData("uid", null));
        assertEquals("dev1", read(new File(app.getFilesDir(), ".sfgamecenter")));
    }

    @Test
    public void adTestOpensItsPageOnlyInDebugBuilds() {
        click("启动广告测试");
        Intent adTest = shadowOf(app).getNextStartedActivity();
        startMain(adTest);
        assertEquals("file:///android_asset/app/index.html", page.get(0));
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        // Setting the debuggable flag after the first start shows the page is chosen at each
        // start.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        page.clear();
        startMain(adTest);
        assertEquals("http://devserver.example:8606/res/adTest/", page.get(0));
    }

    private void click(String text) {
        // A fresh panel for each click, so no state carries over between buttons.
        TestActivity panel = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                // Still enabled afterwards: the action must not leave its button locked.
                assertTrue(view.performClick());
                assertTrue(view.isEnabled());
                // Lets posted main-thread work, such as the toast, run before the asserts.
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
