package com.sf.script;

import android.util.Log;

import com.sf.flat.XGPathHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 自有测试机(sd卡 xgamecenter/sfownphone 存在)上, 把事件写进日志(tag SFEV)供测试脚本读取
 */
public class EVHelper {
    public static final String TAG = "SFEV";

    /**
     * Checked on every send, so adding or removing the file takes effect without a restart.
     */
    public static boolean isSFOwnPhone() {
        try {
            return new File(XGPathHelper.getSdcardDataPath(), "sfownphone").isFile();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * One log line per event, e.g. {"k":"banner","c":3,"m":"..."}; a null msg leaves out "m",
     * since put with null removes the key.
     */
    private static void send(String kind, Object code, String msg) {
        if (!isSFOwnPhone()) return;
        try {
            JSONObject jo = new JSONObject();
            jo.put("k", kind);
            jo.put("c", code);
            jo.put("m", msg);
            Log.i(TAG, jo.toString());
        } catch (Throwable e) {
        }
    }

    public static void sendGameEvent(String name, JSONArray args) {
        // The event name goes in "c" and the arguments, as JSON text, in "m".
        send("game", name, args == null ? null : args.toString());
    }

    /**
     * The data argument is never logged here or in the senders below; only code and message reach
     * the line.
     */
    public static void sendSplashEvent(int code, String msg, Object data) {
        send("splash", code, msg);
    }

    public static void sendDrawVideoEvent(int code, String msg, Object data) {
        send("drawVideo", code, msg);
    }

    public static void sendBannerEvent(int code, String msg, Object data) {
        send("banner", code, msg);
    }

    public static void sendNativeBannerEvent(int code, String msg, Object data) {
        send("nativeBanner", code, msg);
    }

    public static void sendInteractionEvent(int code, String msg, Object data) {
        send("interaction", code, msg);
    }

    public static void sendSSRewardVideoEvent(int code, String msg, Object data) {
        send("rewardVideo", code, msg);
    }

    public static void sendSSFullVideoEvent(int code, String msg, Object data) {
        send("fullVideo", code, msg);
    }

    public static void sendSSDownloadEvent(int code, String msg, Object data) {
        send("download", code, msg);
    }

    public static void sendKsRewardVideoEvent(int code, String msg, Object data) {
        send("ksRewardVideo", code, msg);
    }

    public static void sendKsFullVideoEvent(int code, String msg, Object data) {
        send("ksFullVideo", code, msg);
    }
}
