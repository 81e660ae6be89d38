// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

// A plain view: render() reports success; once rendered, its exposure is reported when it
// gets attached to a window; a click on it reports a click.
public class NativeExpressADView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> {
            if (this.listener != null) this.listener.onADClicked(this);
        });
    }

    public void render() {
        handler.post(() -> {
            if (listener == null) return;
            rendered = true;
            listener.onRenderSuccess(this);
            if (isAttachedToWindow()) onExposure();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rendered) onExposure();
    }

    private void onExposure() {
        if (exposed) return;
        exposed = true;
        handler.post(() -> {
            if (listener != null) listener.onADExposure(this);
        });
    }

    public void destroy() {
        listener = null;
        rendered = false;
        handler.removeCallbacksAndMessages(null);
    }
}
