// Stand-in for the CSJ (Pangle) ad SDK, which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    // Four numeric parts, as DACSJDelegate.getAppInfo parses them (the SDK API this app was written against).
    private static final String SDK_VERSION = "3.6.1.3";

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    // The stand-in reads no phone state or location: no permission to ask for.
    public void requestPermissionIfNecessary(Context context) {
    }
}
