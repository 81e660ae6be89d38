// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

// A picture interstitial (no video): shown as a plain view over the activity's content.
public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String codeId, UnifiedInterstitialADListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    /**
     * Always 0: the stub's ad has no video.
     */
    public int getVideoDuration() {
        return 0;
    }

    public String getECPMLevel() {
        return null;
    }

    public void loadAD() {
        loaded = false;
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onNoAD(new AdError(1, "empty code id"));
            } else {
                loaded = true;
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        }, 100);
    }

    public void show(Activity activity) {
        if (!loaded) {
            handler.post(() -> listener.onNoAD(new AdError(2, "no ad loaded")));
            return;
        }
        loaded = false;
        final View view = new FrameLayout(activity);
        view.setOnClickListener(v -> listener.onADClicked());
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(listener::onADOpened);
        handler.post(listener::onADExposure);
        // Closed at once, without waiting for the user.
        handler.post(() -> {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            listener.onADClosed();
        });
    }
}
