package com.sf.flat.support.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Utils {
    /**
     * Stays "" until something assigns it; readers must accept the empty string.
     */
    public static String oaid = "";
    // a social share is running; its callback has been answered
    public static boolean isSocial = false;
    public static boolean isSocialCB = false;
    /**
     * One process-wide value; a later set overwrites an earlier one.
     */
    private static String calback = null;

    public static String getCalback() {
        return calback;
    }

    public static void setCalback(String cb) {
        calback = cb;
    }

    /**
     * 按名字读取字符串资源, 没有时返回""
     */
    public static String getString(Context context, String name) {
        // Looked up by name at run time; id 0 means no such string resource and is answered with
        // "".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static boolean isDebug() {
        Context context = XFramework.getApplicationContext();
        // False before the application context is set, whatever the build.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI(Context context) {
        return getImei(context, 0);
    }

    public static String getIMEI2(Context context) {
        return getImei(context, 1);
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    private static String getImei(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Needs the phone permission and API 26; any failure or a null IMEI becomes "", so
            // callers never get null.
            String imei = tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 网络类型: ConnectivityManager.TYPE_*, 无网络时 -1
     */
    public static int getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
