// Stand-in for the Mintegral ad SDK, which no registry serves: only the members this app calls.
// load answers on the main looper after 100 ms: onLoadSuccess then onVideoLoadSuccess, or onVideoLoadFail
// when the unit id is empty. show posts: onAdShow, onVideoComplete, onAdClose(true).
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MTGInterstitialVideoHandler {
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(unitId)) {
                if (listener != null) listener.onVideoLoadFail("unitId is empty");
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onLoadSuccess(placementId, unitId);
                listener.onVideoLoadSuccess(placementId, unitId);
            }
        }, 100);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Plays no video; no player screen opens, only the callbacks are posted.
     */
    public void show() {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!ready) {
            handler.post(() -> {
                if (listener != null) listener.onShowFail("not ready");
            });
            return;
        }
        ready = false;
        handler.post(() -> {
            if (listener != null) listener.onAdShow();
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoComplete(placementId, unitId);
        });
        handler.post(() -> {
            if (listener != null) listener.onAdClose(true);
        });
    }
}
