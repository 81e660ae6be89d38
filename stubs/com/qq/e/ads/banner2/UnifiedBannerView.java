// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

// The banner is this plain view: loadAD answers after 100 ms; once loaded, its exposure is
// reported when it gets attached to a window; a click on it reports a click.
public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String codeId;
    private UnifiedBannerADListener listener;
    private int refreshSec;
    private boolean loaded;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String codeId, UnifiedBannerADListener listener) {
        super(activity);
        this.codeId = codeId;
        this.listener = listener;
        setOnClickListener(v -> {
            if (this.listener != null && loaded) this.listener.onADClicked();
        });
    }

    /**
     * Kept but never used: the stub never reloads, unlike the SDK, which refreshes on this
     * interval.
     */
    public void setRefresh(int refreshSec) {
        this.refreshSec = refreshSec;
    }

    public void loadAD() {
        loaded = false;
        exposed = false;
        handler.postDelayed(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(codeId)) {
                listener.onNoAD(new AdError(1, "empty code id"));
            } else {
                loaded = true;
                listener.onADReceive();
                if (isAttachedToWindow()) onExposure();
            }
        }, 100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) onExposure();
    }

    private void onExposure() {
        if (exposed) return;
        exposed = true;
        handler.post(() -> {
            if (listener != null) listener.onADExposure();
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }
}
