// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: only the members this app calls.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String codeId;
    private final AdLoadListener listener;
    private int widthDp;
    private int heightDp;

    public interface AdLoadListener {
        void onNoAD(AdError adError);

        void onLoadSuccess(List<NativeExpressADData2> list);
    }

    public NativeExpressAD2(Context context, String codeId, AdLoadListener listener) {
        this.context = context;
        this.codeId = codeId;
        this.listener = listener;
    }

    /**
     * Stored, never applied to the views here; the SDK renders ads at this size.
     */
    public void setAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    // Answers after 100 ms with count ad data (or onNoAD when the code id is empty).
    public void loadAd(int count) {
        handler.postDelayed(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onNoAD(new AdError(1, "empty code id"));
                return;
            }
            List<NativeExpressADData2> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new NativeExpressADData2(context));
            }
            listener.onLoadSuccess(list);
        }, 100);
    }
}
