// Stand-in for the CSJ (Pangle) ad SDK, which no registry serves: only the members this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    // The stand-in's ad leads nowhere (no page, no download): its interaction type is unknown.
    private static final int INTERACTION_TYPE = -1;

    private final FrameLayout adView;
    private final float widthDp;
    private final float heightDp;
    private AdInteractionListener listener;
    private boolean shown = false;
    // Kept for the calls the stand-in never makes itself (a dislike pick, download progress), as the SDK would.
    TTAdDislike.DislikeInteractionCallback dislikeCallback;
    TTAppDownloadListener downloadListener;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        float density = context.getResources().getDisplayMetrics().density;
        adView = new FrameLayout(context);
        adView.setMinimumWidth(Math.round(widthDp * density));
        adView.setMinimumHeight(Math.round(heightDp * density));
        adView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
        // The ad counts as shown once its view is on screen.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                postShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    // No dislike button in the stand-in's view.
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    // The stand-in downloads nothing.
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    // A single ad: nothing to slide.
    public void setSlideIntervalTime(int intervalMs) {
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public View getExpressAdView() {
        return adView;
    }

    /**
     * Always succeeds and reports the requested size; the SDK can fail to render and call
     * onRenderFail.
     */
    public void render() {
        post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(adView, widthDp, heightDp);
            }
        });
    }

    // Shows the view over the activity's content, then dismisses it.
    public void showInteractionExpressAd(Activity activity) {
        removeFromParent();
        activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        postShow();
        post(() -> {
            removeFromParent();
            if (listener != null) {
                listener.onAdDismiss();
            }
        });
    }

    /**
     * Only drops the listener; the view stays wherever it was added.
     */
    public void destroy() {
        listener = null;
    }

    private void postShow() {
        if (shown) {
            return;
        }
        shown = true;
        post(() -> {
            if (listener != null) {
                listener.onAdShow(adView, INTERACTION_TYPE);
            }
        });
    }

    private void removeFromParent() {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
