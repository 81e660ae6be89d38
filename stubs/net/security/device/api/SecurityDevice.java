// Stand-in for the Aliyun device-risk SDK, which no registry serves: only the members this app calls.
package net.security.device.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class SecurityDevice {
    private static final int CODE_SUCCESS = 10000;
    private static final int CODE_NOT_INITED = 10001;

    public interface InitListener {
        void onInitFinish(int code);
    }

    private static final SecurityDevice sInstance = new SecurityDevice();
    private volatile Context mContext;

    public static SecurityDevice getInstance() {
        return sInstance;
    }

    public void init(Context context, String appKey, InitListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (listener != null) {
            listener.onInitFinish(CODE_SUCCESS);
        }
    }

    // A new session token: a hash of device data and the time.
    public SecuritySession getSession() {
        Context ctx = mContext;
        if (ctx == null) {
            return new SecuritySession(CODE_NOT_INITED, null);
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        String data = androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT
                + "|" + System.currentTimeMillis() + "|" + System.nanoTime();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new SecuritySession(CODE_SUCCESS, sb.toString());
        } catch (Exception e) {
            return new SecuritySession(CODE_NOT_INITED, null);
        }
    }
}
