// Stand-in for the Kuaishou (KS) ad SDK, which no registry serves: only the members this app calls.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager sLoadManager = new KsLoadManager();
    private static SdkConfig sConfig;

    public static void init(Context context, SdkConfig config) {
        sConfig = config;
    }

    /**
     * The config is only kept, and no SDK is started.
     */
    public static String getSDKVersion() {
        return "3.3.9";
    }

    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}
