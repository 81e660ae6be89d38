// Stand-in for the Sigmob (WindAd) ad SDK, which no registry serves: only the members this app calls.
// loadAd answers on the main looper after 100 ms: onVideoAdPreLoadSuccess then onVideoAdLoadSuccess, or
// onVideoAdLoadError when the placement id is empty. show posts: onVideoAdPlayStart, onVideoAdPlayEnd,
// onVideoAdClosed(reward info with isComplete() = true); onVideoAdPlayError when nothing is ready.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;

import java.util.HashSet;
import java.util.Set;

public class WindRewardedVideoAd {
    private static final int ERROR_EMPTY_PLACEMENT_ID = 600100;
    private static final int ERROR_NOT_READY = 600101;
    private static final WindRewardedVideoAd sInstance = new WindRewardedVideoAd();

    private final Set<String> readyIds = new HashSet<>();
    private WindRewardedVideoAdListener listener;

    private WindRewardedVideoAd() {
    }

    public static WindRewardedVideoAd sharedInstance() {
        return sInstance;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady(String placementId) {
        return readyIds.contains(placementId);
    }

    public void loadAd(Context context, WindRewardAdRequest request) {
        final String id = request.placementId;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(id)) {
                if (listener != null) {
                    listener.onVideoAdLoadError(new WindAdError(ERROR_EMPTY_PLACEMENT_ID, "placementId is empty"), id);
                }
                return;
            }
            readyIds.add(id);
            if (listener != null) {
                listener.onVideoAdPreLoadSuccess(id);
                listener.onVideoAdLoadSuccess(id);
            }
        }, 100);
    }

    public void show(Activity activity, WindRewardAdRequest request) {
        final String id = request.placementId;
        Handler handler = new Handler(Looper.getMainLooper());
        if (!readyIds.remove(id)) {
            handler.post(() -> {
                if (listener != null) listener.onVideoAdPlayError(new WindAdError(ERROR_NOT_READY, "ad not ready"), id);
            });
            return;
        }
        handler.post(() -> {
            if (listener != null) listener.onVideoAdPlayStart(id);
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoAdPlayEnd(id);
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoAdClosed(new WindRewardInfo(true), id);
        });
    }
}
