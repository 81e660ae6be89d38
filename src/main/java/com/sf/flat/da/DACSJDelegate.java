/*
 * Bridges the TTAdSdk ad SDK to the shared delegate contract for splash, banner, positioned
 * express, interaction, full-screen video and reward video ads. Callers call init once, then
 * preload to fetch an ad into a map keyed by code id, then play, which takes the ad out of the map
 * and shows it. If nothing was preloaded, play builds and loads an ad on the spot. Each ad type is
 * an inner class that calls the SDK load method and turns SDK callbacks into _preloadSucc,
 * _preLoadFail, _onShow, _onClick and IDaCallback.onClose calls. Splash, banner and express ads
 * that are on screen are tracked in fields, so hideAdView and closePlay can close them later.
 */
package com.sf.flat.da;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.sj.DAJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-code-id ad state between preload and play. It uses the TTAdNative instance created in
 * init, so init has to run before any preload or play.
 */
public class DACSJDelegate extends DABaseDelegate {

    /**
     * Pending ads keyed by code id, so there is at most one per code id. preload adds entries and
     * play, dropPreload and expiry remove them. Entries that are neither loading nor ready are
     * swept at the start of every preload.
     */
    private Map<String, CSJBaseADData> mMapLoadedComm = new HashMap<>();

    /**
     * The banner, express and splash ad that is on screen, at most one of each. play sets them and
     * hideAdView closes them and sets them back to null.
     */
    private CSJBannerAD mShowingBanner;
    private CSJExrpessAD mShowingExpress;
    private CSJSplashAD mShowingSplash;

    /**
     * Made once in init. Every preload method below calls its load methods through this field.
     */
    private TTAdNative mTTAdNative;

    /**
     * Base for all ad wrappers here. It carries the code id and adds reflective app info on top of
     * the loading, ready and callback state from DABaseData.
     */
    static class CSJBaseADData extends DABaseData {
        /**
         * When true, full-screen and reward loads also ask for a 500x500 express view size. It
         * defaults to false.
         */
        boolean bTemplate = false;

        CSJBaseADData(int daType, String codeId) {
            super(daType);
            this.codeId = codeId;
        }


        // Reads the advertised app's info from internal SDK fields; only known SDK versions are supported
        @Override
        JSONObject getAppInfo() {
            // The ad type comes from getAdObj in each subclass. Without a loaded SDK object there
            // is nothing to read, so the method returns null.
            Object adObj = getAdObj();

            if (adObj == null) {
                return null;
            }

            // The SDK version string has to have exactly four dot-separated parts, or the method
            // returns null. A part that is not numeric throws NumberFormatException from parseInt,
            // because this code sits outside any try.
            String[] split = TTAdSdk.getAdManager().getSDKVersion().split("\\.");
            if (split.length != 4) {
                return null;
            }
            int sdkVersion = Integer.parseInt(split[0]) * 1000000 + Integer.parseInt(split[1]) * 10000
                    + Integer.parseInt(split[2]) * 100 + Integer.parseInt(split[3]);
            JSONObject appObj = new JSONObject();

            String fieldName = null;
            // Chooses which SDK-internal field on the ad object holds its metadata, based on the
            // ad type. Only the two packed versions tested below choose a field. Any other version
            // or type leaves fieldName null, and the method then returns an empty JSONObject
            // instead of null.
            switch (daType) {
                case 2:
                case 3:
                case 7:
                case 10:
                    if (sdkVersion == 3030003 || sdkVersion == 3060103) {
                        fieldName = "c";
                    }
                    break;
                case 4:
                    if (sdkVersion == 3030003 || sdkVersion == 3060103){
                        fieldName = "e";
                    }
                    break;
                case 5:
                case 6:
                case 8:
                case 9:
                    if (sdkVersion == 3030003 || sdkVersion == 3060103){
                        fieldName = "b";
                    }
            }

            Object adMeta = null;

            if (fieldName != null) {
                adMeta = ReflectUtils.getObjecField(adObj, fieldName);
            }

            // Each of the two supported versions reads a different set of internal field names. A
            // missing or badly typed field throws inside the try, so the whole result becomes null
            // and is never partly filled.
            if (adMeta != null) {
                if (sdkVersion == 3030003){
                    try {
                        // Long.parseLong on a null or non-numeric field throws. The catch below
                        // turns that into a null result.
                        appObj.put("l", Long.parseLong((String) ReflectUtils.getObjecField(adMeta, "o")));

                        // Builds "developer-app" from the JSON in the ext field. optString yields
                        // "" for missing keys, so an ext of "{}" gives "-". If ext is not valid
                        // JSON, appName stays null.
                        String appName = null;
                        String ext = (String) ReflectUtils.getObjecField(adMeta, "ae");
                        if (ext != null) {
                            try {
                                JSONObject jo = new JSONObject(ext);
                                String developer_name = jo.optString("developer_name");
                                String app_name = jo.optString("app_name");
                                appName = developer_name + "-" + app_name;
                            } catch (Throwable ignore) {
                            }
                        }

                        Object appInfoObj = ReflectUtils.getObjecField(adMeta, "p");
                        if (appInfoObj != null) {
                            appObj.put("a", ReflectUtils.getObjecField(appInfoObj, "a"));

                            // The name from ext wins over the app-info field. Either one is
                            // prefixed with the bracketed metadata field, for example
                            // "[123]dev-app".
                            String name = appName != null ? appName : (String) ReflectUtils.getObjecField(appInfoObj, "b");
                            name = "[" + ReflectUtils.getObjecField(adMeta, "b") + "]" + name;
                            appObj.put("b", name);

                            appObj.put("c", ReflectUtils.getObjecField(appInfoObj, "c"));
                            appObj.put("f", ReflectUtils.getObjecField(appInfoObj, "f"));
                        } else {
                            // With no app-info object, the result depends on whether a download
                            // URL is present. With none, the name joins two other metadata fields.
                            // With one, the name uses appName, which string concatenation renders
                            // as "null" when ext gave nothing.
                            Object downloadUrl = ReflectUtils.getObjecField(adMeta, "a");
                            if (downloadUrl == null || downloadUrl.equals("")) {
                                appObj.put("b", "[" + ReflectUtils.getObjecField(adMeta, "b") + "]"
                                        + ReflectUtils.getObjecField(adMeta, "s") + ReflectUtils.getObjecField(adMeta, "m"));
                                appObj.put("f", 0);
                            } else {
                                appObj.put("a", ReflectUtils.getObjecField(adMeta, "e"));
                                appObj.put("b", "[" + ReflectUtils.getObjecField(adMeta, "b") + "]" + appName);
                                appObj.put("c", downloadUrl);
                                appObj.put("f", 0);
                            }
                        }
                    } catch (Throwable t) {
                        return null;
                    }
                } else if (sdkVersion == 3060103){
                    try {
                        // Same layout as the branch above, with the internal field names this SDK
                        // version uses.
                        appObj.put("l", Long.parseLong((String) ReflectUtils.getObjecField(adMeta, "p")));

                        String appName = null;
                        String ext = (String) ReflectUtils.getObjecField(adMeta, "ak");
                        if (ext != null) {
                            try {
                                JSONObject jo = new JSONObject(ext);
                                String developer_name = jo.optString("developer_name");
                                String app_name = jo.optString("app_name");
                                appName = developer_name + "-" + app_name;
                            } catch (Throwable ignore) {
                            }
                        }
                        // The bracketed prefix value is read once here and used in both
                        // sub-branches below.
                        Object xId = ReflectUtils.getObjecField(adMeta, "c");
                        Object appInfoObj = ReflectUtils.getObjecField(adMeta, "q");
                        if (appInfoObj != null) {
                            appObj.put("a", ReflectUtils.getObjecField(appInfoObj, "a"));

                            String name = appName != null ? appName : (String) ReflectUtils.getObjecField(appInfoObj, "b");
                            name = "[" + xId + "]" + name;
                            appObj.put("b", name);

                            appObj.put("c", ReflectUtils.getObjecField(appInfoObj, "c"));
                            appObj.put("f", ReflectUtils.getObjecField(appInfoObj, "f"));
                        } else {
                            // An empty or null URL is left out of the result entirely, instead of
                            // being written.
                            Object downloadUrl = ReflectUtils.getObjecField(adMeta, "a");
                            if (downloadUrl != null && !downloadUrl.equals("")) {
                                appObj.put("c", downloadUrl);
                            }
                            appObj.put("a", ReflectUtils.getObjecField(adMeta, "e"));
                            appObj.put("b", "[" + xId + "]" + ReflectUtils.getObjecField(adMeta, "u")
                                    + "-" + ReflectUtils.getObjecField(adMeta, "n"));
                            appObj.put("f", 0);
                        }
                    } catch (Throwable t) {
                        return null;
                    }
                }
            }

            // Callers such as hideAdView and onAdClose pass this object, which may be empty,
            // straight into IDaCallback.onClose.
            return appObj;
        }
    }

    /**
     * Runs super.init on every call, but configures the SDK only the first time. The inited flag
     * guards it, so repeated calls cannot re-initialise TTAdSdk or replace mTTAdNative.
     */
    @Override
    public void init(Context activity, int preloadTimeoutSec, int preloadExpireSec, String aid, String param) {
        super.init(activity, preloadTimeoutSec, preloadExpireSec, aid, param);
        if (!inited) {
            // An empty or null aid falls back to the "csjAppId" string looked up through
            // Utils.getString.
            String appId = TextUtils.isEmpty(aid) ? Utils.getString(activity, "csjAppId") : aid;
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false)
                    .appName(Utils.getString(activity, "csjAppName"))
                    .titleBarTheme(1)
                    .allowShowNotify(false)
                    .debug(false)
                    .directDownloadNetworkType(4, 1)
                    .supportMultiProcess(false)
                    .asyncInit(true)
                    .build());
            log("initSDK " + appId + " ldTO:" + preloadTimeoutSec + " expTO:" + preloadExpireSec + " --" + TTAdSdk.getAdManager().getSDKVersion());
            // Created right after TTAdSdk.init, with asyncInit(true) set. Every preload path below
            // uses it.
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            inited = true;
        }
    }

    /**
     * Builds the wrapper for a type from its JSON param, or returns null for an unknown type or
     * malformed JSON. Callers report that null as "not support".
     */
    private CSJBaseADData createCSJAD(int daType, String codeId, String param, long SS) {
        try {
            boolean bV2 = false;
            // A missing param keeps v at 1. Only {"v":2} switches type 3 to full-screen video.
            if (!TextUtils.isEmpty(param)) {
                JSONObject jo = new JSONObject(param);
                bV2 = jo.optInt("v", 1) == 2;
            }

            switch (daType) {
                case 4:
                    return new CSJSplashAD(codeId);
                // The banner needs iw, ih and it in param. iw must be non-zero because the
                // CSJBannerAD constructor divides by it.
                case 2: {
                    JSONObject jo = new JSONObject(param);
                    int w = jo.getInt("iw");
                    int h = jo.getInt("ih");
                    int it = jo.getInt("it");
                    return new CSJBannerAD(w, h, it, codeId);
                }
                case 10: {
                    JSONObject jo = new JSONObject(param);
                    int w = jo.getInt("w");
                    int h = jo.getInt("h");
                    return new CSJExrpessAD(w, h, codeId);
                }
                // With v=2, type 3 becomes a portrait full-screen video: it is built as type 6, so
                // bLandscape stays false. Otherwise it is an interaction express ad.
                case 3: {
                    if (bV2)
                        return new CSJFullVideoAD(6, codeId);
                    else
                        return new CSJInteractionExrpessAD(codeId);
                }
                case 6:
                case 9: {
                    return new CSJFullVideoAD(daType, codeId);
                }
                case 5:
                case 8: {
                    return new CSJRewardAD(daType, codeId, SS);
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here. An ArithmeticException from the banner constructor
            // would reach the caller.
            log("bad param " + codeId + " type:" + daType + " " + e.getMessage());
        }
        return null;
    }

    /**
     * Sweeps idle entries, then either reuses a pending ad for this code id or creates and starts
     * a new one. The callback gets onLoadSuccess or onLoadFail, either at once or when the SDK
     * answers.
     */
    @Override
    public void preload(int daType, String codeId,
                        IDaCallback cb, String param, long SS) {
        // Drops entries that are neither loading nor ready, such as failed loads, so a retry for
        // that code id creates a fresh wrapper.
        Iterator<Map.Entry<String, CSJBaseADData>> iterator = mMapLoadedComm.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CSJBaseADData> item = iterator.next();
            CSJBaseADData ttbData = item.getValue();
            if (ttbData != null && !ttbData.bLoading && !ttbData.bReady) {
                iterator.remove();
                log("remove preload:" + codeId + " type:" + ttbData.daType);
            }
        }

        log("preload:" + codeId + " type:" + daType);
        CSJBaseADData commonData = mMapLoadedComm.get(codeId);
        if (commonData != null) {
            // An ad that is already ready answers at once with its app info and SS info, without
            // loading again.
            if (commonData.bReady) {
                cb.onLoadSuccess(commonData.getAppInfo(), commonData.getSSInfo());
                return;
            } else if (commonData.bLoading) {
                commonData.preloadCB = cb;
                return;
            }
        }

        // The map entry is stored only when a wrapper was created. A "not support" result leaves
        // the map unchanged.
        CSJBaseADData adData = createCSJAD(daType, codeId, param, SS);
        if (adData == null) {
            cb.onLoadFail("not support");
        } else {
            adData.preloadCB = cb;
            adData.preload(preloadTimeoutSeC);
            mMapLoadedComm.put(codeId, adData);
        }
    }

    /**
     * Takes the ad out of the pending map, so each preloaded ad is shown at most once. If nothing
     * was pending for the code id, a new wrapper is created and loaded on the spot.
     */
    @Override
    public void play(int daType, String codeId,
                     IDaCallback cb, String param, long pid, long SS, boolean autoClose) {
        CSJBaseADData adData = mMapLoadedComm.remove(codeId);
        if (adData == null) {
            adData = createCSJAD(daType, codeId, param, SS);
            if (adData == null) {
                cb.onClose(DAJSDelegate.STATUS_EXCEPTION, "not support", null);
                return;
            }
        }

        // Records the on-screen wrapper for the types that hideAdView can close: splash 4, banner
        // 2, express 10. The casts assume the stored wrapper was built for the same type.
        switch (daType) {
            case 4:
                mShowingSplash = (CSJSplashAD) adData;
                break;
            case 2:
                mShowingBanner = (CSJBannerAD) adData;
                break;
            case 10:
                mShowingExpress = (CSJExrpessAD) adData;
                // x and y in param are dp values, converted to pixel margins for the express view.
                // Missing or bad JSON leaves both at 0, so the view sits at the container's
                // top-left.
                try {
                    JSONObject jo = new JSONObject(param);
                    int x = jo.getInt("x");
                    int y = jo.getInt("y");
                    mShowingExpress.posX = DAConfig.dpToPx(x);
                    mShowingExpress.posY = DAConfig.dpToPx(y);
                } catch (JSONException e) {
                }
                break;
        }

        adData.pid = pid;
        // The preload callback is cleared so that only playCB hears the outcome from now on.
        adData.preloadCB = null;
        adData.playCB = cb;

        // A ready ad plays now. An ad with no load in progress starts one. An ad still loading is
        // left alone, and the playCB set above stays attached to that pending load.
        if (adData.bReady) {
            adData.play();
        } else if (!adData.bLoading) {
            adData.preload(preloadTimeoutSeC);
        }
    }

    /**
     * Forgets a pending ad and clears both callbacks, so any late SDK events on it reach no
     * caller.
     */
    @Override
    public void dropPreload(int daType, String codeId) {
        CSJBaseADData adData = mMapLoadedComm.remove(codeId);
        if (adData != null) {
            log("dropPreload succ :" + codeId);
            adData.preloadCB = null;
            adData.playCB = null;
        } else {
            log("!! dropPreload fail :" + codeId);
        }
    }

    /**
     * Reports true only for a pending ad that has not expired and whose bReady is set. An expired
     * ad is removed and its waiting preload callback gets onLoadFail("expire").
     */
    @Override
    public boolean isPreloaded(int daType, String codeId) {
        CSJBaseADData adData = mMapLoadedComm.get(codeId);
        if (adData != null) {
            if (adData.isExpired(preloadExpireSec)) {
                if (adData.preloadCB != null) {
                    adData.preloadCB.onLoadFail("expire");
                    adData.preloadCB = null;
                }
                mMapLoadedComm.remove(codeId);
                log("[false] isPreloaded :" + codeId + " Expired, remove");
            } else {
                log("[true] isPreloaded :" + codeId);
                // Returns the bReady flag, so an unexpired ad that is still loading returns false.
                return adData.bReady;
            }
        }

        return false;
    }

    /**
     * Silently clears every callback on pending ads, then closes the on-screen views with
     * STATUS_OK "restart". Pending ads stay in the map, so a later preload can still reuse a ready
     * one.
     */
    @Override
    public void onRestart() {
        Iterator<Map.Entry<String, CSJBaseADData>> iterator = mMapLoadedComm.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CSJBaseADData> entry = iterator.next();
            CSJBaseADData ad = entry.getValue();
            if (ad.preloadCB != null) {
                log("onRestart !preloadCB:" + ad.codeId);
                ad.preloadCB = null;
            }
            if (ad.playCB != null) {
                log("onRestart !playCB:" + ad.codeId);
                ad.playCB = null;
            }
        }

        _closeDaAll(DAJSDelegate.STATUS_OK, "restart");
    }

    /**
     * Closes banner, express and splash in that order. Each hideAdView call does nothing here when
     * no ad of its type is showing.
     */
    private void _closeDaAll(int closeCode, String eMsg) {
        hideAdView(2, closeCode, eMsg);
        hideAdView(10, closeCode, eMsg);
        hideAdView(4, closeCode, eMsg);
    }

    @Override
    public void closePlay() {
        _closeDaAll(DAJSDelegate.STATUS_OK, "close");
    }

    /**
     * Closes by type only. codeId is not used, so whichever ad of that type is on screen is
     * closed.
     */
    @Override
    public void closePlay2(int daType, String codeId) {
        hideAdView(daType, DAJSDelegate.STATUS_OK, "close");
    }

    @Override
    void showAdView(int daType, View adView) {
        super.showAdView(daType, adView);
    }

    /**
     * Super handles the container first. Then the tracked ad of that type notifies its playCB once
     * with app info and releases its SDK object. Types other than 2, 10 and 4 only reach super.
     */
    @Override
    void hideAdView(int daType, int closeCode, String eMsg) {
        super.hideAdView(daType, closeCode, eMsg);

        switch (daType) {
            case 2:
                if (mShowingBanner != null) {
                    // playCB is nulled after onClose, so a second hide, for example a dislike
                    // followed by closePlay, does not notify twice.
                    if (mShowingBanner.playCB != null) {
                        mShowingBanner.playCB.onClose(closeCode, eMsg, mShowingBanner.getAppInfo());
                        mShowingBanner.playCB = null;
                    }
                    // Banner and express native ads are destroyed. The splash below only drops its
                    // reference.
                    if (mShowingBanner.csjAdObj != null) {
                        mShowingBanner.csjAdObj.destroy();
                    }
                    mShowingBanner = null;
                }
                break;
            case 10:
                if (mShowingExpress != null) {
                    if (mShowingExpress.playCB != null) {
                        mShowingExpress.playCB.onClose(closeCode, eMsg, mShowingExpress.getAppInfo());
                        mShowingExpress.playCB = null;
                    }
                    if (mShowingExpress.csjAdObj != null) {
                        mShowingExpress.csjAdObj.destroy();
                    }
                    mShowingExpress.csjAdObj = null;
                    mShowingExpress = null;
                }
                break;
            case 4:
                if (mShowingSplash != null) {
                    if (mShowingSplash.playCB != null) {
                        mShowingSplash.playCB.onClose(closeCode, eMsg, mShowingSplash.getAppInfo());
                        mShowingSplash.playCB = null;
                    }
                    mShowingSplash.csjAdObj = null;
                    mShowingSplash = null;
                }
                break;
        }
    }

    @Override
    public void closeDraw() {}

    /**
     * Full-screen video. Loading succeeds only once the video is cached, not when the ad object
     * first arrives. The wrapper registers itself as the SDK interaction listener during play.
     */
    private class CSJFullVideoAD extends DACSJEvtJHelper.CSJEvtFullVideoAD {
        TTFullScreenVideoAd csjAdObj;

        CSJFullVideoAD(int daType, String codeId) {
            super(daType, codeId);
            // Type 9 means landscape. It maps to orientation 2 in the slot, and any other type
            // maps to 1.
            bLandscape = daType == 9;
        }

        @Override
        Object getAdObj() {
            return csjAdObj;
        }

        @Override
        void preload(int preloadTimeoutSec) {
            super.preload(preloadTimeoutSec);

            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setOrientation(bLandscape ? 2 : 1);
            if (bTemplate) {
                builder.setExpressViewAcceptedSize(500, 500);
            }
            AdSlot adSlot = builder.build();

            mTTAdNative.loadFullScreenVideoAd(adSlot, new DACSJEvtJHelper.CSJEvtFullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    log("fullVideoAd load err code:" + code + " msg:" + message);
                    _preLoadFail(message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    super.onFullScreenVideoAdLoad(ad);
                    log("fullVideoAd load");
                    // Only stores the ad. _preloadSucc waits for onFullScreenVideoCached, so
                    // bReady means the video can play without more downloading.
                    csjAdObj = ad;
                }

                @Override
                public void onFullScreenVideoCached() {
                    super.onFullScreenVideoCached();
                    log("fullVideoAd onFullScreenVideoCached");
                    _preloadSucc();
                }
            });
        }

        @Override
        void play() {
            // Needs both a caller and a loaded ad. If the ad is missing, a waiting caller gets
            // STATUS_EXCEPTION "err state" once, and nothing happens without a caller.
            if (playCB != null && csjAdObj != null) {
                csjAdObj.setFullScreenVideoAdInteractionListener(this);
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                csjAdObj.showFullScreenVideoAd(mActivity);
            } else {
                if (playCB != null){
                    playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "err state", null);
                    playCB = null;
                }
            }
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            log("fullVideoAd onAdShow");
            _onShow();
        }

        @Override
        public void onAdVideoBarClick() {
            super.onAdVideoBarClick();
            log("fullVideoAd onAdVideoBarClick");
            DAManager.getInstance().onEvent(pid, 1, null);
            _onClick();
        }

        @Override
        public void onAdClose() {
            super.onAdClose();
            log("fullVideoAd onAdClose");
            if (playCB != null) {
                // A skip takes priority over completion. An ad that was shown but neither skipped
                // nor finished gives STATUS_ERR, and one never shown gives STATUS_OUT_OF_AD. For
                // example, watching to the end and then closing gives STATUS_OK.
                int closeCode = bCancel ? DAJSDelegate.STATUS_CANCELED :
                        bComplete ? DAJSDelegate.STATUS_OK : bShow ? DAJSDelegate.STATUS_ERR : DAJSDelegate.STATUS_OUT_OF_AD;
                playCB.onClose(closeCode, "", getAppInfo());
                playCB = null;
            }
        }

        @Override
        public void onVideoComplete() {
            super.onVideoComplete();
            bComplete = true;
            log("fullVideoAd onVideoComplete");
        }

        @Override
        public void onSkippedVideo() {
            super.onSkippedVideo();
            bCancel = true;
            log("fullVideoAd onSkippedVideo");
        }
    }

    /**
     * Splash ad. It loads at full screen size and sets its interaction listener on load. It is
     * shown in a full-size container through showAdView, and closes through hideAdView(4) on skip
     * or when its time runs out.
     */
    private class CSJSplashAD extends DACSJEvtJHelper.CSJEvtAdSplashListener {
        TTSplashAd csjAdObj;
        /**
         * Set while a splash is being shown, and reset on any load failure or on a play without an
         * ad.
         */
        boolean bPlaying = false;

        CSJSplashAD(String codeId) {
            super(4, codeId);
        }

        @Override
        Object getAdObj() {
            return csjAdObj;
        }

        @Override
        void preload(int preloadTimeoutSec) {
            super.preload(preloadTimeoutSec);
            // Asks for an image at the full screen size, taken from DAConfig in pixels.
            AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(DAConfig.screenWidth, DAConfig.screenHigh)
                    .build();
            mTTAdNative.loadSplashAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            log("CSJSplashAD fail:" + message);
            bPlaying = false;
            _preLoadFail(message);
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            log("CSJSplashAD onTimeout:");
            bPlaying = false;
            _preLoadFail("load timeout");
        }

        /**
         * The SDK can deliver a null ad. That is treated as a load failure with message "null".
         */
        @Override
        public void onSplashAdLoad(final TTSplashAd ad) {
            super.onSplashAdLoad(ad);
            if (ad == null) {
                bPlaying = false;
                _preLoadFail("null");
            } else {
                log("splashAd load sussess");
                csjAdObj = ad;
                // The listener is set at load time, so it already covers the later play. Skip and
                // time-over both close through hideAdView, which gives the caller STATUS_OK with
                // "skip" or "timeover".
                ad.setSplashInteractionListener(new DACSJEvtJHelper.CSJEvtTTSplashAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        log("onAdClicked");
                        super.onAdClicked(view, type);
                        _onClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        log("CSJSplashAD onAdShow");
                        super.onAdShow(view, type);
                        _onShow();
                    }

                    @Override
                    public void onAdSkip() {
                        log("CSJSplashAD onAdSkip");
                        super.onAdSkip();
                        hideAdView(4, DAJSDelegate.STATUS_OK, "skip");
                    }

                    @Override
                    public void onAdTimeOver() {
                        log("CSJSplashAD onAdTimeOver");
                        super.onAdTimeOver();
                        hideAdView(4, DAJSDelegate.STATUS_OK, "timeover");
                    }
                });
                _preloadSucc();
            }
        }

        /**
         * Shows the splash view full screen in the type-4 container. Without a loaded ad, the
         * caller gets STATUS_EXCEPTION instead.
         */
        @Override
        void play() {
            log("splashAd play");
            if (csjAdObj != null) {
                bPlaying = true;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                initAdContainer(4, params);
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                showAdView(4, csjAdObj.getSplashView());
            } else {
                bPlaying = false;
                if (playCB != null) {
                    playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, csjAdObj != null ? "not render" : "not loading", null);
                    playCB = null;
                }
            }
        }
    }

    /**
     * Bottom or top banner. Loading fetches one express ad at full screen width. play sets the
     * listeners and renders, and the view is shown only when rendering succeeds.
     */
    private class CSJBannerAD extends DACSJEvtJHelper.CSJEvtBannerExpressAD {
        TTNativeExpressAd csjAdObj;
        int dpW = DAConfig.screenWidthDp;
        int dpH;
        int intervalTime;
        int pos;
        boolean closeEnable;

        @Override
        Object getAdObj() {
            return csjAdObj;
        }

        CSJBannerAD(int w, int h, int interTime, String codeId) {
            super(2, codeId);
            // The height in dp keeps the iw:ih ratio at screen width, using integer division. For
            // example, a width of 360dp with iw 600 and ih 150 gives 360*150/600 = 90dp.
            dpH = dpW * h / w;
            intervalTime = interTime;
        }

        @Override
        void preload(int preloadTimeoutSec) {
            super.preload(preloadTimeoutSec);

            AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(dpW, dpH)
                    .build();
            mTTAdNative.loadBannerExpressAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            log("banner fail:" + message);
            _preLoadFail(message);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            super.onNativeExpressAdLoad(list);
            log("loadNativeExpressAd succ:" + codeId);
            // An empty or null list counts as a failure. Only the first ad is kept.
            if (list != null && list.size() != 0){
                csjAdObj = list.get(0);
                _preloadSucc();
            } else {
                _preLoadFail("null");
            }
        }

        /**
         * Expects a loaded csjAdObj. It sets the container and listeners, then calls render. The
         * view itself is added later in onRenderSuccess.
         */
        @Override
        void play() {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // pos is never assigned in this class, so it stays 0 and the banner goes at the
            // bottom. Any other value places it at the top.
            params.gravity = pos == 0 ? Gravity.BOTTOM : Gravity.TOP;
            initAdContainer(2, params);

            // Auto-rotation applies only for 30 to 120 seconds, converted to milliseconds. For
            // example, 45 becomes 45000. Values outside that range keep the SDK default.
            if (intervalTime >= 30 && intervalTime <= 120) {
                csjAdObj.setSlideIntervalTime(intervalTime * 1000);
            }

            csjAdObj.setExpressInteractionListener(new DACSJEvtJHelper.CSJEvtBannerExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    super.onAdClicked(view, type);
                    log("banner onAdClicked:");
                    _onClick();
                }

                @Override
                public void onAdShow(View view, int type) {
                    super.onAdShow(view, type);
                    log("banner onAdShow:");
                    _onShow();
                }

                // A render failure closes the banner with STATUS_ERR and the SDK message.
                @Override
                public void onRenderFail(View view, String message, int code) {
                    super.onRenderFail(view, message, code);
                    log("banner onRenderFail:" + message);
                    hideAdView(2, DAJSDelegate.STATUS_ERR, message);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    super.onRenderSuccess(view, width, height);
                    log("banner onRenderSuccess");
                    // The view is added only if a caller is still waiting. A banner closed or
                    // restarted before rendering finishes is never shown.
                    if (playCB != null) {
                        showAdView(2, view);
                    }
                }
            });
            csjAdObj.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                    log("dislike banner onShow");
                }

                // A dislike choice is reported to DAManager as event 2 with the chosen value. The
                // banner then closes with STATUS_OK "dislike:value".
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    log("dislike pos:" + position + " value:" + value);
                    DAManager.getInstance().onEvent(pid, 2, value);
                    hideAdView(2, DAJSDelegate.STATUS_OK, "dislike:" + value);
                }

                @Override
                public void onCancel() {
                    log("dislike banner onCancel");
                }

                public void onRefuse() {
                    log("dislike banner onRefuse");
                }
            });
            csjAdObj.setDownloadListener(new MyDownloadListener(pid));
            csjAdObj.render();
        }

    }

    /**
     * Reports download progress for one play id to DAManager. play builds a new listener each
     * time, so the once-only flags apply per play.
     */
    private static class MyDownloadListener extends DACSJEvtJHelper.CSJEvtTTAppDownloadListener {
        private boolean hasDownload = false;
        private boolean hasInstalled = false;
        private boolean hasDownloadFinish = false;
        private long mPid;

        MyDownloadListener(long pid){
            mPid = pid;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Event 3 is sent only on the first active progress callback, not on every progress
            // update.
            if (!hasDownload){
                hasDownload = true;
                DAManager.getInstance().onEvent(mPid, 3, appName);
            }
            super.onDownloadActive(totalBytes, currBytes, fileName, appName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            super.onDownloadPaused(totalBytes, currBytes, fileName, appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            // Unlike the other events, event 7 is sent on every failure callback.
            DAManager.getInstance().onEvent(mPid, 7, appName);
            super.onDownloadFailed(totalBytes, currBytes, fileName, appName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (!hasDownloadFinish){
                hasDownloadFinish = true;
                DAManager.getInstance().onEvent(mPid, 4, appName);
            }
            super.onDownloadFinished(totalBytes, fileName, appName);
        }

        @Override
        public void onIdle() {

        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (!hasInstalled){
                hasInstalled = true;
                DAManager.getInstance().onEvent(mPid, 6, appName);
            }
            super.onInstalled(fileName, appName);
        }
    }

    /**
     * Positioned express ad. It loads and renders during preload, so ready means rendered. play
     * only places the view at the pixel margins set by the outer play.
     */
    private class CSJExrpessAD extends DACSJEvtJHelper.CSJEvtExpressAD {
        TTNativeExpressAd csjAdObj;
        private int dpW;
        private int dpH;
        private int posX;
        private int posY;

        @Override
        Object getAdObj() {
            return csjAdObj;
        }

        CSJExrpessAD(int w, int h, String codeId) {
            super(10, codeId);
            this.dpW = w;
            this.dpH = h;
        }

        @Override
        void preload(int preloadTimeoutSec) {
            super.preload(preloadTimeoutSec);
            // Marks the state as loading and not ready, and stamps the time for this load.
            bLoading = true;
            bReady = false;
            loadTs = System.currentTimeMillis();
            AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(dpW, dpH)
                    .build();
            mTTAdNative.loadNativeExpressAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            log("expressAd fail:" + message);
            _preLoadFail(message);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            super.onNativeExpressAdLoad(list);
            log("loadNativeExpressAd succ:" + codeId);

            // Sets listeners and renders right away. The load counts as a success in
            // onRenderSuccess and as a failure on an empty list or a render error.
            if (list != null && list.size() != 0){
                csjAdObj = list.get(0);
                csjAdObj.setExpressInteractionListener(new DACSJEvtJHelper.CSJEvtExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        super.onAdClicked(view, type);
                        log("express onAdClicked:");
                        _onClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        super.onAdShow(view, type);
                        log("express onAdShow:");
                        _onShow();
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        super.onRenderFail(view, message, code);
                        log("express onRenderFail:" + message);
                        _preLoadFail(message);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        super.onRenderSuccess(view, width, height);
                        log("express onRenderSuccess " + width + "x" + height);
                        _preloadSucc();
                    }
                });

                csjAdObj.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                        log("dislike express onShow");
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        log("dislike pos:" + position + " value:" + value);
                        DAManager.getInstance().onEvent(pid, 2, value);
                        // A dislike closes the type-10 view through hideAdView with STATUS_OK
                        // "dislike:value", after reporting event 2.
                        hideAdView(10, DAJSDelegate.STATUS_OK, "dislike:" + value);
                    }

                    @Override
                    public void onCancel() {
                        log("dislike express onCancel");
                    }

                    public void onRefuse() {
                        log("dislike express onRefuse");
                    }
                });
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                csjAdObj.render();
            } else {
                _preLoadFail("null");
            }
        }

        @Override
        void play() {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // posX and posY are already pixels, converted from dp by the outer play.
            params.leftMargin = posX;
            params.topMargin = posY;
            initAdContainer(10, params);
            showAdView(10, csjAdObj.getExpressAdView());
        }
    }

    /**
     * Interaction pop-up ad. It loads and renders during preload and is shown by the SDK itself in
     * play. A dismiss or a click ends the play with STATUS_OK.
     */
    private class CSJInteractionExrpessAD extends DACSJEvtJHelper.CSJEvtInteractionExpressAD {
        TTNativeExpressAd csjAdObj;

        @Override
        Object getAdObj() {
            return csjAdObj;
        }

        CSJInteractionExrpessAD(String codeId) {
            super(3, codeId);
        }

        @Override
        void preload(int preloadTimeoutSec) {
            super.preload(preloadTimeoutSec);

            // The size is 80% of screen width at a 2:3 width-to-height ratio. For example, 360dp
            // wide gives 288 x 432 dp.
            float expressW = DAConfig.screenWidthDp * 0.8f;
            float expressH = expressW * 1.5f;
            AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressW, expressH)
                    .build();
            mTTAdNative.loadInteractionExpressAd(adSlot, this);
        }

        @Override
        public void onError(int code, String message) {
            super.onError(code, message);
            log("interaction fail:" + message);
            _preLoadFail(message);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            super.onNativeExpressAdLoad(list);

            if (list != null && list.size() != 0){
                csjAdObj = list.get(0);
                csjAdObj.setExpressInteractionListener(new DACSJEvtJHelper.CSJEvtInteractionExpressAdInteractionListener() {
                    // Closing the pop-up reports STATUS_OK with app info. playCB is nulled, so a
                    // click then dismiss reports only once.
                    @Override
                    public void onAdDismiss() {
                        super.onAdDismiss();
                        log("Interaction onAdDismiss:");
                        if (playCB != null) {
                            playCB.onClose(DAJSDelegate.STATUS_OK, "", getAppInfo());
                            playCB = null;
                        }
                    }

                    // A click counts as the end of the play. _onClick runs first, and then the
                    // caller is closed with STATUS_OK.
                    @Override
                    public void onAdClicked(View view, int type) {
                        super.onAdClicked(view, type);
                        log("Interaction onAdClicked:");
                        _onClick();
                        if (playCB != null) {
                            playCB.onClose(DAJSDelegate.STATUS_OK, "", getAppInfo());
                            playCB = null;
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        super.onAdShow(view, type);
                        log("Interaction onAdShow:");
                        _onShow();
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        super.onRenderFail(view, message, code);
                        log("Interaction onRenderFail:" + message);
                        _preLoadFail(message);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        super.onRenderSuccess(view, width, height);
                        log("Interaction onRenderSuccess");
                        _preloadSucc();
                    }

                });

                // 4: download-type interaction
                if (csjAdObj.getInteractionType() == 4){
                    csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                }
                csjAdObj.render();
            } else {
                _preLoadFail("null");
            }
        }

        /**
         * Calls the SDK show method directly, so csjAdObj must already be loaded and rendered.
         */
        @Override
        void play() {
            csjAdObj.showInteractionExpressAd(mActivity);
        }
    }

    /**
     * Reward video. The load passes a media-extra JSON with the user token, code id and reward
     * value. Success is signalled as soon as the ad object arrives. The close result depends on
     * completion, skip and reward verification.
     */
    private class CSJRewardAD extends DACSJEvtJHelper.CSJEvtRewardAD {
        private TTRewardVideoAd csjAdObj;
        private boolean bReward = false;
        private int rReward = 0;
        private long SS = 0;
        private String sToken;
        /**
         * SS and sToken are copied from rewardS and prop.da.uToken at each preload. rReward is 0
         * before verification, 1 if verification failed and 2 if it passed.
         */
        private long rewardS;

        CSJRewardAD(int daType, String codeId, long reward) {
            super(daType, codeId);
            bLandscape = daType == 8;
            rewardS = reward;
        }

        @Override
        Object getAdObj() {
            return csjAdObj;
        }

        /**
         * Returns null until a preload has stored a non-zero reward value. A JSON error still
         * returns the partly filled object.
         */
        @Override
        JSONObject getSSInfo() {
            if (SS != 0) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("S", SS);
                    jo.put("t", sToken);
                } catch (JSONException e){
                    e.printStackTrace();
                }
                return jo;
            }
            return null;
        }

        @Override
        void preload(int preloadTimeoutSec) {
            super.preload(preloadTimeoutSec);

            // The same token, code id and reward value go both into the media extra and into the
            // fields getSSInfo reads.
            JSONObject jo = new JSONObject();
            try {
                sToken = XFramework.getJSData("prop.da.uToken", null);
                SS = rewardS;
                jo.put("t", sToken);
                jo.put("ct", codeId);
                jo.put("S", rewardS);
            } catch (JSONException e) {
            }

            // The device UUID is sent as the SDK user id, alongside the extra JSON. Type 8 is
            // landscape.
            AdSlot.Builder builder = new AdSlot.Builder().setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setUserID(XFramework.getDeviceUUID())
                    .setMediaExtra(jo.toString())
                    .setOrientation(bLandscape ? 2 : 1);
            if (bTemplate){
                builder.setExpressViewAcceptedSize(500, 500);
            }
            AdSlot adSlot = builder.build();
            mTTAdNative.loadRewardVideoAd(adSlot, new DACSJEvtJHelper.CSJEvtRewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    log("reward:" + codeId + " load err code:" + code + " msg:" + message);
                    _preLoadFail(message);
                }

                // Caching only records a load event. _preloadSucc is already called in
                // onRewardVideoAdLoad, so ready does not wait for the cache.
                @Override
                public void onRewardVideoCached() {
                    super.onRewardVideoCached();
                    log("reward:" + codeId + " onRewardVideoCached");
                    DAManager.onLoadEvent("rewardvideoLoad", loadTs);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    super.onRewardVideoAdLoad(ttRewardVideoAd);
                    log("reward:" + codeId + " load ");
                    DAManager.onLoadEvent("rewardLoad", loadTs);
                    csjAdObj = ttRewardVideoAd;
                    _preloadSucc();
                }
            });
        }

        /**
         * Same guard as full-screen video: a missing ad with a waiting caller gives
         * STATUS_EXCEPTION "err state".
         */
        @Override
        void play() {
            if (playCB != null && csjAdObj != null) {
                csjAdObj.setRewardAdInteractionListener(this);
                csjAdObj.setDownloadListener(new MyDownloadListener(pid));
                csjAdObj.showRewardVideoAd(mActivity);
            } else {
                if (playCB != null){
                    playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "err state", null);
                    playCB = null;
                }
            }
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            log("reward:" + codeId + " show");
            _onShow();
        }

        @Override
        public void onAdVideoBarClick() {
            super.onAdVideoBarClick();
            log("reward:" + codeId + " bar click");
            DAManager.getInstance().onEvent(pid, 1, null);
            _onClick();
        }

        @Override
        public void onAdClose() {
            super.onAdClose();
            log("reward:" + codeId + " close bComplete:" + bComplete + " bCancel:" + bCancel);
            if (playCB != null) {
                // Completion takes priority over a skip here, unlike full-screen video. The
                // message carries rReward in brackets. For example, a verified reward that was
                // then skipped gives STATUS_OK with "[2]".
                int closeCode = bComplete ? DAJSDelegate.STATUS_OK :
                        bCancel ? DAJSDelegate.STATUS_CANCELED : bShow ? DAJSDelegate.STATUS_ERR : DAJSDelegate.STATUS_OUT_OF_AD;
                playCB.onClose(closeCode, "[" + rReward + "]", getAppInfo());
                playCB = null;
            }
        }

        @Override
        public void onVideoComplete() {
            super.onVideoComplete();
            bComplete = true;
            log("reward:" + codeId + " complete");
        }

        /**
         * A playback error closes the caller with STATUS_ERR and no app info. A later onAdClose
         * then finds playCB null and reports nothing.
         */
        @Override
        public void onVideoError() {
            super.onVideoError();
            if (playCB != null) {
                playCB.onClose(DAJSDelegate.STATUS_ERR, "[" + rReward + "]onVideoError", null);
                playCB = null;
            }
            log("reward:" + codeId + " error");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            super.onRewardVerify(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg);
            bReward = rewardVerify;
            // Maps the verify result to 2 for passed and 1 for failed. The close message then
            // shows which one applied.
            rReward = bReward ? 2 : 1;
            log("reward:" + codeId + " verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " e:" + errorCode + " msg:" + errorMsg);
        }

        @Override
        public void onSkippedVideo() {
            super.onSkippedVideo();
            // A skip after a passed verification also counts as completion, so the close reports
            // STATUS_OK instead of STATUS_CANCELED.
            if (bReward){
                bComplete = true;
            }
            bCancel = true;
            log("reward:" + codeId + " onSkippedVideo");
        }
    }

    /**
     * Adds a common prefix so every message from this delegate can be found in LogHelper output.
     */
    private static void log(String s) {
        LogHelper.log("[da] csj " + s);
    }
}
