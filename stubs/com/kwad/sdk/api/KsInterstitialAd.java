// Stand-in for the Kuaishou (KS) ad SDK, which no registry serves: only the members this app calls.
// Showing posts on the main looper: onAdShow, onVideoPlayStart, onVideoPlayEnd, onAdClosed.
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsInterstitialAd {
    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }

    private AdInteractionListener listener;

    KsInterstitialAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows no page; activity and config are ignored.
     */
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) listener.onAdShow();
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoPlayStart();
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoPlayEnd();
        });
        handler.post(() -> {
            if (listener != null) listener.onAdClosed();
        });
    }
}
