package com.sf.flat.support.utils;

import android.os.Handler;
import android.os.Looper;

public class UIKit {
    /**
     * Always queued on the main thread, so r runs later even when called from it.
     */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(long delayMillis, Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
