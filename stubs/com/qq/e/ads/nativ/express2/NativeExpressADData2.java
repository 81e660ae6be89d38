// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

// One ad: render() (answered on the main looper, so the listener may be set just after it)
// reports success; its view is a plain view whose exposure is reported when it gets attached
// to a window, and a click on it reports a click.
public class NativeExpressADData2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdEventListener listener;
    private View adView;
    private boolean rendered;
    private boolean exposed;

    NativeExpressADData2(Context context) {
        adView = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (rendered) onExposure();
            }
        };
        adView.setOnClickListener(v -> {
            if (listener != null) listener.onClick();
        });
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void render() {
        handler.post(() -> {
            if (adView == null) return;
            rendered = true;
            if (listener != null) listener.onRenderSuccess();
            if (adView != null && adView.isAttachedToWindow()) onExposure();
        });
    }

    public View getAdView() {
        return adView;
    }

    private void onExposure() {
        if (exposed) return;
        exposed = true;
        handler.post(() -> {
            if (listener != null) listener.onExposed();
        });
    }

    public void destroy() {
        listener = null;
        adView = null;
        rendered = false;
        handler.removeCallbacksAndMessages(null);
    }
}
