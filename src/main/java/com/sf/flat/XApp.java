/*
 * Application subclass that sets up process-wide services before any activity runs.
 * attachBaseContext initialises XFramework and MultiDex. onCreate gives each non-main process its
 * own WebView data directory on Android 9 and later, and reads the game id through
 * Utils.getString. It then starts SimpleFileServer and configures the X5 web kernel, social login
 * ids, Umeng analytics and the OAID SDK. Activity lifecycle tracking and DAManager.preInit come
 * last.
 */
package com.sf.flat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.sf.flat.da.DAManager;
import com.sf.flat.http.server.SimpleFileServer;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;

public class XApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // XFramework.initialize and MultiDex.install share one try block. If the first throws,
            // MultiDex.install is skipped as well, and the error is discarded without any log.
            XFramework.initialize(this);
            // 多 dex 支持
            MultiDex.install(base);

        }catch (Throwable e){

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // WebView.setDataDirectorySuffix exists only from API 28, so older devices skip this step
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Android 9
            webviewSetPath(this);
        }
        try{
            // A missing or non-numeric app_id is ignored, and GameID keeps whatever value it held
            // before.
            XGPathHelper.GameID = Integer.parseInt(Utils.getString(this, "app_id"));
        }catch (Throwable e){

        }
        // The value passed is GameID + 5518. For example, an app_id of "12" gives 5530. Because
        // this runs after the parse, a failed parse feeds the previous GameID into the sum.
        SimpleFileServer.init(XGPathHelper.GameID + 5518);
        // 初始化x5内核
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);


        SocialConfig.Builder builder = new SocialConfig.Builder()
                .setQqAppId(Utils.getString(this, "qqAppId"))
                .setWxAppId(Utils.getString(this, "wxAppId"))
                .setWbAppId(Utils.getString(this, "wbAppId"), "https://api.weibo.com/oauth2/default.html")
                .build();

        SocialConfig.init(getApplicationContext(), builder);
        UMConfigure.init(this, Utils.getString(this, "umengAppId")//App id
                , Utils.getString(this, "channel")//渠道链接名
                , UMConfigure.DEVICE_TYPE_PHONE //设备类型
                , Utils.getString(this, "umengSecret")//秘钥
        );
        // Page views are not collected automatically in this mode. They have to be reported by the
        // app's own calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        try {
            // Runs before MdidSdkHelper.InitSdk below. A failure only prints its stack trace, and
            // startup continues.
            JLibrary.InitEntry(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        //获取oaid
        MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // The OAID is delivered through this listener rather than returned. A null
                // supplier leaves Utils.oaid untouched, while an unsupported device sets it to an
                // empty string.
                if (idSupplier == null) {
                    return;
                }
                if (idSupplier.isSupported()) {
                    Utils.oaid = idSupplier.getOAID();
                } else {
                    Utils.oaid = "";
                }
            }
        });
        // These two calls come after analytics and identifier setup, so they run once those SDKs
        // are configured.
        ActivityLifecycle.register(this);
        DAManager.getInstance().preInit();
    }

    /**
     * Android 9 and later does not let several processes share one WebView data directory. Any
     * process whose name differs from the package name, meaning any process other than the main
     * one, uses its process name as the directory suffix.
     */
    public void webviewSetPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Finds the current process by matching its pid against the running app processes. Returns
     * null for a null context or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
