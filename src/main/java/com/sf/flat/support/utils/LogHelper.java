/*
 * Wraps android.util.Log so that most calls write nothing unless OPEN_LOG is set. OPEN_LOG starts
 * from Utils.isDebug() and is public and mutable, so it can be changed at runtime. printStackTrace
 * and e(String, Throwable) log whatever the flag says.
 */
package com.sf.flat.support.utils;

import android.util.Log;

public class LogHelper {
    public static final String TAG = "chromium";
    /**
     * Set once when the class loads. Each gated method reads it again on every call.
     */
    public static boolean OPEN_LOG = Utils.isDebug();
    
    public static void i(String TAG, String msg){
        if(OPEN_LOG) {
            Log.i(TAG, msg);
        }
    }
    public static void d(String TAG, String msg) {
        if(OPEN_LOG) {
            Log.d(LogHelper.TAG, msg);
        }
    }
    public static void w(String TAG, String msg) {
        if(OPEN_LOG) {
            Log.w(LogHelper.TAG, msg);
        }
    }
    public static void e(String TAG, String msg) {
        if(OPEN_LOG) {
            Log.e(LogHelper.TAG, msg);
        }
    }
    public static void e(String TAG, String msg, Throwable e) {
        if(OPEN_LOG) {
            Log.e(TAG, msg, e);
        }
    }
    public static void v(String TAG, String msg) {
        if(OPEN_LOG) {
            Log.v(TAG, msg);
        }
    }
    public static String getStackTraceString(Throwable tr){
        return Log.getStackTraceString(tr);
    }
    public static void printStackTrace(String TAG) {
        // The new Exception is never thrown; it only captures the current call stack, so this logs
        // the caller's location.
        Log.e(TAG, getStackTraceString(new Exception()));
    }
   
    public static void e(String TAG, Throwable e) {
        Log.e(TAG, getStackTraceString(e));
    }

    public static void log(Throwable e) {
        if(OPEN_LOG) {
            // String.valueOf turns a null exception message into the text "null".
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public static void log(String msg) {
        if(OPEN_LOG) {
            Log.e(TAG, msg);
        }
    }

}
