// Stand-in for the Kuaishou (KS) ad SDK, which no registry serves: only the members this app calls.
// Showing posts on the main looper: onVideoPlayStart, onVideoPlayEnd, onPageDismiss.
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KsFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;
    private boolean enable = true;

    KsFullScreenVideoAd() {
    }

    public boolean isAdEnable() {
        return enable;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Plays nothing and shows no page; activity and config are ignored.
     */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        enable = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) listener.onVideoPlayStart();
        });
        handler.post(() -> {
            if (listener != null) listener.onVideoPlayEnd();
        });
        handler.post(() -> {
            if (listener != null) listener.onPageDismiss();
        });
    }
}
