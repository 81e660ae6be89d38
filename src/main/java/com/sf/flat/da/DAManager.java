/*
 * Keeps one delegate per numeric SDK id in a map and routes init, screen binding, preload, play
 * and close calls to the matching delegate, so callers name an SDK only by its id. The single
 * shared instance is created on first use and carries a Handler on the main looper. From onRestart
 * to onRestartFinish, preload and play calls are dropped. Separately, it posts JSON reports to a
 * server through a one-thread pool of DaRunnable tasks. Each task POSTs, retries after a 5 second
 * pause, and hands the parsed reply to an optional listener; preInit keeps the reply's pt for a
 * single read by getPrePT.
 */
package com.sf.flat.da;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.sf.flat.AssistView;
import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.sj.DAJSDelegate;
import com.sf.flat.sj.SystemJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAManager {
    private static DAManager instance;

    /**
     * Registers all five delegates up front under the same ids that the en* switches and every
     * routing method use.
     */
    private DAManager() {
        mMapDaDelegate.put(1, new DACSJDelegate());
        mMapDaDelegate.put(8, new MintegralDelegate());
        mMapDaDelegate.put(12, new SigmobDelegate());
        mMapDaDelegate.put(13, new DAKuaiShouDelegate());
        mMapDaDelegate.put(4, new DATencentDelegate());
    }

    /**
     * Enabling replaces any existing entry with a fresh, uninitialised delegate, so earlier init
     * and bound containers on the old one are lost. preload and play call reInit on it when it is
     * not inited. Disabling removes the id, and routing methods then treat it as unsupported.
     */
    public void enCSJ(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(1, new DACSJDelegate());
        } else {
            mMapDaDelegate.remove(1);
        }
    }

    /**
     * Same replace-or-remove rule as enCSJ, for id 8.
     */
    public void enMint(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(8, new MintegralDelegate());
        } else {
            mMapDaDelegate.remove(8);
        }
    }

    /**
     * Same replace-or-remove rule as enCSJ, for id 12.
     */
    public void enSigmob(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(12, new SigmobDelegate());
        } else {
            mMapDaDelegate.remove(12);
        }
    }

    /**
     * Same replace-or-remove rule as enCSJ, for id 13.
     */
    public void enKuaiShou(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(13, new DAKuaiShouDelegate());
        } else {
            mMapDaDelegate.remove(13);
        }
    }

    /**
     * Same replace-or-remove rule as enCSJ, for id 4.
     */
    public void enTencent(boolean enable) {
        if (enable) {
            mMapDaDelegate.put(4, new DATencentDelegate());
        } else {
            mMapDaDelegate.remove(4);
        }
    }

    /**
     * Builds the instance on the first call and attaches a main-looper Handler to it; later calls
     * return that same object.
     */
    public static DAManager getInstance() {
        if (instance == null) {
            instance = new DAManager();
            instance.mDaHandler = new Handler(Looper.getMainLooper());
        }

        return instance;
    }

    /**
     * Keyed by SDK id; HashMap promises no iteration order, so getListArray, bindActivity and
     * closePlay visit delegates in map order.
     */
    private HashMap<Integer, IDADelegate> mMapDaDelegate = new HashMap<>();

    /**
     * Collects only the ids registered right now; for example, after enSigmob(false) the array
     * holds 1, 4, 8 and 13 in map order.
     */
    private JSONArray getListArray() {
        JSONArray dbList = new JSONArray();
        Iterator<Map.Entry<Integer, IDADelegate>> it = mMapDaDelegate.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, IDADelegate> entry = it.next();
            dbList.put(entry.getKey());
        }
        return dbList;
    }

    public String getList() {
        return getListArray().toString();
    }

    public void doInit(final Context ctx, final int sdkId) {
        // Passes 10000 as preloadTimeoutSec and -1 as preloadExpireSec, with no media id or key.
        doInitEx(ctx, sdkId, 10000, -1, null, null);
    }

    /**
     * The first call for an id runs init, and later calls only push new values through
     * updateParams. Unknown ids are ignored, and any throwable from the delegate is logged rather
     * than rethrown.
     */
    public void doInitEx(final Context ctx, final int sdkId, int preloadTimeoutSec, int preloadExpireSec, String mediaId, String mediaKey) {
        try {
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if (delegate != null) {
                if (delegate.hasInited()) {
                    delegate.updateParams(preloadTimeoutSec, preloadExpireSec, mediaId, mediaKey);
                } else {
                    delegate.init(ctx, preloadTimeoutSec, preloadExpireSec, mediaId, mediaKey);
                }
            }
        } catch (Throwable e) {
            LogHelper.d("DA", "doInit " + sdkId + "--err:" + e.getMessage());
        }
    }

    private FrameLayout mBannerContainer; //包装Banner
    private FrameLayout mExpressContainer;
    private FrameLayout mSplashContainer;

    public void bindActivity(final MainActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        DAConfig.screenWidth = dm.widthPixels;
        DAConfig.screenHigh = dm.heightPixels;
        // The int cast truncates; for example, 1080x2340 pixels at density 2.75 gives 392x850 dp.
        DAConfig.screenWidthDp = (int) (dm.widthPixels / dm.density);
        DAConfig.screenHighDp = (int) (dm.heightPixels / dm.density);
        DAConfig.mDensity = dm.density;
        LogHelper.e("DA", "[screen] " + dm.widthPixels + "x" + dm.heightPixels + " density:" + dm.density);

        // Each call creates new containers, and every delegate registered at that moment gets the
        // same three. A delegate added later by an en* switch is not bound by this call.
        mBannerContainer = new FrameLayout(activity);
        mExpressContainer = new FrameLayout(activity);

        mSplashContainer = new FrameLayout(activity);

        Iterator<Map.Entry<Integer, IDADelegate>> it = mMapDaDelegate.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, IDADelegate> entry = it.next();
            IDADelegate delegate = entry.getValue();
            delegate.bindActivity(activity, mBannerContainer, mExpressContainer, mSplashContainer);
        }
    }

    private Handler mDaHandler;
    /**
     * Set on the pool thread by preInit's listener and read by getPrePT on the caller's thread, so
     * the value is held atomically.
     */
    private final AtomicReference<String> mPreInit_pt = new AtomicReference<>();

    /**
     * One worker with an unbounded queue sends reports one at a time in submission order, so a
     * task that is retrying delays every report queued after it.
     */
    private ThreadPoolExecutor executorPool = new ThreadPoolExecutor(1, 1, 10L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    /**
     * Set by onRestart and cleared by onRestartFinish; while it is true, preload and play return
     * without invoking their callback.
     */
    private boolean _starting = false;

    public void onRestart() {
        // Only inited delegates receive onRestart, and the flag is raised after all of them have
        // been told.
        Iterator<Map.Entry<Integer, IDADelegate>> it = mMapDaDelegate.entrySet().iterator();
        while (it.hasNext()) {
            IDADelegate delegate = it.next().getValue();
            if (delegate.hasInited()) {
                delegate.onRestart();
            }
        }

        _starting = true;
    }

    public void onRestartFinish() {
        if (_starting) {
            LogHelper.log("onRestart Finish");
        }

        _starting = false;
    }

    public boolean isPreload(int sdkId, int adType, String codeId) {
        // Unknown ids, uninited delegates and any throwable all give false, so a caller cannot
        // tell them apart from an ad that is simply not preloaded.
        try {
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if (delegate != null && delegate.hasInited()) {
                return delegate.isPreloaded(adType, codeId);
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public void preload(int sdkId, int adType, String codeId, IDaCallback callback, String params, long ssValue) {
        // A call skipped during a restart never reaches the callback. Otherwise callback must be
        // non-null, because the failure paths call it.
        if (_starting) {
            LogHelper.d("DA", "preload onRestart skip " + sdkId + ":" + codeId);
            return;
        }

        try {
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if (delegate != null) {
                // Re-initialises a registered but uninited delegate with the main activity before
                // preloading.
                if (!delegate.hasInited()) {
                    delegate.reInit(MainActivity.getMainActivity());
                }
                delegate.preload(adType, codeId, callback, params, ssValue);
            } else {
                callback.onLoadFail("not support");
            }
        } catch (Throwable e) {
            callback.onLoadFail(e.getMessage());
            LogHelper.d("DA", "preload  sdkId" + sdkId + "--err:" + e.getMessage());
        }
    }

    public void dropPreload(int sdkId, int adType, String codeId) {
        try {
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if (delegate != null) {
                delegate.dropPreload(adType, codeId);
            }
        } catch (Throwable e) {
            LogHelper.d("DA", "drop preload sdkId" + sdkId + "--err:" + e.getMessage());
        }
    }

    public void play(int sdkId, int adType, String codeId, IDaCallback callback, String params, long playId, long ssValue, boolean autoClose) {
        // Uses the same restart skip and reInit rule as preload. An unknown id closes at once with
        // STATUS_OUT_OF_AD, and a throwable closes with STATUS_EXCEPTION.
        if (_starting) {
            LogHelper.d("DA", "play onRestart skip " + sdkId + ":" + codeId);
            return;
        }

        try {
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if (delegate != null) {
                if (!delegate.hasInited()) {
                    delegate.reInit(MainActivity.getMainActivity());
                }

                delegate.play(adType, codeId, callback, params, playId, ssValue, autoClose);
                // only these ad types may need the assist view to block
                if (adType == 5 || adType == 6 || adType == 8 || adType == 9) {
                    // Runs only after delegate.play returns, and reuses autoClose as the block
                    // flag. For example, adType 6 with autoClose true turns blocking on, while
                    // adType 2 always turns it off; if play throws, the flag is left unchanged.
                    AssistView.setNeedBlock(autoClose);
                } else {
                    AssistView.setNeedBlock(false);
                }
            } else {
                callback.onClose(DAJSDelegate.STATUS_OUT_OF_AD, "not support", null);
            }
        } catch (Throwable e) {
            callback.onClose(DAJSDelegate.STATUS_EXCEPTION, e.getMessage(), null);
            LogHelper.d("DA", "play  sdkId" + sdkId + "--err:" + e.getMessage());
        }
    }

    public void closePlay() {
        try {
            // Asks every registered delegate to close, whether or not it is inited. The catch
            // wraps the whole loop, so one delegate that throws stops the loop for the delegates
            // after it.
            Iterator<Map.Entry<Integer, IDADelegate>> it = mMapDaDelegate.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, IDADelegate> entry = it.next();
                entry.getValue().closePlay();
            }
        } catch (Throwable e) {
            LogHelper.d("DA", "closePlay" + e.getMessage());
        }
    }

    public void closePlay2(int sdkId, int adType, String codeId) {
        try {
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if (delegate != null) {
                delegate.closePlay2(adType, codeId);
            }
        } catch (Throwable e) {
            LogHelper.d("DA", "drop preload sdkId" + sdkId + "--err:" + e.getMessage());
        }
    }

    /**
     * codeId is used only in the log message; the delegate closes without it.
     */
    public void closeDraw(int sdkId, String codeId) {
        try {
            IDADelegate delegate = mMapDaDelegate.get(sdkId);
            if (delegate != null) {
                delegate.closeDraw();
            }
        } catch (Throwable e) {
            LogHelper.d("DA", "closeDraw  sdkId:" + sdkId + " code:" + codeId + "--err:" + e.getMessage());
        }
    }

    public Handler getHandler() {
        return mDaHandler;
    }

    private String daSrvUrl() {
        // Test builds use the test host; every report path is then appended after /das/.
        String base = XFramework.isTest() ? "https://test-srv.example:9501" : "https://srv.example:9501";
        return base + "/das/";
    }

    public void onEvent(long ts, int type, String msg) {
        String url = daSrvUrl() + "a/ue/";
        try {
            // Wraps one event into the e array. The report gets a single attempt and no listener,
            // so a failed send shows up only in the log.
            JSONObject evItem = new JSONObject();
            evItem.put("p", ts);// 发生时间
            evItem.put("T", System.currentTimeMillis());//发送数据包时间
            evItem.put("t", type);
            if (msg != null) {
                evItem.put("d", msg);
            }

            JSONArray eArray = new JSONArray();
            eArray.put(evItem);

            JSONObject req = new JSONObject();
            req.put("e", eArray);

            // sid is added only when the script side has stored a session; every report repeats
            // this lookup.
            String sid = XFramework.getJSData("prop.da.session", null);
            if (sid != null) {
                req.put("sid", sid);
            }
            executorPool.execute(new DaRunnable(url, req, 1, null));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called once per DaRunnable that has a listener, and the call comes on the pool thread.
     */
    public interface INetListener {
        void onComplete(boolean success, JSONObject res);
    }

    /**
     * _retryCnt is the total number of attempts, not the number of extra attempts after the first.
     */
    private static class DaRunnable implements Runnable {
        String _url;
        JSONObject _req;
        int _retryCnt;
        INetListener _listener;

        DaRunnable(String url, JSONObject req, int cnt, INetListener listener) {
            _url = url;
            _req = req;
            _retryCnt = cnt;
            _listener = listener;
        }

        @Override
        public void run() {
            for (int i = 0; i < _retryCnt; i++) {
                if (_retryCnt > 0) {
                    try {
                        // Each attempt writes its zero-based index into the shared request object
                        // as rc, so three attempts send rc 0, 1 and 2.
                        _req.put("rc", i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String postData = _req.toString();

                // set once the server answered with 200, even if reading the body fails
                boolean ok = false;
                String res = null;
                LogHelper.log("[da] " + _url + " -> " + postData);
                try {
                    URL url = new URL(_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);

                    connection.connect();
                    OutputStream reqOut = connection.getOutputStream();
                    // getBytes encodes with the platform default charset.
                    reqOut.write(postData.getBytes());
                    reqOut.close();

                    int resCode = connection.getResponseCode();
                    if (resCode != 200) {
                        LogHelper.log("[da] " + _url + " <- err " + resCode);
                    } else {
                        ok = true;
                        byte[] buffer = new byte[1024];
                        InputStream input = connection.getInputStream();

                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        try {
                            int n;
                            while (-1 != (n = input.read(buffer))) {
                                output.write(buffer, 0, n);
                            }
                            res = new String(output.toByteArray());

                            LogHelper.log("[da] " + _url + " <- " + res);
                        } catch (IOException e) {
                        } finally {
                            output.close();
                            input.close();
                        }
                    }
                    connection.disconnect();
                } catch (Throwable e) {
                    LogHelper.log("[da] " + _url + " exp:" + e.getMessage());
                }

                // Stops after the first 200 response or on the last attempt, and otherwise sleeps.
                // With three attempts that all fail, the listener gets (false, null) once, after
                // two pauses.
                if (ok || (i == (_retryCnt - 1))) {
                    if (_listener != null) {
                        if (ok && res != null) {
                            try {
                                JSONObject jRes = new JSONObject(res);
                                // Success needs both a 200 response and a JSON body whose r equals
                                // OK; a 200 with an unread or unparsable body reports false.
                                boolean success = "OK".equals(jRes.optString("r", ""));
                                _listener.onComplete(success, jRes);
                            } catch (JSONException e) {
                                _listener.onComplete(false, null);
                            }
                        } else {
                            _listener.onComplete(false, null);
                        }
                    }
                    break;
                } else {
                    try {
                        // The sleep blocks the only worker, so queued reports wait behind it.
                        Thread.sleep(5000);
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    /**
     * Empty, so load events passed here are dropped.
     */
    static void onLoadEvent(String evName, long loadTs) {
    }

    public void onSplash(int adSpace, int adCh, String adKey, INetListener listener) {
        String url = daSrvUrl() + "a/b/";
        try {
            JSONObject req = new JSONObject();

            String sid = XFramework.getJSData("prop.da.session", null);
            if (sid != null) {
                req.put("sid", sid);
            }

            req.put("pp", 12); //买量平台id
            req.put("ct", System.currentTimeMillis());
            req.put("as", adSpace);
            req.put("ac", adCh);
            req.put("pas", adSpace); //首选渠道
            req.put("pac", adCh); //首选渠道代码位ID
            req.put("pat", 4);
            req.put("pak", adKey); //首选策略KEY

            // One attempt, and listener is called on the pool thread.
            executorPool.execute(new DaRunnable(url, req, 1, listener));
        } catch (JSONException e) {
            listener.onComplete(false, null);
        }
    }

    public void onSplashEnd(long pt, int adSpace, int adCh, String msg, long showDelay, long duration) {
        // A fire-and-forget report with m fixed at 0; a JSON failure is silently dropped.
        String url = daSrvUrl() + "a/e/";
        try {
            JSONObject req = new JSONObject();

            String sid = XFramework.getJSData("prop.da.session", null);
            if (sid != null) {
                req.put("sid", sid);
            }
            req.put("p", pt);
            req.put("d", duration);
            req.put("s", adSpace);
            req.put("c", adCh);
            req.put("m", 0);
            req.put("v", msg);
            req.put("D", showDelay);

            executorPool.execute(new DaRunnable(url, req, 1, null));
        } catch (JSONException e) {
        }
    }

    //key为空的不填
    private void addIfExit(JSONObject jObject, String key, String value) throws JSONException {
        // A null value leaves the key out, so script data that is missing never appears in the
        // report.
        if (value != null) {
            jObject.put(key, value);
        }
    }

    public void preInit() {
        // Builds a device and app profile and sends it with up to three attempts; on an OK reply
        // the pt field is kept for getPrePT.
        String url = daSrvUrl() + "a/i0/";
        try {
            Context ctx = XFramework.getApplicationContext();
            SystemJSDelegate sysDelegate = JavaScriptSupport.get().getSystemJSDelegate();
            JSONObject json = new JSONObject();
            String sid = XFramework.getJSData("prop.da.session", null);
            if (sid != null) {
                json.put("sid", sid);
            }
            json.put("ct", System.currentTimeMillis());

            String pack = ctx.getPackageName();
            json.put("pg", pack);
            // pg and pv both carry the package name.
            json.put("pv", pack);
            json.put("ch", Utils.getString(ctx, "channel")); //渠道号

            json.put("d", XFramework.getDeviceUUID());

            json.put("dd", Utils.getAndroidId(ctx)); //android_id
            json.put("im", Utils.getIMEI(ctx));
            json.put("im2", Utils.getIMEI2(ctx));
            json.put("vnd", Build.BRAND);
            json.put("bm", Build.MODEL);
            json.put("bv", "" + Build.VERSION.SDK_INT);
            json.put("ov", Build.VERSION.RELEASE);
            json.put("ot", 1);
            json.put("dv", sysDelegate.getProperty("sys.prop.dv"));

            json.put("sv", "" + XFramework.getVersionCode());
            addIfExit(json, "cv", XFramework.getJSData("gc_ver", null));

            addIfExit(json, "gu", XFramework.getJSData("uid", null));

            // al lists the SDK ids registered at the time of the call.
            json.put("al", getListArray());

            addIfExit(json, "u", XFramework.getJSData("prop.da.uToken", null));

            json.put("mw", XFramework.get(1, null));
            // If XFramework.get(2, null) is not JSON array text, a JSONException is thrown here;
            // it is caught below, and the whole report is not sent.
            json.put("ss", new JSONArray(XFramework.get(2, null)));
            json.put("sn", XFramework.get(11, null));

            //联网
            JSONObject cdJson = new JSONObject();
            cdJson.put("ca", XFramework.prop("gsm.operator.alpha"));
            cdJson.put("cc", XFramework.prop("gsm.operator.iso-country"));
            cdJson.put("st", XFramework.prop("gsm.sim.state"));
            cdJson.put("nt", Utils.getNetStatus(ctx));

            json.put("cd", cdJson);

            executorPool.execute(new DaRunnable(url, json, 3, (success, res) -> {
                // Only a successful reply writes the value, so a failed one leaves any earlier pt
                // in place.
                if (success) {
                    mPreInit_pt.set(res.optString("pt", null));
                }
            }));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPrePT() {
        // Consumes the value: the first call after a successful preInit returns pt, and later
        // calls return null until another preInit succeeds.
        return mPreInit_pt.getAndSet(null);
    }
}
