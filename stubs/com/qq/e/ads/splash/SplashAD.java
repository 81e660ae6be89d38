// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private final SplashADListener listener;
    private boolean loaded;

    public SplashAD(Context context, String codeId, SplashADListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    public void fetchFullScreenAdOnly() {
        loaded = false;
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onNoAD(new AdError(1, "empty code id"));
            } else {
                loaded = true;
                listener.onADLoaded(Long.MAX_VALUE); // the stand-in's ad does not expire
            }
        }, 100);
    }

    // Puts a plain view (a click on it reports a click) into the container, then reports
    // present, exposure and dismissed; the app clears the container.
    public void showFullScreenAd(ViewGroup container) {
        if (!loaded) {
            handler.post(() -> listener.onNoAD(new AdError(2, "no ad loaded")));
            return;
        }
        loaded = false;
        if (container != null) {
            FrameLayout view = new FrameLayout(container.getContext());
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Dismissed comes right after exposure and onADTick is never called here; the SDK counts
        // down before dismissing.
        handler.post(listener::onADPresent);
        handler.post(listener::onADExposure);
        handler.post(listener::onADDismissed);
    }
}
