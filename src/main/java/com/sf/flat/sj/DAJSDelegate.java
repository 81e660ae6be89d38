/*
 * Bridges ad requests from the script side to DAManager, JSAppHelper and DefendHelper, using
 * method names prefixed with "D" and positional JSONArray arguments. onDA picks the handler.
 * Download, install and session requests are handed off along with the script callback name.
 * Preload and play wrap that callback in an IDaCallback that turns ad events into a JSON result
 * with an "r" status code and sends it back through JavaScriptSupport. initSupport separately
 * writes the supported ad type list and an init flag into an object the caller supplies.
 */
package com.sf.flat.sj;

import android.text.TextUtils;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.da.DAManager;
import com.sf.flat.da.DefendHelper;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.dl.JSAppHelper;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAJSDelegate {
    public static final String TAG = "DAJSDelegate";

    /**
     * Forms the wire name by prefixing "D", for example "daPlay" becomes "DdaPlay".
     */
    private String getDAFunctionName(String function) {
        return "D" + function;
    }

    private void daDownload(JSONArray args) throws JSONException {
        // Only the callback at index 0 is required; the URL and name use optString, so a missing
        // element becomes an empty string instead of an error.
        String callback = args.getString(0);
        String apkurl = args.optString(1);
        String apkname = args.optString(2);
        JSAppHelper.callDownload(apkurl, apkname, null, callback);
    }

    private void daDownloadDel(JSONArray args) throws JSONException {
        // Unlike daDownload there is no callback, so both elements shift down by one index.
        String apkurl = args.optString(0);
        String apkname = args.optString(1);
        JSAppHelper.callDownloadCancel(apkurl, apkname);
    }

    private void daInstall(JSONArray args) throws JSONException {
        String callback = args.getString(0);
        String apkname = args.optString(1);
        String pkgname = args.optString(2);
        JSAppHelper.callInstall(apkname, pkgname, callback);
    }

    private void daPreload(JSONArray args) throws JSONException {
        final String cb = args.getString(0);
        final int sdkId = args.getInt(1);
        final String code = args.getString(2);
        final int type = args.getInt(3);
        String extra = args.getString(4);
        long ssValue = 0L;
        // Indexes 0 to 4 are required; index 5 is optional and is passed to preload as 0 when the
        // array holds only five elements.
        if (args.length() > 5) {
            ssValue = args.getLong(5);
        }
        LogHelper.d("DA", "PRELOAD-START:" + args.toString());
        // Only onLoadSuccess and onLoadFail reply to the script; the other callbacks are empty, so
        // for a preload the script hears only of load success or failure.
        DAManager.getInstance().preload(sdkId, type, code, new IDaCallback() {
            @Override
            public void onLoadSuccess(JSONObject exJson, JSONObject si) {
                LogHelper.d("DA", "PRELOAD-SUCCESS");
                JSONObject result = new JSONObject();
                try {
                    // A success reply looks like {"r":2,"ex":{...},"Si":{...}}, with ex and Si
                    // left out when null; note the capital S on the key.
                    result.put("r", STATUS_OK);
                    if (exJson != null) {
                        result.put("ex", exJson);
                    }
                    if (si != null) {
                        result.put("Si", si);
                    }
                } catch (JSONException e) {
                    // A failed put is only printed, and the partly filled result is still sent.
                    e.printStackTrace();
                }
                invokeJavaScript(cb, result.toString());
            }

            @Override
            public void onStartPlay() {

            }

            @Override
            public void onClose(int err, String errMsg, JSONObject exJson) {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onLoadNativeBaDataSuccess(String scenes) {

            }

            @Override
            public void onLoadFail(String msg) {
                LogHelper.d("DA", "PRELOAD-FAIL:" + msg);
                JSONObject result = new JSONObject();
                try {
                    // A failed preload reports STATUS_OUT_OF_AD with the message, for example
                    // {"r":4,"msg":"..."}.
                    result.put("r", STATUS_OUT_OF_AD);
                    result.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeJavaScript(cb, result.toString());
            }
        }, extra, ssValue);
    }

    private void daDropPreload(JSONArray args) throws JSONException {
        int sdkId = args.getInt(0);
        String code = args.getString(1);
        int type = args.getInt(2);
        LogHelper.d("DA", "PRELOAD-DROP:sdkId:" + sdkId + ",code:" + code + ",type:" + type);
        DAManager.getInstance().dropPreload(sdkId, type, code);
    }

    private void daPlay(JSONArray args) throws JSONException {
        final String cb = args.getString(0);
        final int sdkId = args.getInt(1);
        final String code = args.getString(2);
        final int type = args.getInt(3);
        String extra = args.getString(4);
        long playId = 0L;
        // The optional tail is judged only by array length, so to pass the value at index 6 or the
        // auto-close flag at index 7 the caller must also fill every earlier index.
        if (args.length() > 5) {
            playId = args.getLong(5);
        }
        long ssValue = 0L;
        if (args.length() > 6) {
            ssValue = args.getLong(6);
        }
        boolean autoClose = false;
        if (args.length() > 7) {
            autoClose = args.getBoolean(7);
        }
        LogHelper.d("DA", "DA-PLAY:" + args.toString());
        DAManager.getInstance().play(sdkId, type, code, new IDaCallback() {

            @Override
            public void onLoadSuccess(JSONObject exJson, JSONObject si) {
                // A successful load is only logged here; the script first hears of the ad through
                // onStartPlay.
                LogHelper.d("DA", "DA-PLAY LOADSUCCESS");
            }

            @Override
            public void onStartPlay() {
                JSONObject result = new JSONObject();
                try {
                    result.put("r", STATUS_AD_ONSHOW);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeJavaScript(cb, result.toString());
            }

            @Override
            public void onClose(int err, String errMsg, JSONObject exJson) {
                JSONObject result = new JSONObject();
                try {
                    // Here "r" carries the err value supplied by DAManager, not a fixed constant,
                    // with errMsg alongside it.
                    result.put("r", err);
                    result.put("msg", errMsg);
                    if (exJson != null) {
                        result.put("ex", exJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeJavaScript(cb, result.toString());
            }

            @Override
            public void onClick() {
                JSONObject result = new JSONObject();
                try {
                    result.put("r", STATUS_CLICK_AD);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeJavaScript(cb, result.toString());
            }

            @Override
            public void onLoadFail(String msg) {
                JSONObject result = new JSONObject();
                try {
                    result.put("r", STATUS_OUT_OF_AD);
                    result.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                invokeJavaScript(cb, result.toString());

            }

            @Override
            public void onLoadNativeBaDataSuccess(String scenes) {
                // Native ad data is sent as two arguments, the scenes string and the marker
                // "naData", rather than as a JSON result object.
                invokeJavaScript(cb, scenes, "naData");
            }
        }, extra, playId, ssValue, autoClose);
    }

    /**
     * Returns true whenever a name matches, including the branches that do their work inline; a
     * JSONException from a missing argument propagates to the caller.
     */
    public boolean onDA(String methodName, JSONArray args) throws JSONException {
        if (methodName.equals(getDAFunctionName("daDown"))) {
            daDownload(args);
            return true;
        } else if (methodName.equals(getDAFunctionName("daDownDel"))) {
            daDownloadDel(args);
            return true;
        } else if (methodName.equals(getDAFunctionName("daIs"))) {
            daInstall(args);
            return true;
        } else if (methodName.equals(getDAFunctionName("daPreload"))) {
            daPreload(args);
            return true;
        } else if (methodName.equals(getDAFunctionName("daDrop"))) {
            daDropPreload(args);
            return true;
        } else if (methodName.equals(getDAFunctionName("daPlay"))) {
            daPlay(args);
            return true;
        } else if (methodName.equals(getDAFunctionName("daClose2"))) {
            int sdkId = args.getInt(0);
            int type = args.getInt(1);
            String adId = args.getString(2);
            DAManager.getInstance().closePlay2(sdkId, type, adId);
            return true;
        } else if (methodName.equals(getDAFunctionName("daClosePlay"))) {
            DAManager.getInstance().closePlay();
            return true;
        } else if (methodName.equals(getDAFunctionName("daCloseDraw"))) {
            int sdkId = args.getInt(0);
            String adId = args.getString(1);
            DAManager.getInstance().closeDraw(sdkId, adId);
            return true;
        } else if (methodName.equals(getDAFunctionName("daInit"))) {
            int sdkId = args.getInt(0);
            int preloadTimeoutSec = args.getInt(1);
            int preloadExpireSec = args.getInt(2);
            String appId = null;
            // appId and appKey are optional: an absent element, an empty string or the literal
            // text "null" all become Java null before doInitEx, so a script null turned into a
            // string still arrives as null.
            if (args.length() > 3) {
                appId = args.optString(3, null);
                if (TextUtils.isEmpty(appId) || "null".equals(appId)) {
                    appId = null;
                }
            }
            String appKey = null;
            if (args.length() > 4) {
                appKey = args.optString(4, null);
                if (TextUtils.isEmpty(appKey) || "null".equals(appKey)) {
                    appKey = null;
                }
            }
            DAManager.getInstance().doInitEx(XFramework.getApplicationContext(), sdkId, preloadTimeoutSec, preloadExpireSec, appId, appKey);
            return true;
        } else if (methodName.equals(getDAFunctionName("daDefSess"))) {
            // The order is callback, brand ID, then refresh flag, and all three are required.
            String cb = args.getString(0);
            int brandId = args.getInt(1);
            boolean refresh = args.getBoolean(2);
            DefendHelper.instance().getSession(brandId, cb, refresh);
            return true;
        }
        return false;
    }

    private void invokeJavaScript(String cb, Object... args) {
        // The varargs pass straight through, so cb receives one argument per element, as in the
        // two-argument native data reply.
        JavaScriptSupport.get().doJavaScript(cb, args);
    }

    public static String getList() {
        return DAManager.getInstance().getList();
    }

    public void initSupport(JSONObject jo) {
        try {
            // supported ad types reported to the script side
            int[] daAdTypes = new int[]{2, 5, 6, 8, 9, 10, 4};
            JSONArray daTypes = new JSONArray();
            for (int type : daAdTypes) daTypes.put(type);
            jo.put("daType", daTypes);
            jo.put("daInitInvoke", 1);
        } catch (Throwable ignored) {
        }
    }

    /**
     * These are the codes placed in the "r" field of replies; of them, this class sends only OK,
     * OUT_OF_AD, CLICK_AD and AD_ONSHOW.
     */
    public static final int STATUS_PROMPTED = 1;
    public static final int STATUS_OK = 2;
    public static final int STATUS_CANCELED = 3;
    public static final int STATUS_OUT_OF_AD = 4;
    public static final int STATUS_TIME_OUT = 5;
    public static final int STATUS_CLICK_AD = 6;
    public static final int STATUS_ERR = 7;
    public static final int STATUS_EXCEPTION = 8;
    public static final int STATUS_AD_ONSHOW = 9;
    public static final int STATUS_UNKNOWN = 0;
}
