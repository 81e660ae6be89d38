package com.sf.flat;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.sf.flat.dl.AppDownloadTask;
import com.sf.flat.dl.AppInstallTask;
import com.sf.flat.dl.ITaskListener;
import com.sf.flat.sj.AnalyticsJSDelegate;
import com.sf.flat.sj.DAJSDelegate;
import com.sf.flat.sj.SocialJSDelegate;
import com.sf.flat.sj.SystemJSDelegate;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * JS 桥: 页面调用 sfNative.callNative(methodName, argsJson)
 */
public class JavaScriptSupport {
    private static JavaScriptSupport instance;
    private final SystemJSDelegate systemJSDelegate = new SystemJSDelegate();
    private final DAJSDelegate daJSDelegate = new DAJSDelegate();
    private final AnalyticsJSDelegate analyticsJSDelegate = new AnalyticsJSDelegate();
    private final SocialJSDelegate socialJSDelegate = new SocialJSDelegate();

    public static synchronized JavaScriptSupport get() {
        if (instance == null) {
            instance = new JavaScriptSupport();
        }
        return instance;
    }

    public SystemJSDelegate getSystemJSDelegate() {
        return systemJSDelegate;
    }

    public SocialJSDelegate getSocialJSDelegate() {
        return socialJSDelegate;
    }

    @JavascriptInterface
    public void callNative(final String methodName, final String argsJson) {
        UIKit.post(() -> {
            try {
                JSONArray args = TextUtils.isEmpty(argsJson) ? new JSONArray() : new JSONArray(argsJson);
                if (!systemJSDelegate.onSystem(methodName, args)
                        && !daJSDelegate.onDA(methodName, args)
                        && !analyticsJSDelegate.onAnalytics(methodName, args)
                        && !socialJSDelegate.onSocial(methodName, args)) {
                    LogHelper.log("callNative unknown: " + methodName);
                }
            } catch (Throwable e) {
                LogHelper.log("callNative " + methodName + " " + argsJson + " err:" + e);
            }
        });
    }

    private static String toJS(String callback, Object... args) {
        StringBuilder js = new StringBuilder(callback).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) js.append(',');
            Object arg = args[i];
            js.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
        }
        return js.append(')').toString();
    }

    private static void runJS(final String js) {
        UIKit.post(() -> {
            MainActivity activity = MainActivity.getMainActivity();
            if (activity != null) {
                activity.loadURLCommon("javascript:" + js);
            }
        });
    }

    public void doJavaScript(String callback, Object... args) {
        runJS(toJS(callback, args));
    }

    /**
     * 页面定义了 callback 时才调用
     */
    public void doJavaScriptSafe(String callback, Object... args) {
        runJS("if(typeof " + callback + "==='function'){" + toJS(callback, args) + "}");
    }

    public void eventBack() {
        doJavaScriptSafe("eventBack");
    }

    /**
     * info: [类型(1 H5首页zip, 2 APK), url, 是否强制, 文件名, 包名, versionCode]
     */
    public void update(final JSONArray info) throws JSONException {
        final MainActivity activity = MainActivity.getMainActivity();
        int kind = info.getInt(0);
        String url = info.getString(1);
        boolean forced = info.optBoolean(2, false);
        final String fileName = info.getString(3);
        if (kind == 1) {
            activity.isMandatoryUpdate = forced;
            activity.retryUpdateInfo = info;
            activity.onStartDownloadHome();
            final File zip = new File(XGPathHelper.getDownLoadPath(), fileName);
            new AppDownloadTask(fileName, url, zip, new ITaskListener() {
                @Override
                public void onSuccess(String taskId, String path) {
                    try {
                        File home = new File(XGPathHelper.getHomeDir());
                        FileUtils.deleteAll(home);
                        FileUtils.unzip(zip, home);
                        zip.delete();
                        activity.onHomeDownloadSuccess();
                    } catch (Exception e) {
                        LogHelper.log("unzip home " + e.getMessage());
                        activity.onHomeDownloadFail();
                    }
                }

                @Override
                public void onFailed(String taskId, int code, String msg) {
                    activity.onHomeDownloadFail();
                }

                @Override
                public void onProgress(String taskId, int percent) {
                    activity.downloadH5Progress(percent);
                }
            }).start();
        } else if (kind == 2) {
            activity.isForceApkUpdate = forced;
            activity.retryUpdateApkInfo = info;
            if (info.optInt(5, 0) > XFramework.getVersionCode()) {
                final String pkgName = info.optString(4);
                new AppDownloadTask(fileName, url, new File(AppDownloadTask.getAppPath(fileName)), new ITaskListener() {
                    @Override
                    public void onSuccess(String taskId, String path) {
                        new AppInstallTask(pkgName, fileName, null).start();
                    }

                    @Override
                    public void onFailed(String taskId, int code, String msg) {
                        LogHelper.log("apk update " + code + " " + msg);
                    }

                    @Override
                    public void onProgress(String taskId, int percent) {
                    }
                }).start();
            }
        }
    }
}
