// Stand-in for the Sigmob (WindAd) ad SDK, which no registry serves: only the members this app calls.
// The constructor loads and shows: after 100 ms on the main looper, onSplashAdSuccessLoad, a plain View added
// over the activity's content (a click on it calls onSplashAdClicked), onSplashAdSuccessPresent; then a post
// removes the View (unless auto hide is disabled) and calls onSplashClosed. An empty placement id (or no
// activity) gives onSplashAdFailToLoad instead.
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sigmob.windad.WindAdError;

public class WindSplashAD {
    private static final int ERROR_EMPTY_PLACEMENT_ID = 600100;

    public WindSplashAD(Activity activity, WindSplashAdRequest request, WindSplashADListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (activity == null || TextUtils.isEmpty(request.placementId)) {
                listener.onSplashAdFailToLoad(new WindAdError(ERROR_EMPTY_PLACEMENT_ID, "placementId is empty"),
                        request.placementId);
                return;
            }
            listener.onSplashAdSuccessLoad();
            FrameLayout view = new FrameLayout(activity);
            view.setOnClickListener(v -> listener.onSplashAdClicked());
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onSplashAdSuccessPresent();
            // Closes on the next post; the SDK closes after its countdown or a skip.
            handler.post(() -> {
                if (!request.disableAutoHideAd && view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                listener.onSplashClosed();
            });
        }, 100);
    }
}
