/*
 * Connects the Kuaishou ad SDK to the shared ad delegate interface, covering interstitial,
 * reward-video, full-screen-video and feed (express) ads chosen by an integer daType. Callers call
 * init, then preload, which fetches an ad into mMapLoadedComm keyed by codeId, then play, which
 * takes that entry out of the map and shows it, or loads on demand when nothing was cached. Each
 * ad kind is an inner class that holds its SDK ad object, runs its SDK load in preload and its
 * display in play, and reports results through the preloadCB and playCB stored on it. Only one
 * express ad is tracked at a time, through mShowingExpress, and hideAdView clears it when that
 * view closes.
 */
package com.sf.flat.da;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.sj.DAJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.sf.script.EVHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class DAKuaiShouDelegate extends DABaseDelegate {
    /**
     * The express ad most recently passed to play; hideAdView with type 10 notifies its playCB
     * once and then clears this reference.
     */
    private KSExpressAD mShowingExpress;
    /**
     * One cached wrapper per codeId. preload adds entries, play and dropPreload remove them, and
     * isPreloaded removes expired ones. A repeat preload for a codeId that is still loading or
     * ready reuses the existing entry.
     */
    private Map<String, KSBaseADData> mMapLoadedComm = new HashMap<String, KSBaseADData>();

    /**
     * Gives every message from this delegate a common prefix so its log lines can be filtered
     * together.
     */
    private static void log(String msg) {
        LogHelper.log("[da] ks " + msg);
    }

    /**
     * Runs the base setup first, then initializes the SDK only while the inherited inited flag is
     * false; later calls still reach super.init but skip the SDK. A null or empty appId falls back
     * to the string looked up under kuaishouAppId, and the app_name string becomes the SDK app
     * name.
     */
    @Override
    public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String appKey) {
        super.init(context, preloadTimeoutSec, preloadExpireSec, appId, appKey);
        if (!inited) {
            if (TextUtils.isEmpty(appId)) {
                appId = Utils.getString(context, "kuaishouAppId");
            }
            KsAdSDK.init(context.getApplicationContext(), new SdkConfig.Builder()
                    .appId(appId)
                    .appName(Utils.getString(context.getApplicationContext(), "app_name"))
                    .showNotification(true)
                    .debug(false) // 是否为debug版本，debug版本日志量会更多
                    .build());
            inited = true;
            log("initSDK " + appId + " ldTO:" + preloadTimeoutSec + " expTO:" + preloadExpireSec + " --" + KsAdSDK.getSDKVersion());
        }
    }

    /**
     * Picks the wrapper from daType: 3 gives an interstitial, 5 and 8 a reward video, 6 and 9 a
     * full-screen video, and 10 a feed ad sized from props. Any other type, or type 10 whose props
     * lack an integer w or h, returns null, which callers report as not support. Every wrapper
     * constructor chains to KSBaseADData, which parses codeId as a long, so a non-numeric codeId
     * throws NumberFormatException from here.
     */
    private KSBaseADData createKSAD(int daType, String codeId, String props, long S) {
        KSBaseADData ksBaseADData = null;
        switch (daType) {
            case 3:
                ksBaseADData = new KSInteractionAD(codeId);
                break;
            case 5:
            case 8:
                ksBaseADData = new KSRewardAD(daType, codeId, S);
                break;
            case 6:
            case 9:
                ksBaseADData = new KSFullVideoAD(daType, codeId);
                break;
            case 10:
                // Width and height are in dp; the KSExpressAD constructor converts them to pixels.
                int dp_w = 0;
                int dp_h = 0;
                try {
                    JSONObject jsonObject = new JSONObject(props);
                    dp_w = jsonObject.getInt("w");
                    dp_h = jsonObject.getInt("h");
                } catch (JSONException e) {
                    return null;
                }
                ksBaseADData = new KSExpressAD(dp_w, dp_h, codeId);
                break;
        }
        return ksBaseADData;
    }

    /**
     * Answers from the cache when it can. A ready entry calls onLoadSuccess at once with its app
     * and SS info. A loading entry only has its callback replaced, so the previous waiter is
     * overwritten and never notified. Otherwise a new wrapper is created, started and stored.
     */
    @Override
    public void preload(int daType, String codeId, IDaCallback preloadCB, String props, long S) {
        // drop entries that are neither loading nor ready
        Iterator<Map.Entry<String, KSBaseADData>> iterator = mMapLoadedComm.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, KSBaseADData> entry = iterator.next();
            KSBaseADData data = entry.getValue();
            // Null values are skipped. The sweep covers every codeId, not just the one requested,
            // so stale entries of other codes are dropped as well.
            if (data != null) {
                if (!data.bLoading && !data.bReady) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the HashMap is being walked.
                    iterator.remove();
                    log("remove preload:" + codeId + " type:" + data.daType);
                }
            }
        }

        // Looked up after the sweep, so a stale entry for this codeId is already gone and a new
        // load starts.
        final KSBaseADData oldData = mMapLoadedComm.get(codeId);
        if (oldData != null) {
            if (oldData.bReady) {
                preloadCB.onLoadSuccess(oldData.getAppInfo(), oldData.getSSInfo());
                return;
            }
            if (oldData.bLoading) {
                oldData.preloadCB = preloadCB;
                return;
            }
        }
        KSBaseADData loadData = createKSAD(daType, codeId, props, S);
        if (loadData == null) {
            preloadCB.onLoadFail("not support");
        } else {
            loadData.preloadCB = preloadCB;
            // The callback is attached before the load starts, so it is in place even if the SDK
            // reports a result before preload returns.
            loadData.preload(preloadTimeoutSeC);
            mMapLoadedComm.put(codeId, loadData);
        }
    }

    /**
     * Removing the entry means each loaded ad is played at most once, and the next preload for
     * this codeId builds a new wrapper. If nothing was cached, a wrapper is created here. playCB
     * then replaces preloadCB. The ad is shown if it is ready; otherwise a load starts, unless one
     * is already running, in which case that load is kept and only receives the new playCB.
     */
    @Override
    public void play(int daType, String codeId, IDaCallback playCB, String props, long pid, long S, boolean autoClose) {
        KSBaseADData data = mMapLoadedComm.remove(codeId);
        if (data == null) {
            data = createKSAD(daType, codeId, props, S);
            if (data == null) {
                playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "not support", null);
                return;
            }
        }

        if (daType == 10) {
            // express ads carry their own position parameters
            mShowingExpress = (KSExpressAD) data;
            // The cast above assumes the entry for this codeId was created as type 10; an entry of
            // another type would throw ClassCastException. x and y are in dp and are applied only
            // if both parse; otherwise posX and posY keep their values, which are 0 on a new
            // wrapper.
            try {
                JSONObject jsonObject = new JSONObject(props);
                int dp_x = jsonObject.getInt("x");
                int dp_y = jsonObject.getInt("y");
                mShowingExpress.posX = DAConfig.dpToPx(dp_x);
                mShowingExpress.posY = DAConfig.dpToPx(dp_y);
            } catch (JSONException e) {
            }
        }

        data.pid = pid;
        // Once the ad is claimed for playing, only the play caller is kept and the earlier preload
        // caller is dropped.
        data.preloadCB = null;
        data.playCB = playCB;
        if (data.bReady) {
            data.play();
        } else {
            if (!data.bLoading) {
                data.preload(preloadTimeoutSeC);
            }
        }
    }

    /**
     * Only types 5, 8, 6 and 9 can report true. Interstitial and express ads always answer false,
     * even when cached. An entry that isExpired judges too old is removed, and its waiting preload
     * callback gets onLoadFail with expire, so the next preload starts a fresh load.
     */
    @Override
    public boolean isPreloaded(int daType, String codeId) {
        if (daType == 5 || daType == 8
                || daType == 6 || daType == 9
        ) {
            KSBaseADData oldData = mMapLoadedComm.get(codeId);
            if (oldData != null) {
                if (oldData.isExpired(preloadExpireSec)) {
                    if (oldData.preloadCB != null) {
                        oldData.preloadCB.onLoadFail("expire");
                        oldData.preloadCB = null;
                    }
                    mMapLoadedComm.remove(codeId);
                    log("[false] isPreloaded :" + codeId + " Expired, remove");
                    return false;
                } else {
                    log("[true] isPreloaded :" + codeId);
                    return oldData.bReady;
                }
            }
        }
        return false;
    }

    /**
     * Detaches the callbacks of every cached ad so none of them reports to a caller from before
     * the restart. mShowingExpress was already taken out of the map by play, so its playCB is
     * still told about the close, with STATUS_OK and restart.
     */
    @Override
    public void onRestart() {
        for (Map.Entry<String, KSBaseADData> entry : mMapLoadedComm.entrySet()) {
            KSBaseADData data = entry.getValue();
            if (data.preloadCB != null) {
                log("onRestart !preloadCB:" + data.posId);
                data.preloadCB = null;
            }
            if (data.playCB != null) {
                log("onRestart !playCB:" + data.posId);
                data.playCB = null;
            }
        }
        _closeDaAll(DAJSDelegate.STATUS_OK, "restart");
    }

    /**
     * Removes by codeId whatever daType is given. An ad already taken by play is no longer in the
     * map and is logged as a failure.
     */
    @Override
    public void dropPreload(int daType, String codeId) {
        KSBaseADData data = mMapLoadedComm.remove(codeId);
        if (data != null) {
            log("dropPreload succ :" + codeId);
        } else {
            log("!! dropPreload fail :" + codeId);
        }
    }

    @Override
    public void closeDraw() {
    }

    /**
     * Only type 10 is passed to hideAdView, so closing everything closes the express view and
     * leaves the other ad kinds alone.
     */
    private void _closeDaAll(int resultCode, String msg) {
        hideAdView(10, resultCode, msg);
    }

    @Override
    public void closePlay() {
        _closeDaAll(DAJSDelegate.STATUS_OK, "close");
    }

    /**
     * codeId is not used; closing goes by type, and only type 10 reaches mShowingExpress's
     * callback.
     */
    @Override
    public void closePlay2(int type, String codeId) {
        hideAdView(type, DAJSDelegate.STATUS_OK, "close");
    }

    @Override
    void showAdView(int daType, View adView) {
        super.showAdView(daType, adView);
    }

    /**
     * After the base class hides the view, an express close sends resultCode, msg and the ad's app
     * info to its playCB. It then clears playCB, the SDK feed ad and mShowingExpress, so a
     * repeated close skips the notification.
     */
    @Override
    void hideAdView(int daType, int resultCode, String msg) {
        super.hideAdView(daType, resultCode, msg);

        if (daType == 10) {
            if (mShowingExpress != null) {
                if (mShowingExpress.playCB != null) {
                    mShowingExpress.playCB.onClose(resultCode, msg, mShowingExpress.getAppInfo());
                    mShowingExpress.playCB = null;
                }
                mShowingExpress.ksAdObj = null;
                mShowingExpress = null;
            }
        }
    }

    /**
     * Base of every Kuaishou wrapper. posId is codeId parsed as a long and is what the SDK scene
     * builders receive. errMsg holds the last play error text, which the close callbacks report.
     */
    static class KSBaseADData extends DABaseData {
        Long posId;
        /**
         * Starts empty so close messages join to it without printing null.
         */
        String errMsg = "";

        KSBaseADData(int type, String codeId) {
            super(type);
            this.codeId = codeId;
            posId = Long.parseLong(codeId);
        }

        /**
         * Returns null when there is no SDK ad object or the SDK version string has fewer than
         * three dot-separated parts. Otherwise it returns a JSON object, which stays empty unless
         * the ad details can be read. The version is packed two digits per part: 1.2.3 gives
         * 1*1000000 + 2*10000 + 3*100 = 1020300, and a fourth part is added as is. A non-numeric
         * part throws NumberFormatException, because the parsing sits outside the try block.
         */
        @Override
        JSONObject getAppInfo() {
            Object adObj = getAdObj();
            if (adObj != null) {
                String sdkVs = KsAdSDK.getSDKVersion();
                String[] strings = sdkVs.split("\\.");
                if (strings.length < 3) return null;
                int sdkVer = Integer.parseInt(strings[0]) * 1000000 +
                        Integer.parseInt(strings[1]) * 10000 +
                        Integer.parseInt(strings[2]) * 100 +
                        (strings.length == 4 ? Integer.parseInt(strings[3]) : 0);
                JSONObject result = new JSONObject();
                // the SDK's internal field holding the ad data differs per SDK version
                Object adData = null;
                if (daType == 5 || daType == 8
                        || daType == 6 || daType == 9
                ) {
                    // Only reward and full-screen ads on one of three exact SDK versions get
                    // adData; any other version or type leaves the result as an empty JSON object.
                    if (sdkVer == 3030501 || sdkVer == 3030600) {
                        adData = ReflectUtils.getObjecField(adObj, "b");
                    } else if (sdkVer == 3030900) {
                        adData = ReflectUtils.getObjecField(adObj, "c");
                    }
                }
                Object adBaseInfo = null;
                Object adConversionInfo = null;
                if (adData != null) {
                    adBaseInfo = ReflectUtils.getObjecField(adData, "adBaseInfo");
                    adConversionInfo = ReflectUtils.getObjecField(adData, "adConversionInfo");
                }
                if (adBaseInfo != null && adConversionInfo != null) {
                    try {
                        // Key l is always 0 here. Key a holds the download or page URL, b a
                        // display label, c the package name (download case only) and f the package
                        // size.
                        result.put("l", 0);
                        String packageName =
                                (String) ReflectUtils.getObjecField(adBaseInfo, "appPackageName");

                        // Unboxing a null packageSize throws; like any reflection failure, it is
                        // caught below and the method returns null.
                        long packSize = (long) ReflectUtils.getObjecField(adBaseInfo, "packageSize");
                        // A positive size is treated as a downloadable app, labelled
                        // ks[operationType]corporation-appName. Otherwise the label adds the
                        // h5Type in parentheses and uses productName, the URL is h5Url, f is 0 and
                        // there is no c key.
                        if (packSize > 0) {
                            String showName =
                                    "ks[" + ReflectUtils.getObjecField(adBaseInfo, "adOperationType") + "]" +
                                            ReflectUtils.getObjecField(adBaseInfo, "corporationName")
                                            + "-" + ReflectUtils.getObjecField(adBaseInfo, "appName");
                            result.put("a", ReflectUtils.getObjecField(adConversionInfo, "appDownloadUrl"));
                            result.put("b", showName);
                            result.put("c", packageName);
                            result.put("f", packSize);
                        } else {
                            String showName =
                                    "ks[" + ReflectUtils.getObjecField(adBaseInfo, "adOperationType") + "]" +
                                            "(" + ReflectUtils.getObjecField(adConversionInfo, "h5Type") + ")" +
                                            ReflectUtils.getObjecField(adBaseInfo, "corporationName")
                                            + "-" + ReflectUtils.getObjecField(adBaseInfo, "productName");
                            result.put("a", ReflectUtils.getObjecField(adConversionInfo, "h5Url"));
                            result.put("b", showName);
                            result.put("f", 0);
                        }
                    } catch (Throwable e) {
                        return null;
                    }
                }
                return result;
            }
            return null;
        }
    }
    /**
     * Reward-video wrapper that is also its own SDK interaction listener, so during playback the
     * SDK calls its onVideoPlayStart, onRewardVerify and onPageDismiss methods directly.
     */
    private class KSRewardAD extends DAKuaiShouEvtJHelper.KsEvtRewardAdInteractionListener {
        private KsRewardVideoAd ksAdObj;
        /**
         * S is the value given at creation. SS is the copy taken at preload time, and getSSInfo
         * reports only while SS is non-zero.
         */
        private long S = 0;
        private long SS = 0;
        /**
         * Read from prop.da.uToken on each preload, sent to the SDK in extraData and returned
         * again by getSSInfo.
         */
        private String sToken;

        /**
         * 1 until the SDK verifies the reward, then 2. It is shown as [1] or [2] at the front of
         * the close message.
         */
        private int rReward = 1;

        KSRewardAD(int daType, String codeId, long S) {
            super(daType, codeId);
            this.S = S;
            bLandscape = (daType == 8);
        }
        @Override
        Object getAdObj() {
            return ksAdObj;
        }

        /**
         * Returns S and the token once preload has copied a non-zero S into SS. A wrapper created
         * with S equal to 0, or never preloaded, yields null.
         */
        @Override
        JSONObject getSSInfo() {
            if (SS != 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("S", SS);
                    jsonObject.put("t", sToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            } else {
                return null;
            }
        }

        @Override
        void preload(int preloadTimeoutSeC) {
            super.preload(preloadTimeoutSeC);
            KsScene.Builder builder = new KsScene.Builder(posId)
                    .screenOrientation(bLandscape ? 2 : 1);

            HashMap<String, String> map = new HashMap<>();
            map.put("thirdUserId", XFramework.getDeviceUUID());
            JSONObject jsonObject = new JSONObject();
            try {
                // SS and sToken are assigned before the put calls, so they stay set even if a
                // JSONException cuts extraData short.
                sToken = XFramework.getJSData("prop.da.uToken", null);
                SS = S;
                jsonObject.put("t", sToken);
                jsonObject.put("ct", codeId);
                jsonObject.put("S", S);
            } catch (JSONException e) {
            }
            map.put("extraData", jsonObject.toString());
            builder.rewardCallbackExtraData(map);

            KsAdSDK.getLoadManager().loadRewardVideoAd(
                    builder.build(),
                    new DAKuaiShouEvtJHelper.KsEvtLoadRewardVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            log("reward:" + posId + " load err:" + code + msg);
                            _preLoadFail(msg);
                        }

                        @Override
                        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                            super.onRewardVideoAdLoad(list);
                            // The load event is sent before the list is checked, so empty
                            // responses are counted too, timed against loadTs.
                            DAManager.onLoadEvent("ks_rewardLoad", loadTs);
                            if (list != null && list.size() > 0) {
                                ksAdObj = list.get(0);
                                _preloadSucc();
                            } else {
                                // An empty list goes through onError with code -1, so it is logged
                                // and fails the preload in the same way as an SDK error.
                                onError(-1, "adList null");
                            }
                        }
                    });
        }

        @Override
        void play() {
            if (playCB != null) {
                EVHelper.sendKsRewardVideoEvent(101, "p", KSRewardAD.this);

                if (ksAdObj == null || !ksAdObj.isAdEnable()) {
                    playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "err state", null);
                    playCB = null;
                    return;
                }
                ksAdObj.setRewardAdInteractionListener(KSRewardAD.this);

                // Portrait plays pass a null config; only landscape builds one, with showLandscape
                // set.
                KsVideoPlayConfig.Builder playConfig =  null ;
                if (bLandscape){
                    playConfig = new KsVideoPlayConfig.Builder()
                            .showLandscape(true);
                }
                ksAdObj.showRewardVideoAd(mActivity, playConfig !=null?playConfig.build():null);

                EVHelper.sendKsRewardVideoEvent(102, String.valueOf(getAppInfo()), KSRewardAD.this);
            }
        }

        /**
         * Reports the click against this play's pid through DAManager, then runs the shared
         * _onClick handling.
         */
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            log("reward:" + posId + " click");
            DAManager.getInstance().onEvent(pid, 1, null);
            _onClick();
        }

        /**
         * Picks the close code in order: bComplete, set by reward verification or video end, gives
         * STATUS_OK; bShow without completion gives STATUS_ERR; otherwise STATUS_OUT_OF_AD. The
         * message is the reward marker plus any play error, for example [2] after verification
         * with no error, or [1]3.4 after an unrewarded play that failed with code 3 and extra 4.
         */
        @Override
        public void onPageDismiss() {
            super.onPageDismiss();
            log("reward:" + posId + " close");
            if (playCB != null) {
                int rsCode = bComplete ? DAJSDelegate.STATUS_OK : (bShow ? DAJSDelegate.STATUS_ERR : DAJSDelegate.STATUS_OUT_OF_AD);
                playCB.onClose(rsCode, "[" + rReward + "]" + errMsg, getAppInfo());
                playCB = null;
            }
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            super.onVideoPlayError(code, extra);
            log("reward:" + posId + " err" + code + " extra:" + extra);
            // Stored as code.extra and reported only when the page is dismissed.
            errMsg = "" + code + "." + extra;
        }

        @Override
        public void onVideoPlayEnd() {
            super.onVideoPlayEnd();
            log("reward:" + posId + " end");
            bComplete = true;
        }

        @Override
        public void onVideoPlayStart() {
            super.onVideoPlayStart();
            log("reward:" + posId + " start");
            _onShow();
        }

        /**
         * Verification counts as completion even if onVideoPlayEnd never arrives.
         */
        @Override
        public void onRewardVerify() {
            super.onRewardVerify();
            rReward = 2;
            bComplete = true;
            log("reward:"+posId + " " + "succ");
        }

    }

    /**
     * Feed ad that this delegate draws in its own container. pW and pH are the requested size
     * converted from dp; posX and posY are set by the outer play.
     */
    private class KSExpressAD extends DAKuaiShouEvtJHelper.KsEvtExpressListener {
        KsFeedAd ksAdObj;
        private int pW = 0;
        private int pH = 0;
        private int posX = 0;
        private int posY = 0;

        KSExpressAD(int dp_w, int dp_h, String codeId) {
            super(codeId);
            pW = DAConfig.dpToPx(dp_w);
            pH = DAConfig.dpToPx(dp_h);
        }

        @Override
        void preload(int preloadTimeoutSeC) {
            // Asks for a single feed ad. An SDK error fails the preload with the SDK message, and
            // an empty or null list fails it with null.
            super.preload(preloadTimeoutSeC);
            KsScene kSScene = new KsScene.Builder(posId)
                    .adNum(1) // 请求广告的数量
                    .build();

            KsAdSDK.getLoadManager().loadConfigFeedAd(kSScene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    log("load err " + codeId + " " + code + " msg:" + msg);
                    _preLoadFail(msg);
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> list) {
                    log("load succ " + codeId);
                    if (list == null || list.isEmpty()) {
                        _preLoadFail("null");
                        return;
                    }
                    ksAdObj = list.get(0);
                    _preloadSucc();
                }
            });
        }

        @Override
        void play() {
            // Dropping preloadCB here means only the play caller hears about this ad from now on.
            preloadCB = null;
            if (playCB != null) {
                // With no loaded ad, closing through hideAdView with STATUS_EXCEPTION reaches this
                // ad's playCB, because the outer play made it mShowingExpress.
                if (ksAdObj == null) {
                    hideAdView(10, DAJSDelegate.STATUS_EXCEPTION, "play_err");
                } else {
                    View feedView = ksAdObj.getFeedView(mActivity);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    );

                    // Scale is the requested pixel width divided by the screen width: pW 540 with
                    // screenWidth 1080 gives 0.5. The same scale is used on both axes, so pH has
                    // no effect on it. The pivot at the top centre keeps the top edge in place
                    // while the view shrinks towards the middle.
                    float scale = pW * 1f / DAConfig.screenWidth;
                    mExpressContainer.setPivotY(0f);
                    mExpressContainer.setPivotX(DAConfig.screenWidth / 2);
                    mExpressContainer.setScaleX(scale);
                    mExpressContainer.setScaleY(scale);

                    // Only the vertical offset goes into the layout params; the view is centred
                    // horizontally by the pivot.
                    layoutParams.topMargin = posY;

                    initAdContainer(10, layoutParams);
                    ksAdObj.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            log("onAdClicked " + codeId);
                            _onClick();
                        }

                        @Override
                        public void onAdShow() {
                            log("onAdShow " + codeId);
                            _onShow();
                        }

                        // Dislike closes the ad with STATUS_OK and close2 through hideAdView, so
                        // playCB is notified once and the ad is released.
                        @Override
                        public void onDislikeClicked() {
                            log("onDislikeClicked " + codeId);
                            hideAdView(10, DAJSDelegate.STATUS_OK, "close2");
                        }
                    });

                    showAdView(10, feedView);
                }
            }
        }
    }


    /**
     * Interstitial wrapper. A close is reported from onAdClosed or onPageDismiss, whichever comes
     * first, because each one clears playCB before the other can use it.
     */
    private class KSInteractionAD extends DAKuaiShouEvtJHelper.KsEvtInteractionListener {
        private KsInterstitialAd ksAdObj;

        KSInteractionAD(String codeId) {
            super(codeId);
        }

        @Override
        void preload(int preloadTimeoutSeC) {
            super.preload(preloadTimeoutSeC);
            KsScene kSScene = new KsScene.Builder(posId)
                    .build();

            KsAdSDK.getLoadManager().loadInterstitialAd(kSScene, new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onError(int code, String msg) {
                    log("load err " + codeId + " " + code + " msg:" + msg);
                    _preLoadFail(msg);
                }

                @Override
                public void onRequestResult(int adNumber) {
                    // Only logs the number of ads returned; success or failure is decided in
                    // onInterstitialAdLoad and onError.
                    log("load " + codeId + " r:" + adNumber);
                }

                @Override
                public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
                    log("load ok" + codeId);
                    if (list != null && list.size() > 0) {
                        ksAdObj = list.get(0);
                        _preloadSucc();

                    } else {
                        _preLoadFail("null");
                    }
                }
            });
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // Without a loaded ad, play returns with playCB still set and no close is
                // reported.
                if (ksAdObj == null) return;
                ksAdObj.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        log("onAdClicked " + codeId);
                        _onClick();
                    }

                    @Override
                    public void onAdShow() {
                        log("onAdShow " + codeId);
                        _onShow();
                    }

                    @Override
                    public void onAdClosed() {
                        log("onAdClosed " + codeId);
                        if (playCB != null) {
                            playCB.onClose(DAJSDelegate.STATUS_OK, "", getAppInfo());
                            playCB = null;
                        }
                    }

                    @Override
                    public void onPageDismiss() {
                        log("onPageDismiss "+ codeId);
                        if (playCB != null) {
                            playCB.onClose(DAJSDelegate.STATUS_OK, "", getAppInfo());
                            playCB = null;
                        }
                    }

                    @Override
                    public void onVideoPlayError(int errCode, int extra) {
                        log("onVideoPlayError " + codeId + " " + errCode + ":" + extra);
                        if (playCB != null) {
                            playCB.onClose(DAJSDelegate.STATUS_ERR, errCode + ":" + extra, getAppInfo());
                            playCB = null;
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        log("onVideoPlayEnd " + codeId);
                    }

                    @Override
                    public void onVideoPlayStart() {
                        log("onVideoPlayStart " + codeId);
                    }

                    @Override
                    public void onSkippedAd() {
                        log("onSkippedAd " + codeId);
                    }
                });

                // Interstitials enable video sound; the reward and full-screen plays set only
                // orientation.
                ksAdObj.showInterstitialAd(mActivity, new KsVideoPlayConfig.Builder()
                        .videoSoundEnable(true)
                        .build());
            }
        }
    }

    /**
     * Full-screen video wrapper that is its own interaction listener, like KSRewardAD, with an
     * extra skip flag; type 9 plays in landscape.
     */
    private class KSFullVideoAD extends DAKuaiShouEvtJHelper.KsEvtFullScreenVideoAdInteractionListener {
        KsFullScreenVideoAd ksAdObj;

        @Override
        Object getAdObj() {
            return ksAdObj;
        }

        KSFullVideoAD(int daType, String codeId) {
            super(daType, codeId);
            bLandscape = (daType == 9);
        }

        @Override
        void preload(int preloadTimeoutSeC) {
            super.preload(preloadTimeoutSeC);
            KsScene kSScene = new KsScene.Builder(posId)
                    .build();

            KsAdSDK.getLoadManager().loadFullScreenVideoAd(kSScene,
                    new DAKuaiShouEvtJHelper.KsEvtLoadFullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            log(posId + " full load err:" + code + msg);
                            _preLoadFail(msg);
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
                            super.onFullScreenVideoAdLoad(list);
                            // As with reward ads, the load event is sent before the list is
                            // checked.
                            DAManager.onLoadEvent("ks_fullLoad", loadTs);

                            log(posId + " full load");
                            if (list != null && list.size() > 0) {
                                ksAdObj = list.get(0);
                                _preloadSucc();
                            } else {
                                // An empty list is routed through onError with code -1 and fails
                                // the preload with adList null.
                                onError(-1, "adList null");
                            }
                        }
                    });
        }

        @Override
        void play() {
            // Same guard as the reward play: without playCB nothing happens, and a missing or
            // disabled ad closes at once with STATUS_EXCEPTION.
            if (playCB != null) {
                EVHelper.sendKsFullVideoEvent(101, "p", KSFullVideoAD.this);

                if (ksAdObj == null || !ksAdObj.isAdEnable()) {
                    playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "err state", null);
                    playCB = null;
                    return;
                }
                ksAdObj.setFullScreenVideoAdInteractionListener(KSFullVideoAD.this);
                KsVideoPlayConfig.Builder playConfig =  null ;
                if (bLandscape){
                    playConfig = new KsVideoPlayConfig.Builder()
                            .showLandscape(true);
                }
                ksAdObj.showFullScreenVideoAd(mActivity, playConfig !=null?playConfig.build():null);

                EVHelper.sendKsFullVideoEvent(102, String.valueOf(getAppInfo()), KSFullVideoAD.this);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            log(posId + " full click");
            // Reports the click against pid through DAManager, then runs the shared click
            // handling.
            DAManager.getInstance().onEvent(pid, 1, null);
            _onClick();
        }

        @Override
        public void onPageDismiss() {
            super.onPageDismiss();
            log(posId + " full close");
            if (playCB != null) {
                // A skip takes priority: bCancel gives STATUS_CANCELED even if the video also
                // ended. Then bComplete gives STATUS_OK, bShow gives STATUS_ERR, and anything else
                // gives STATUS_OUT_OF_AD. The message is errMsg alone, with no reward marker.
                int rsCode = bCancel ? DAJSDelegate.STATUS_CANCELED : (bComplete ? DAJSDelegate.STATUS_OK : (bShow ? DAJSDelegate.STATUS_ERR : DAJSDelegate.STATUS_OUT_OF_AD));
                playCB.onClose(rsCode, errMsg, getAppInfo());
                playCB = null;
            }
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            super.onVideoPlayError(code, extra);
            log(posId + " full err" + code + " extra:" + extra);
            // Stored as code.extra, for example 3.4, and sent when the page is dismissed.
            errMsg = "" + code + "." + extra;
        }

        @Override
        public void onVideoPlayEnd() {
            super.onVideoPlayEnd();
            log(posId + " full end");
            bComplete = true;
        }

        @Override
        public void onVideoPlayStart() {
            super.onVideoPlayStart();
            log(posId + " full start");
            _onShow();
        }

        @Override
        public void onSkippedVideo() {
            super.onSkippedVideo();
            // Set before dismissal, so onPageDismiss reports a cancel rather than a completion.
            bCancel = true;
            log(posId + " full cancel");
        }
    }

}
