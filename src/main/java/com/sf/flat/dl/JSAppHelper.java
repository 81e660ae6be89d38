package com.sf.flat.dl;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.sj.DAJSDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * 页面发起的广告应用下载和安装; 结果以 {"r": DAJSDelegate.STATUS_*, ...} 回调页面
 */
public class JSAppHelper {
    private static final HashMap<String, AppDownloadTask> tasks = new HashMap<>();

    private static void answer(String cb, int status, String key, Object value) {
        if (cb == null) return;
        try {
            JSONObject result = new JSONObject();
            result.put("r", status);
            if (key != null) result.put(key, value);
            JavaScriptSupport.get().doJavaScript(cb, result.toString());
        } catch (JSONException e) {
        }
    }

    public static void callDownload(String url, String name, ITaskListener listener, String cb) {
        final String key = url + "|" + name;
        if (tasks.containsKey(key)) return;
        AppDownloadTask task = new AppDownloadTask(name, url, new File(AppDownloadTask.getAppPath(name)), new ITaskListener() {
            @Override
            public void onSuccess(String taskId, String path) {
                tasks.remove(key);
                answer(cb, DAJSDelegate.STATUS_OK, "path", path);
                if (listener != null) listener.onSuccess(taskId, path);
            }

            @Override
            public void onFailed(String taskId, int code, String msg) {
                tasks.remove(key);
                answer(cb, code == AppDownloadTask.ERR_CANCELED ? DAJSDelegate.STATUS_CANCELED : DAJSDelegate.STATUS_ERR, "msg", msg);
                if (listener != null) listener.onFailed(taskId, code, msg);
            }

            @Override
            public void onProgress(String taskId, int percent) {
                answer(cb, DAJSDelegate.STATUS_PROMPTED, "p", percent);
                if (listener != null) listener.onProgress(taskId, percent);
            }
        });
        tasks.put(key, task);
        task.start();
    }

    public static void callDownloadCancel(String url, String name) {
        AppDownloadTask task = tasks.remove(url + "|" + name);
        if (task != null) task.cancel();
    }

    public static void callInstall(String apkName, String pkgName, String cb) {
        new AppInstallTask(pkgName, apkName, new ITaskListener() {
            @Override
            public void onSuccess(String taskId, String path) {
                answer(cb, DAJSDelegate.STATUS_OK, null, null);
            }

            @Override
            public void onFailed(String taskId, int code, String msg) {
                answer(cb, DAJSDelegate.STATUS_ERR, "c", code);
            }

            @Override
            public void onProgress(String taskId, int percent) {
            }
        }).start();
    }
}
