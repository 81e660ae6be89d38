package com.sf.flat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 给广告SDK的页面(非本应用的页面)加上 AssistView
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    public static void register(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycle());
    }

    private static boolean isOwn(Activity activity) {
        String name = activity.getClass().getName();
        return name.startsWith("com.sf.flat.") || name.startsWith("com.ga.flat.");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isOwn(activity)) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof AssistView) return;
        }
        decor.addView(new AssistView(activity), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
