package com.sf.flat;

import android.content.Context;
import android.os.Environment;

import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

public class XGPathHelper {
    public static int GameID = 0;

    public static String getDownLoadPath() {
        return new File(XFramework.getApplicationContext().getFilesDir(), "download").getAbsolutePath();
    }

    public static String getDocumentPath() {
        return new File(XFramework.getApplicationContext().getFilesDir(), "document").getAbsolutePath();
    }

    /**
     * 热更新的首页目录
     */
    public static String getHomeDir() {
        return new File(getDocumentPath(), "home").getAbsolutePath();
    }

    public static String getSdcardDataPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xgamecenter/";
    }

    /**
     * 有热更新的首页时返回它(本地服务或文件), 否则返回 def
     */
    public static String getHomePath(String def, boolean useServer) {
        File index = new File(getHomeDir(), "index.html");
        if (!index.exists()) return def;
        return useServer ? "http://127.0.0.1:" + (GameID + 5518) + "/index.html" : "file://" + index.getAbsolutePath();
    }

    public static void clearAll(Context context) {
        FileUtils.deleteAll(new File(getDownLoadPath()));
        FileUtils.deleteAll(new File(getDocumentPath()));
        context.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
