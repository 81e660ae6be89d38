// Stand-in for the Sigmob (WindAd) ad SDK, which no registry serves: only the members this app calls.
package com.sigmob.windad.Splash;

import java.util.Map;

public class WindSplashAdRequest {
    final String placementId;
    boolean disableAutoHideAd;

    public WindSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public void setDisableAutoHideAd(boolean disable) {
        disableAutoHideAd = disable;
    }

    /**
     * Ignored here; the SDK honors it.
     */
    public void setFetchDelay(int seconds) {
    }
}
