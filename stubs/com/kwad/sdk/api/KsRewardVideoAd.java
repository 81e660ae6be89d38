// Stand-in for the Kuaishou (KS) ad SDK, which no registry serves: only the members this app calls.
// Showing posts on the main looper: onVideoPlayStart, onVideoPlayEnd, onRewardVerify, onPageDismiss.
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener listener;
    private boolean enable = true;

    KsRewardVideoAd() {
    }

    public boolean isAdEnable() {
        return enable;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Plays nothing, so the reward is verified without any watching.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        enable = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) listener.onVideoPlayStart();
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoPlayEnd();
        });
        handler.post(() -> {
            if (listener != null) listener.onRewardVerify();
        });
        handler.post(() -> {
            if (listener != null) listener.onPageDismiss();
        });
    }
}
