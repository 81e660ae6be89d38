// Stand-in for the Tongdun device-risk SDK, which no registry serves: only the members this app calls.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    public interface Callback {
        void onEvent(String blackBox);
    }

    private static Context sContext;

    // Answers the callback synchronously, on the calling thread.
    public static void initWithCallback(Context context, String env, Callback callback) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        String blackBox = onEvent(context);
        if (callback != null) {
            callback.onEvent(blackBox);
        }
    }

    // A new black box: a hash of device data and the time.
    public static String onEvent(Context context) {
        Context ctx = context != null ? context : sContext;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        String data = androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT
                + "|" + System.currentTimeMillis() + "|" + System.nanoTime();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder("td");
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
