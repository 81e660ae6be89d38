// Stand-in for the Sigmob (WindAd) ad SDK, which no registry serves: only the members this app calls.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static final WindAds sInstance = new WindAds();
    private WindAdOptions options;

    private WindAds() {
    }

    public static String getVersion() {
        return "2.0.0";
    }

    public static WindAds sharedAds() {
        return sInstance;
    }

    public void startWithOptions(Context context, WindAdOptions options) {
        this.options = options;
    }
}
