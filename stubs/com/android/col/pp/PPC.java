// Stand-in for the closed device-data library com.android.col.pp, which no registry serves: only the members this app calls.
package com.android.col.pp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.json.JSONArray;

import java.lang.reflect.Method;

public class PPC {
    private static volatile Context sContext;

    private static void keep(Context context) {
        if (sContext == null && context != null) {
            sContext = context;
        }
    }

    public static void init(Activity activity, String appId) {
        keep(activity);
    }

    // The closed library samples touches for its device data; nothing here reads them.
    public static void dt(MotionEvent event) {
    }

    // 1: screen size "WxH"; 2: JSON array of the sensor names; 11: serial number; other ids "".
    public static String get(int id, Context context) {
        keep(context);
        Context ctx = sContext;
        switch (id) {
            case 1:
                if (ctx == null) {
                    return "";
                }
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                return dm.widthPixels + "x" + dm.heightPixels;
            case 2:
                JSONArray names = new JSONArray();
                SensorManager sm = ctx == null ? null : (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
                if (sm != null) {
                    for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
                        names.put(sensor.getName());
                    }
                }
                return names.toString();
            case 11:
                return Build.SERIAL == null ? "" : Build.SERIAL;
            default:
                return "";
        }
    }

    public static long aTime(String pkg) {
        Context ctx = sContext;
        if (ctx == null || pkg == null) {
            return 0;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String prop(String name) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String v = (String) get.invoke(null, name);
            return v == null ? "" : v;
        } catch (Throwable e) {
            return "";
        }
    }

    // No key exists here: the bytes are given back as they are.
    public static byte[] decrypt(byte[] data) {
        return data;
    }
}
