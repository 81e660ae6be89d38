// Stand-in for the CSJ (Pangle) ad SDK, which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    // The stand-in's ad leads nowhere (no page, no download): its interaction type is unknown.
    private static final int INTERACTION_TYPE = -1;

    private final FrameLayout splashView;
    private AdInteractionListener listener;
    private boolean shown = false;

    TTSplashAd(Context context) {
        splashView = new FrameLayout(context);
        splashView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
        // Once the view is on screen: shown, then its time is over.
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) {
                    return;
                }
                shown = true;
                Handler main = new Handler(Looper.getMainLooper());
                main.post(() -> {
                    if (listener != null) {
                        listener.onAdShow(splashView, INTERACTION_TYPE);
                    }
                });
                // Posted straight after onAdShow: no countdown runs, so the splash ends at once.
                main.post(() -> {
                    if (listener != null) {
                        listener.onAdTimeOver();
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    // The stand-in downloads nothing.
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public View getSplashView() {
        return splashView;
    }
}
