// Stand-in for the Kuaishou (KS) ad SDK, which no registry serves: only the members this app calls.
// getFeedView hands out a plain View: onAdShow is posted on the main looper, a click on the View calls onAdClicked.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class KsFeedAd {
    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }

    private AdInteractionListener listener;

    KsFeedAd() {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getFeedView(Context context) {
        FrameLayout view = new FrameLayout(context);
        // onAdShow is posted on each call, even if never displayed.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdShow();
        });
        return view;
    }
}
