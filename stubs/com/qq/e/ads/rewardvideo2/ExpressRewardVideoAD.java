// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

// The video is a plain view over the activity's content; it plays to its end at once.
public class ExpressRewardVideoAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private final ExpressRewardVideoAdListener listener;
    private ServerSideVerificationOptions options;
    private boolean loaded;

    public ExpressRewardVideoAD(Context context, String codeId, ExpressRewardVideoAdListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    /**
     * Kept and never sent here; the SDK passes these to server-side reward verification.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        loaded = false;
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onError(new AdError(1, "empty code id"));
            } else {
                loaded = true;
                listener.onAdLoaded();
                listener.onVideoCached();
            }
        }, 100);
    }

    public void showAD(Activity activity) {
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
        handler.post(listener::onVideoComplete);
        handler.post(() -> listener.onReward(new HashMap<>()));
        handler.post(() -> {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            listener.onClose();
        });
    }
}
