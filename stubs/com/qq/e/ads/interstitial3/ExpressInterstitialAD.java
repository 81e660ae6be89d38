// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.interstitial3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;

// A picture interstitial (no video): shown as a plain view over the activity's content.
public class ExpressInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private final ExpressInterstitialAdListener listener;
    private VideoOption2 videoOption;
    private boolean loaded;

    public ExpressInterstitialAD(Context context, String codeId, ExpressInterstitialAdListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    /**
     * Stored and never read here; the SDK applies it to playback.
     */
    public void setVideoOption(VideoOption2 videoOption) {
        this.videoOption = videoOption;
    }

    public int getVideoDuration() {
        return 0;
    }

    /**
     * Always null here, where the SDK gives the ad's eCPM level.
     */
    public String getECPMLevel() {
        return null;
    }

    public void loadHalfScreenAD() {
        loaded = false;
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onError(new AdError(1, "empty code id"));
            } else {
                loaded = true;
                listener.onAdLoaded();
                listener.onRenderSuccess();
            }
        }, 100);
    }

    public void showHalfScreenAD(Activity activity) {
        if (!loaded) {
            handler.post(() -> listener.onError(new AdError(2, "no ad loaded")));
            return;
        }
        loaded = false;
        final View view = new FrameLayout(activity);
        view.setOnClickListener(v -> listener.onClick());
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(listener::onShow);
        handler.post(listener::onExpose);
        handler.post(() -> {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            listener.onClose();
        });
    }
}
