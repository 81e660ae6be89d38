/*
 * Connects a set of ad type codes to the com.qq.e ad SDK. preload builds one ad object per code id
 * through createTencentAD and caches it in mMapLoadedComm. play takes the object out of the cache,
 * or builds one on the spot, and shows it. hideAdView closes whichever banner, splash or express
 * ad is on screen. Each inner class wraps one SDK object, and its listener turns load, render,
 * show, click and close events into base-class helper calls and calls on the preloadCB or playCB
 * held by the ad, while reward ads also attach server-side verification data and read app details
 * from the SDK object by reflection.
 */
package com.sf.flat.da;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial3.ExpressInterstitialAD;
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StringUtil;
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

public class DATencentDelegate extends DABaseDelegate {

    /**
     * One cached ad per code id. preload, play, dropPreload and isPreloaded all key on codeId, so
     * a repeated preload with the same id either reuses or replaces the entry and never keeps two.
     */
    private Map<String, TencentBaseAD> mMapLoadedComm = new HashMap<>();
    /**
     * Holds the ad currently shown in each on-screen slot (types 4, 2 and 10). play sets it before
     * the ad's own play, and hideAdView clears it. Interstitial and reward ads are not tracked
     * here, so _closeDaAll never closes them.
     */
    private TencentSplashAD mShowingSplash;
    private TencentBannerAD mShowingBanner;
    private TencentBaseExpress mShowingExpress;

    private static void log(String msg) {
        LogHelper.log("tencent " + msg);
    }

    @Override
    public void init(Context context, int preloadTimeoutS, int preloadExpireS, String appidT, String skey) {
        // super.init runs on every call; only the SDK setup below is guarded by inited.
        super.init(context, preloadTimeoutS, preloadExpireS, appidT, skey);
        if (!inited) {
            // An empty app id falls back to the string stored under "tencentAppId", read through
            // Utils.getString.
            if (TextUtils.isEmpty(appidT)) appidT = Utils.getString(context, "tencentAppId");
            log("initSDK " + appidT + " ldTO:" + preloadTimeoutS + " expTO:" + preloadExpireS + " --"
                    + SDKStatus.getIntegrationSDKVersion());
            GDTADManager.getInstance().initWith(context, appidT);
            // Set after initWith, so a repeated init call skips the SDK setup.
            inited = true;
        }
    }

    /**
     * Common base for every ad type here. It records only the type code and the code id; load
     * state, callbacks and timing fields come from DABaseData.
     */
    private class TencentBaseAD extends DABaseData {
        TencentBaseAD(int daType, String codeId) {
            super(daType);
            this.codeId = codeId;
        }
    }

    /**
     * Base for the two native express variants (type 10). dpW and dpH hold the requested size in
     * dp that is handed to the SDK. posX and posY are pixel margins that the delegate's play fills
     * in from the x and y in its info JSON.
     */
    private abstract class TencentBaseExpress extends TencentBaseAD {
        TencentBaseExpress(int daType, String codeId) {
            super(daType, codeId);
        }

        protected int dpW;
        protected int dpH;
        protected int posX;
        protected int posY;

        /**
         * Releases the rendered SDK data or view. It is called by dropPreload, by isPreloaded on
         * expiry and by hideAdView, and does nothing when nothing has been kept.
         */
        abstract void tryDestory();
    }

    // types: 2 banner, 3 interaction, 4 splash, 5/8 reward, 10 express
    private TencentBaseAD createTencentAD(int adType, final String codeId, String ext, long ssValue) {
        // Maps a type code and its ext JSON to a new, unloaded ad object. A null result means an
        // unknown type or an unusable ext, which callers report as "not support". Banner and
        // express need ext with fixed keys; reward and interaction accept an empty ext and read
        // only the optional "v".
        JSONObject j;
        // Banner ext must hold integers "iw", "ih" and "it". Any missing key throws JSONException
        // and yields null. For example, {"iw":640,"ih":100,"it":30} gives a 640:100 banner
        // refreshed with interval 30.
        if (adType == 2) {
            try {
                j = new JSONObject(ext);
                int imageWidth = j.getInt("iw");
                int imageHeight = j.getInt("ih");
                int interval = j.getInt("it");
                return new TencentBannerAD(imageWidth, imageHeight, interval, codeId);
            } catch (JSONException e) {
                return null;
            }
        } else if (adType == 10) {
            try {
                j = new JSONObject(ext);
                int dpW = j.getInt("w");
                int dpH = j.getInt("h");
                // Only v == 3 selects the NativeExpressAD-based class. A missing "v" or any other
                // value falls to the NativeExpressAD2 class.
                int version = j.optInt("v", 2);//3:v3, otherwise v2
                if (version == 3) {
                    return new TencentExrpessAD3(dpW, dpH, codeId);
                } else {
                    return new TencentExrpessAD2(dpW, dpH, codeId);
                }
            } catch (JSONException e) {
                return null;
            }
        } else if (adType == 5 || adType == 8) {
            // An empty ext is allowed and means version 2, but a non-empty ext that is not valid
            // JSON returns null instead of falling back to the default.
            if (StringUtil.isEmpty(ext)) {
                j = null;
            } else {
                try {
                    j = new JSONObject(ext);
                } catch (JSONException e) {
                    return null;
                }
            }
            // For example, ext "" gives version 2, {"v":3} gives TecentRewardAD3 and {"v":5} gives
            // TecentRewardAD2. adType, 5 or 8, passes through unchanged, so the ad keeps the type
            // it was asked for.
            int version = j == null ? 2 : j.optInt("v", 2);//2 or 3
            if (version == 3) {
                return new TecentRewardAD3(adType, codeId, ssValue);
            } else {
                return new TecentRewardAD2(adType, codeId, ssValue);
            }
        } else if (adType == 3) {
            // Follows the same ext rule as rewards: empty means version 2, and malformed JSON
            // means null.
            if (StringUtil.isEmpty(ext)) {
                j = null;
            } else {
                try {
                    j = new JSONObject(ext);
                } catch (JSONException e) {
                    return null;
                }
            }
            int version = j == null ? 2 : j.optInt("v", 2);//2 or 3
            if (version == 3) {
                return new TencentInteractionExrpess3(codeId);
            } else {
                return new TencentInteractionExrpess2(codeId);
            }
        } else if (adType == 4) {
            // Splash ignores ext entirely.
            return new TencentSplashAD(codeId);
        }
        // Any other type code yields null.
        return null;
    }

    @Override
    public void preload(final int adType, final String codeId, final IDaCallback preloadCB, String ext, long ssValue) {
        // Prunes every cached entry, across all code ids, that is neither loading nor ready. After
        // this pass the lookup below can only find a loading or a ready ad.
        Iterator iter = mMapLoadedComm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TencentBaseAD cached = (TencentBaseAD) entry.getValue();
            if (cached != null && !cached.bLoading && !cached.bReady) {
                iter.remove();
                log("remove preload:" + codeId + " type:" + cached.daType);
            }
        }

        TencentBaseAD loaded = mMapLoadedComm.get(codeId);
        if (loaded != null) {
            // A ready ad answers at once with its app info and server-side info, and no new SDK
            // request is made.
            if (loaded.bReady) {
                preloadCB.onLoadSuccess(loaded.getAppInfo(), loaded.getSSInfo());
                return;
            } else if (loaded.bLoading) {
                loaded.preloadCB = preloadCB;
                return;
            }
        }
        // Reached only when nothing is cached for codeId, because pruning removed any idle entry.
        // The new ad goes into the map after its load has been started.
        TencentBaseAD ad = createTencentAD(adType, codeId, ext, ssValue);
        if (ad == null) {
            preloadCB.onLoadFail("not support");
        } else {
            ad.preloadCB = preloadCB;
            ad.preload(preloadTimeoutSeC);
            mMapLoadedComm.put(codeId, ad);
        }
    }

    @Override
    public void dropPreload(int adType, String codeId) {
        // Removes the cached entry and detaches both callbacks, so later events from the SDK
        // object find no caller in the listener code here. Only express ads hold data that gets
        // destroyed.
        TencentBaseAD ad = mMapLoadedComm.remove(codeId);
        if (ad != null) {
            log("dropPreload succ :" + codeId);
            ad.preloadCB = null;
            ad.playCB = null;
            if (ad instanceof TencentBaseExpress) ((TencentBaseExpress) ad).tryDestory();
        } else {
            // adType is not consulted; an unknown codeId only logs.
            log("!! dropPreload fail :" + codeId);
        }
    }

    @Override
    public void play(int adType, final String codeId, IDaCallback playCB, String info, long pid, long ssValue, boolean autoClose) {
        // Removing the ad from the cache means each cached ad is played at most once, and the next
        // preload for this code id builds a fresh one.
        TencentBaseAD ad = mMapLoadedComm.remove(codeId);

        if (ad == null) {
            // Without a preload the ad is built on the spot from info. For type 10, info must
            // therefore carry "w" and "h" as well as the position keys read below.
            ad = createTencentAD(adType, codeId, info, ssValue);
            if (ad == null) {
                playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "not support", null);
                return;
            }
        }

        // The casts assume the cached ad for codeId was created with the same adType; a mismatch
        // throws ClassCastException. The slot field is set before ad.play, so that hideAdView
        // finds this ad whether it is called from play or from a close event.
        if (adType == 4) {
            mShowingSplash = (TencentSplashAD) ad;
        } else if (adType == 2) {
            mShowingBanner = (TencentBannerAD) ad;
        } else if (adType == 10) {
            mShowingExpress = (TencentBaseExpress) ad;
            // The position is given in dp and converted by DAConfig.dpToPx. If info is not JSON,
            // or lacks "x" or "y", the exception is swallowed before either margin is assigned,
            // and both keep their previous values (0 for a fresh ad).
            try {
                JSONObject j = new JSONObject(info);
                int x = j.getInt("x");
                int y = j.getInt("y");
                mShowingExpress.posX = DAConfig.dpToPx(x);
                mShowingExpress.posY = DAConfig.dpToPx(y);
            } catch (JSONException ignored) {
            }
        }

        ad.pid = pid;
        // Only playCB stays attached; a preload caller still waiting on this ad is dropped without
        // a result.
        ad.preloadCB = null;
        ad.playCB = playCB;

        // A ready ad shows now. One still loading keeps loading with playCB attached. An idle one,
        // freshly built or never loaded, starts its load here with the base timeout.
        if (ad.bReady) {
            ad.play();
        } else {
            if (!ad.bLoading)
                ad.preload(preloadTimeoutSeC);
        }
    }

    @Override
    public boolean isPreloaded(int adType, String codeId) {

        // An expired entry is evicted here. Its waiting preload caller gets onLoadFail("expire"),
        // the entry leaves the cache, and an express ad's data is destroyed.
        TencentBaseAD ad = mMapLoadedComm.get(codeId);
        if (ad != null) {
            if (ad.isExpired(preloadExpireSec)) {
                if (ad.preloadCB != null) {
                    ad.preloadCB.onLoadFail("expire");
                    ad.preloadCB = null;
                }
                mMapLoadedComm.remove(codeId);
                if (ad instanceof TencentBaseExpress) ((TencentBaseExpress) ad).tryDestory();
                log("[false] isPreloaded :" + codeId + " Expired, remove");
                return false;
            }
        } else {
            return false;
        }
        log("[true] isPreloaded :" + codeId);
        // A cached, unexpired ad that is still loading returns false here.
        return ad.bReady;
    }

    @Override
    public void onRestart() {
        // Detaches the callbacks of every cached ad but keeps the ads themselves, so ads loaded
        // before the restart remain available to a later preload or play without any earlier
        // caller being notified.
        Iterator iter = mMapLoadedComm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TencentBaseAD ad = (TencentBaseAD) entry.getValue();
            if (ad.preloadCB != null) {
                log("onRestart !preloadCB:" + ad.codeId);
                ad.preloadCB = null;
            }
            if (ad.playCB != null) {
                log("onRestart !playCB:" + ad.codeId);
                ad.playCB = null;
            }
        }

        // Ads in the slot fields were already removed from the cache by play, so the loop above
        // did not touch their playCB. Those callers still get onClose with "restart".
        _closeDaAll(DAJSDelegate.STATUS_OK, "restart");
    }

    private void _closeDaAll(int closeCode, String closeMsg) {
        // Closes only the banner, express and splash slots. Interstitials and rewards are shown by
        // the SDK on the activity and are left alone.
        hideAdView(2, closeCode, closeMsg);
        hideAdView(10, closeCode, closeMsg);
        hideAdView(4, closeCode, closeMsg);
    }

    @Override
    public void closePlay() {
        _closeDaAll(DAJSDelegate.STATUS_OK, "close");
    }

    @Override
    public void closePlay2(int adType, String codeId) {
        // codeId is ignored and the whole slot for adType is closed. Types other than 2, 10 and 4
        // only reach the base implementation.
        hideAdView(adType, DAJSDelegate.STATUS_OK, "close");
    }

    @Override
    public void closeDraw() {
    }

    @Override
    void showAdView(int adType, View view) {
        super.showAdView(adType, view);
    }

    @Override
    void hideAdView(int adType, int closeCode, String closeMsg) {
        // Base cleanup runs first, then the showing ad's caller gets onClose. playCB is cleared
        // right after, so a second close for the same ad reports nothing.
        super.hideAdView(adType, closeCode, closeMsg);
        if (adType == 4) {
            if (mShowingSplash != null) {
                if (mShowingSplash.playCB != null) {
                    mShowingSplash.playCB.onClose(closeCode, closeMsg, mShowingSplash.getAppInfo());
                    mShowingSplash.playCB = null;
                }
                // Splash only drops its SDK reference, the banner is released with destroy, and
                // express goes through tryDestory.
                mShowingSplash.mSplashAD = null;
                mShowingSplash = null;
            }
        } else if (adType == 2) {
            if (mShowingBanner != null) {
                if (mShowingBanner.playCB != null) {
                    mShowingBanner.playCB.onClose(closeCode, closeMsg, mShowingBanner.getAppInfo());
                    mShowingBanner.playCB = null;
                }
                if (mShowingBanner.mBannerAD != null) {
                    mShowingBanner.mBannerAD.destroy();
                }
                mShowingBanner = null;
            }
        } else if (adType == 10) {
            if (mShowingExpress != null) {
                if (mShowingExpress.playCB != null) {
                    mShowingExpress.playCB.onClose(closeCode, closeMsg, mShowingExpress.getAppInfo());
                    mShowingExpress.playCB = null;
                }
                mShowingExpress.tryDestory();
                mShowingExpress = null;
            }
        }
    }

    /**
     * Banner (type 2): full screen width, height scaled to the requested image ratio, refreshed
     * every intervalTime.
     */
    private class TencentBannerAD extends TencentBaseAD {
        int pW = DAConfig.screenWidth;
        int pH;
        int intervalTime;
        UnifiedBannerView mBannerAD;

        TencentBannerAD(int imageWidth, int imageHeight, int interval, String codeId) {
            super(2, codeId);
            // Integer arithmetic rounds the height down. A screen width of 1080 with iw 640 and ih
            // 100 gives 1080*100/640 = 168. iw must be non-zero, or this throws
            // ArithmeticException.
            pH = DAConfig.screenWidth * imageHeight / imageWidth;
            intervalTime = interval;
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);
            // The banner view is kept in mBannerAD and is added to the container later by play.
            mBannerAD = new UnifiedBannerView(mActivity, codeId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    log("onNoAD:" + codeId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    _preLoadFail(adError.getErrorMsg());
                }

                @Override
                public void onADReceive() {
                    _preloadSucc();
                    log("onADReceive:" + codeId);
                }

                @Override
                public void onADExposure() {
                    log("onADExposure:" + codeId);
                    // Exposure, not receipt, counts as the show event.
                    _onShow();
                }

                @Override
                public void onADClosed() {
                    log("onADClosed:" + codeId);
                    // A close by the ad and the closing of its overlay both go through hideAdView,
                    // which reports to playCB once and destroys the banner view.
                    hideAdView(2, DAJSDelegate.STATUS_OK, "close2");
                }

                @Override
                public void onADClicked() {
                    log("onADClicked:" + codeId);
                    _onClick();
                }

                @Override
                public void onADLeftApplication() {
                    log("onADLeftApplication:" + codeId);
                }

                @Override
                public void onADOpenOverlay() {
                    log("onADOpenOverlay:" + codeId);
                }

                @Override
                public void onADCloseOverlay() {
                    log("onADCloseOverlay:" + codeId);
                    hideAdView(2, DAJSDelegate.STATUS_OK, "close3");
                }
            });

            // Size and refresh interval are set on the view before loadAD starts the request.
            mBannerAD.setLayoutParams(new FrameLayout.LayoutParams(pW, pH));
            mBannerAD.setRefresh(intervalTime);
            mBannerAD.loadAD();
        }

        @Override
        void play() {
            // Once playing, the preload caller is dropped. With no playCB there is nobody to
            // report to, so nothing is shown.
            preloadCB = null;
            if (playCB != null) {
                // The container spans the width and sits at the bottom; the banner view keeps the
                // pW×pH params set in preload.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                initAdContainer(2, lp);
                showAdView(2, mBannerAD);
            }
        }
    }

    /**
     * Full-screen splash (type 4): preload fetches the ad without showing it, and play shows it
     * into mSplashContainer.
     */
    private class TencentSplashAD extends TencentBaseAD {
        private SplashAD mSplashAD;

        TencentSplashAD(String codeId) {
            super(4, codeId);
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);
            mSplashAD = new SplashAD(mActivity, codeId, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    log("onADDismissed:" + codeId);
                    // playCB is cleared before hideAdView, which would otherwise report a second
                    // close. The dismiss reports an empty message, while hideAdView's "skip" only
                    // reaches the base class.
                    if (playCB != null) {
                        playCB.onClose(DAJSDelegate.STATUS_OK, "", getAppInfo());
                        playCB = null;
                    }
                    hideAdView(4, DAJSDelegate.STATUS_OK, "skip");
                }

                @Override
                public void onNoAD(AdError adError) {
                    log("onNoAD::" + codeId + " code = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    _preLoadFail(adError.getErrorMsg());
                }

                @Override
                public void onADPresent() {
                    log("onADPresent:" + codeId);
                    // onADPresent, not onADExposure, marks the show.
                    _onShow();
                }

                @Override
                public void onADClicked() {
                    log("onADClicked:" + codeId);
                    _onClick();
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    log("onADTick:" + codeId + " " + millisUntilFinished);
                }

                @Override
                public void onADExposure() {
                    log("onADExposure:" + codeId);
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                    log("onADLoaded:" + codeId + " " + expireTimestamp);
                    // Readiness comes with onADLoaded. expireTimestamp is only logged; expiry is
                    // judged by isExpired with preloadExpireSec.
                    _preloadSucc();
                }
            });

            // fetchFullScreenAdOnly pairs with showFullScreenAd in play.
            mSplashAD.fetchFullScreenAdOnly();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // initAdContainer(4, …) is called with full-screen params before mSplashContainer
                // is handed to the SDK.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                initAdContainer(4, lp);
                mSplashAD.showFullScreenAd(mSplashContainer);
            }
        }
    }

    /**
     * Interstitial (type 3) on the ExpressInterstitialAD half-screen API, chosen when "v" is not
     * 3.
     */
    private class TencentInteractionExrpess2 extends TencentBaseAD {
        private ExpressInterstitialAD mExpressInterstitialAD;

        TencentInteractionExrpess2(String codeId) {
            super(3, codeId);
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);
            mExpressInterstitialAD = new ExpressInterstitialAD(mActivity, codeId, new ExpressInterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    // Receipt only logs the video length and eCPM level; the ad counts as loaded
                    // on onRenderSuccess.
                    log("onAdLoaded: "
                            + codeId
                            + " vdoDuration:"
                            + mExpressInterstitialAD.getVideoDuration()
                            + ", ECPMLevel "
                            + mExpressInterstitialAD.getECPMLevel());
                }

                @Override
                public void onRenderSuccess() {
                    log("onRenderSuccess:" + codeId);
                    _preloadSucc();
                }

                @Override
                public void onRenderFail() {
                    log("onRenderFail:" + codeId);
                    _preLoadFail("renderFail");
                }

                @Override
                public void onVideoCached() {
                    log("onVideoCached:" + codeId);
                }

                @Override
                public void onShow() {
                    _onShow();
                    log("onShow:" + codeId);
                }

                @Override
                public void onExpose() {
                    log("onExpose:" + codeId);
                }

                @Override
                public void onClick() {
                    _onClick();
                    log("onClick:" + codeId);
                }

                @Override
                public void onVideoComplete() {
                    // Stored on the base field; the close below does not consult it for
                    // interstitials.
                    bComplete = true;
                    log("onVideoComplete:" + codeId);
                }

                @Override
                public void onClose() {
                    // Interstitials are not tracked in a slot field, so the close goes straight to
                    // playCB and no hideAdView runs.
                    log("onClose:" + codeId);
                    if (playCB != null) {
                        playCB.onClose(DAJSDelegate.STATUS_OK, "", getAppInfo());
                        playCB = null;
                    }
                }

                @Override
                public void onError(AdError adError) {
                    // Every SDK error, at whatever stage, is passed to _preLoadFail.
                    _preLoadFail(adError.getErrorMsg());
                    log("onError:" + codeId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                }
            });

            // Muted autoplay in both the ad and its detail page, with autoplay policy ALWAYS.
            mExpressInterstitialAD.setVideoOption(new VideoOption2.Builder()
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(true)
                    .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                    .build());
            // The half-screen load pairs with showHalfScreenAD in play.
            mExpressInterstitialAD.loadHalfScreenAD();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                mExpressInterstitialAD.showHalfScreenAD(mActivity);
            }
        }

    }

    /**
     * Interstitial on the UnifiedInterstitialAD API, chosen when "v" is 3. The flow matches the
     * version-2 class, with onADExposure as the show event and onNoAD as the failure.
     */
    private class TencentInteractionExrpess3 extends TencentBaseAD {
        private UnifiedInterstitialAD mExpressInterstitialAD;

        TencentInteractionExrpess3(String codeId) {
            super(3, codeId);
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);

            mExpressInterstitialAD = new UnifiedInterstitialAD(mActivity, codeId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    log("onADReceive: "
                            + codeId
                            + " vdoDuration:"
                            + mExpressInterstitialAD.getVideoDuration()
                            + ", ECPMLevel "
                            + mExpressInterstitialAD.getECPMLevel());
                }

                @Override
                public void onVideoCached() {
                    log("onVideoCached:" + codeId);
                }

                @Override
                public void onNoAD(AdError adError) {
                    log("onError:" + codeId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    _preLoadFail(adError.getErrorMsg());
                }

                @Override
                public void onADOpened() {
                    log("onADOpened:" + codeId);
                }

                @Override
                public void onADExposure() {
                    _onShow();
                    log("onShow:" + codeId);

                }

                @Override
                public void onADClicked() {
                    _onClick();
                    log("onClick:" + codeId);
                }

                @Override
                public void onADLeftApplication() {
                    log("onADLeftApplication:" + codeId);
                }

                @Override
                public void onADClosed() {
                    log("onClose:" + codeId);
                    if (playCB != null) {
                        playCB.onClose(DAJSDelegate.STATUS_OK, "", getAppInfo());
                        playCB = null;
                    }
                }

                @Override
                public void onRenderSuccess() {
                    log("onRenderSuccess:" + codeId);
                    _preloadSucc();
                }

                @Override
                public void onRenderFail() {
                    log("onRenderFail:" + codeId);
                    _preLoadFail("renderFail");
                }
            });

            mExpressInterstitialAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(true)
                    .setAutoPlayPolicy(1)
                    .build());
            // loadAD pairs with show(mActivity) in play.
            mExpressInterstitialAD.loadAD();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                mExpressInterstitialAD.show(mActivity);
            }
        }

    }

    /**
     * Native express (type 10) on NativeExpressAD2. The first returned ad is rendered, and its
     * view is placed in the express container at posX/posY.
     */
    private class TencentExrpessAD2 extends TencentBaseExpress {
        private NativeExpressAD2 mNativeExpressAD;
        private NativeExpressADData2 mNativeExpressData;

        TencentExrpessAD2(int dpW, int dpH, String codeId) {
            super(10, codeId);
            this.dpW = dpW;
            this.dpH = dpH;
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);
            // The SDK object is built, then given the dp size from ext through setAdSize, before
            // loadAd starts the request.
            mNativeExpressAD = new NativeExpressAD2(mActivity, codeId, new NativeExpressAD2.AdLoadListener() {
                @Override
                public void onNoAD(AdError adError) {
                    log("onNoAD:" + codeId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    _preLoadFail(adError.getErrorMsg());
                }

                @Override
                public void onLoadSuccess(List<NativeExpressADData2> list) {
                    log("onLoadSuccess:" + codeId + " " + list.size());
                    // An empty result counts as a failure with reason "null".
                    if (list.size() == 0) {
                        _preLoadFail("null");
                    } else {
                        mNativeExpressData = list.get(0);
                        // render is started before the event listener is attached. Readiness is
                        // signalled only from that listener's onRenderSuccess.
                        mNativeExpressData.render();
                        //这里只取1个广告数据
                        mNativeExpressData.setAdEventListener(new AdEventListener() {
                            @Override
                            public void onClick() {
                                _onClick();
                                log("onClick:" + codeId);
                            }

                            @Override
                            public void onExposed() {
                                log("onExposed:" + codeId);
                                _onShow();
                            }

                            @Override
                            public void onRenderSuccess() {
                                log("onRenderSuccess:" + codeId);
                                _preloadSucc();
                            }

                            @Override
                            public void onRenderFail() {
                                log("onRenderFail:" + codeId);
                                _preLoadFail("render");
                            }

                            @Override
                            public void onAdClosed() {
                                log("onAdClosed:" + codeId);
                                // A close from the ad goes through hideAdView, which reports to
                                // playCB and calls tryDestory on this ad.
                                hideAdView(10, DAJSDelegate.STATUS_OK, "close2");
                            }
                        });

                    }

                }
            });
            mNativeExpressAD.setAdSize(dpW, dpH);
            mNativeExpressAD.loadAd(1);
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // Without loaded data or a view, the slot is closed with STATUS_EXCEPTION and
                // "play_err". This works because the delegate set mShowingExpress before calling
                // play.
                if (mNativeExpressData != null && mNativeExpressData.getAdView() != null) {
                    // A wrap-content container positioned by left and top pixel margins.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = posX;
                    lp.topMargin = posY;
                    initAdContainer(10, lp);
                    showAdView(10, mNativeExpressData.getAdView());
                } else {
                    hideAdView(10, DAJSDelegate.STATUS_EXCEPTION, "play_err");
                }
            }
        }

        @Override
        void tryDestory() {
            // Nulling the data after destroy makes repeated calls harmless, and a later play takes
            // the "play_err" branch.
            if (mNativeExpressData != null) {
                mNativeExpressData.destroy();
                mNativeExpressData = null;
            }
        }
    }

    /**
     * Native express on NativeExpressAD, chosen when "v" is 3. The size goes into the constructor
     * as ADSize, and every event arrives on one listener with the view as its argument.
     */
    private class TencentExrpessAD3 extends TencentBaseExpress {
        private NativeExpressAD mNativeExpressAD;
        private NativeExpressADView mNativeExpressView;

        TencentExrpessAD3(int dpW, int dpH, String codeId) {
            super(10, codeId);
            this.dpW = dpW;
            this.dpH = dpH;
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);
            mNativeExpressAD = new NativeExpressAD(mActivity, new ADSize(dpW, dpH), codeId, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    log("onLoadSuccess:" + codeId + " " + list.size());
                    // Same empty-list rule as the version-2 class. Otherwise the first view is
                    // kept and rendered, and readiness waits for onRenderSuccess.
                    if (list.size() == 0)
                        _preLoadFail("null");
                    else {
                        mNativeExpressView = list.get(0);
                        mNativeExpressView.render();
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    log("onRenderFail:" + codeId);
                    _preLoadFail("render");
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    log("onRenderSuccess:" + codeId);
                    _preloadSucc();
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    log("onExposed:" + codeId);
                    _onShow();
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    _onClick();
                    log("onClick:" + codeId);
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    log("onAdClosed:" + codeId);
                    hideAdView(10, DAJSDelegate.STATUS_OK, "close2");
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    log("onADLeftApplication:" + codeId);
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    log("onADOpenOverlay:" + codeId);
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    log("onADCloseOverlay:" + codeId);
                }

                @Override
                public void onNoAD(AdError adError) {
                    log("onNoAD:" + codeId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    _preLoadFail(adError.getErrorMsg());
                }
            });
            mNativeExpressAD.loadAD(1);
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                // Same placement and "play_err" fallback as the version-2 class, using the kept
                // view directly.
                if (mNativeExpressView != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = posX;
                    lp.topMargin = posY;
                    initAdContainer(10, lp);
                    showAdView(10, mNativeExpressView);
                } else {
                    hideAdView(10, DAJSDelegate.STATUS_EXCEPTION, "play_err");
                }
            }
        }

        @Override
        void tryDestory() {
            // Destroys the kept view and nulls it, so repeated calls do nothing.
            if (mNativeExpressView != null) {
                mNativeExpressView.destroy();
                mNativeExpressView = null;
            }
        }
    }

    /**
     * Rewarded video (types 5 and 8) on ExpressRewardVideoAD. The SDK object and its listener are
     * built in the constructor, so getAdObj never returns null. preload only sets server-side
     * verification and starts the load.
     */
    private class TecentRewardAD2 extends TencentBaseAD {
        private ExpressRewardVideoAD rewardVideoAD;
        /**
         * Reward marker sent in close messages: 1 until onReward arrives, then 2.
         */
        private int rReward = 1;
        /**
         * sToken and ssSent are captured at preload and reported by getSSInfo. ssSent stays 0
         * until preload runs.
         */
        private String sToken;
        private long ssValue;
        private long ssSent = 0;

        public TecentRewardAD2(int daType, String codeId, long ssValue) {
            super(daType, codeId);
            this.ssValue = ssValue;
            rewardVideoAD = new ExpressRewardVideoAD(mActivity, codeId, new ExpressRewardVideoAdListener() {
                @Override
                public void onAdLoaded() {
                    log("onAdLoaded:" + codeId);
                }

                @Override
                public void onVideoCached() {
                    log("onVideoCached:" + codeId);
                    // Readiness waits for the video to be cached, not for onAdLoaded.
                    _preloadSucc();
                }

                @Override
                public void onShow() {
                    log("onShow:" + codeId);
                    _onShow();
                }

                @Override
                public void onExpose() {
                    log("onExpose:" + codeId);
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    log("onReward:" + codeId);
                    // Either onReward or onVideoComplete marks completion.
                    bComplete = true;
                    rReward = 2;
                }

                @Override
                public void onClick() {
                    log("onClick:" + codeId);
                    _onClick();
                }

                @Override
                public void onVideoComplete() {
                    log("onVideoComplete:" + codeId);
                    bComplete = true;
                }

                @Override
                public void onClose() {
                    // Completion decides the status. After onReward the caller gets STATUS_OK with
                    // "[2]". After only onVideoComplete it gets STATUS_OK with "[1]". With neither
                    // it gets STATUS_EXCEPTION with "[1]unknown". App info is read at close time.
                    log("onADClose:" + codeId + "bComplete:" + bComplete);
                    if (playCB != null) {
                        if (bComplete)
                            playCB.onClose(DAJSDelegate.STATUS_OK, "[" + rReward + "]", getAppInfo());
                        else
                            playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "[" + rReward + "]" + "unknown", getAppInfo());
                        playCB = null;
                    }
                }

                @Override
                public void onError(AdError adError) {
                    log("onError:" + codeId + "code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
                    // An error goes to whichever caller is attached, the play caller first, and a
                    // play error carries no app info. Neither _preLoadFail nor hideAdView runs
                    // here.
                    if (playCB != null) {
                        playCB.onClose(DAJSDelegate.STATUS_ERR, "[" + rReward + "]" + adError.getErrorMsg(), null);
                        playCB = null;
                    } else if (preloadCB != null) {
                        preloadCB.onLoadFail(adError.getErrorMsg());
                        preloadCB = null;
                    }
                }
            });
        }

        @Override
        Object getAdObj() {
            return rewardVideoAD;
        }

        /**
         * Reads the ad's raw JSON out of the SDK object by reflection, along a field path chosen
         * by the integration SDK version, and condenses it into the keys l, a, b, c and f. Any
         * other version, a missing link in the path or any failure gives null.
         */
        @Override
        JSONObject getAppInfo() {
            Object adData = getAdObj();
            if (adData != null) {
                // The version must split into exactly three dot-separated parts, packed as
                // major*100000000 + minor*10000 + patch. For example, "1.2.3" becomes 100000000 +
                // 20000 + 3 = 100020003. This parsing sits outside the try, so a non-numeric part
                // throws out of the method.
                String[] verParts = SDKStatus.getIntegrationSDKVersion().split("\\.");
                if (verParts.length == 3) {
                    int ver_code = Integer.parseInt(verParts[0]) * 100000000 + Integer.parseInt(verParts[1]) * 10000 + Integer.parseInt(verParts[2]);
                    try {
                        JSONObject js = null;
                        // SDK internals differ per version, so field paths are read by name
                        if (ver_code == 403331203 || ver_code == 403501220) {
                            // Each step stops at the first null, which leaves js null and makes
                            // the result null.
                            Object itemData = ReflectUtils.getObjecField(adData, "a");
                            Object inner = null;
                            if (itemData != null) {
                                inner = ReflectUtils.getObjecField(itemData, "m");
                            }
                            if (inner != null) {
                                inner = ReflectUtils.getObjecField(inner, "g");
                            }
                            if (inner != null) {
                                js = (JSONObject) ReflectUtils.getObjecField(inner, "E");
                            }
                        } else if (ver_code == 403711241) {
                            Object itemData = ReflectUtils.getObjecField(adData, "a");
                            Object inner = null;
                            if (itemData != null) {
                                inner = ReflectUtils.getObjecField(itemData, "t");
                            }
                            if (inner != null) {
                                inner = ReflectUtils.getObjecField(inner, "f");
                            }
                            if (inner != null) {
                                js = (JSONObject) ReflectUtils.getObjecField(inner, "H");
                            }
                        }
                        if (js != null) {
                            JSONObject j = new JSONObject();
                            // A missing "productid" defaults to "0", so "l" is 0 for both a
                            // missing and an empty id. A non-numeric id makes parseLong throw,
                            // which the catch turns into null.
                            String productId = js.optString("productid", "0");
                            String name = js.optString("corporation_name", "");
                            String appName = js.optString("txt", "");
                            int showType = js.optInt("inner_adshowtype", 0);
                            String appUrl = null;
                            long pkgSize = 0;
                            String packName = null;
                            // Without "ext", appUrl and packName stay null, so "a" and "c" are
                            // omitted and "f" is 0. With "ext", each field falls back once:
                            // appname to txt, pkg_name to packagename, and pkgurl to
                            // customized_invoke_url.
                            JSONObject ext = js.optJSONObject("ext");
                            if (ext != null) {
                                appName = ext.optString("appname", "");
                                if (TextUtils.isEmpty(appName))
                                    appName = js.optString("txt", "");
                                packName = ext.optString("pkg_name", "");
                                if (TextUtils.isEmpty(packName))
                                    packName = ext.optString("packagename", "");
                                appUrl = ext.optString("pkgurl", "");
                                if (TextUtils.isEmpty(appUrl)) {
                                    appUrl = js.optString("customized_invoke_url", "");
                                }
                                pkgSize = ext.optLong("pkgsize", 0);
                            }
                            if (TextUtils.isEmpty(productId)) {
                                j.put("l", 0);
                            } else {
                                j.put("l", Long.parseLong(productId));
                            }
                            if (appUrl != null) {
                                j.put("a", appUrl);
                            }
                            // For example, inner_adshowtype 3, corporation_name "Foo" and appname
                            // "Bar" give "t[3]Foo-Bar".
                            name = "t[" + showType + "]" + name + "-" + appName;
                            j.put("b", name);
                            if (!TextUtils.isEmpty(packName))
                                j.put("c", packName);
                            j.put("f", pkgSize);
                            return j;
                        }
                        return null;
                    } catch (Throwable t) {
                        // Any failure, including a reflected value that is not a JSONObject,
                        // yields null instead of an exception.
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        JSONObject getSSInfo() {
            // Once preload has stored a non-zero value, returns {"S": ssSent, "t": sToken}; for
            // example, ssValue 5 gives {"S":5,"t":token}. A zero ssValue, or no preload yet, gives
            // null. A null token leaves "t" out, because org.json's put removes a key for a null
            // value.
            if (ssSent != 0) {
                JSONObject j = new JSONObject();
                try {
                    j.put("S", ssSent);
                    j.put("t", sToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return j;
            } else
                return null;
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);

            // The custom data {"t":token,"ct":codeId,"S":ssSent}, with the device UUID as user id,
            // is attached before loadAD. A null token is left out of the JSON for the same
            // org.json reason.
            JSONObject cusJson = new JSONObject();
            try {
                sToken = XFramework.getJSData("prop.da.uToken", null);
                ssSent = ssValue;
                cusJson.put("t", sToken);
                cusJson.put("ct", codeId);
                cusJson.put("S", ssSent);
            } catch (JSONException e) {
            }

            ServerSideVerificationOptions options =
                    new ServerSideVerificationOptions.Builder()
                            .setCustomData(cusJson.toString())
                            .setUserId(XFramework.getDeviceUUID())
                            .build();
            rewardVideoAD.setServerSideVerificationOptions(options);
            rewardVideoAD.loadAD();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                rewardVideoAD.showAD(mActivity);
            }
        }
    }


    /**
     * Same flow as TecentRewardAD2 on the RewardVideoAD API, chosen when "v" is 3. The SDK object
     * is likewise built in the constructor, and its callbacks are named onADLoad, onADShow and
     * onADClose.
     */
    private class TecentRewardAD3 extends TencentBaseAD {
        private RewardVideoAD rewardVideoAD;
        private int rReward = 1;
        private String sToken;
        private long ssValue;
        private long ssSent = 0;

        public TecentRewardAD3(int daType, String codeId, long ssValue) {
            super(daType, codeId);
            this.ssValue = ssValue;
            rewardVideoAD = new RewardVideoAD(mActivity, codeId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    log("onADLoad:" + codeId);
                }

                @Override
                public void onVideoCached() {
                    log("onVideoCached:" + codeId);
                    // As in the version-2 class, readiness waits for the cached video.
                    _preloadSucc();
                }

                @Override
                public void onADShow() {
                    log("onADShow:" + codeId);
                    _onShow();
                }

                @Override
                public void onADExpose() {
                    log("onADExpose:" + codeId);
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    log("onReward:" + codeId);
                    bComplete = true;
                    rReward = 2;
                }

                @Override
                public void onADClick() {
                    log("onADClick:" + codeId);
                    _onClick();
                }

                @Override
                public void onVideoComplete() {
                    log("onVideoComplete:" + codeId);
                    bComplete = true;
                }

                @Override
                public void onADClose() {
                    // Same status rule as the version-2 class: "[2]" after onReward, "[1]" after
                    // completion only, and "[1]unknown" with STATUS_EXCEPTION otherwise.
                    log("onADClose:" + codeId + "bComplete:" + bComplete);
                    if (playCB != null) {
                        if (bComplete)
                            playCB.onClose(DAJSDelegate.STATUS_OK, "[" + rReward + "]", getAppInfo());
                        else
                            playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "[" + rReward + "]" + "unknown", getAppInfo());
                        playCB = null;
                    }
                }

                @Override
                public void onError(AdError error) {
                    log("onError:" + codeId + "code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
                    // Goes to the play caller first, else to the preload caller; each is cleared
                    // after use, so it is told only once.
                    if (playCB != null) {
                        playCB.onClose(DAJSDelegate.STATUS_ERR, "[" + rReward + "]" + error.getErrorMsg(), null);
                        playCB = null;
                    } else if (preloadCB != null) {
                        preloadCB.onLoadFail(error.getErrorMsg());
                        preloadCB = null;
                    }
                }
            });
        }

        @Override
        Object getAdObj() {
            return rewardVideoAD;
        }

        @Override
        JSONObject getAppInfo() {
            Object adData = getAdObj();
            if (adData != null) {
                // Uses the same version packing and the same key mapping as the version-2 class.
                // Only one version code has a reflection path here, and its path differs.
                String[] verParts = SDKStatus.getIntegrationSDKVersion().split("\\.");
                if (verParts.length == 3) {
                    int ver_code = Integer.parseInt(verParts[0]) * 100000000 + Integer.parseInt(verParts[1]) * 10000 + Integer.parseInt(verParts[2]);
                    try {
                        JSONObject js = null;
                        if (ver_code == 403711241) {
                            Object itemData = ReflectUtils.getObjecField(adData, "c");
                            Object inner = null;
                            if (itemData != null) {
                                inner = ReflectUtils.getObjecField(itemData, "a");
                            }
                            if (inner != null) {
                                inner = ReflectUtils.getObjecField(inner, "j");
                            }
                            if (inner != null) {
                                js = (JSONObject) ReflectUtils.getObjecField(inner, "H");
                            }
                        }
                        if (js != null) {
                            JSONObject j = new JSONObject();
                            String productId = js.optString("productid", "0");
                            String name = js.optString("corporation_name", "");
                            String appName = js.optString("txt", "");
                            int showType = js.optInt("inner_adshowtype", 0);
                            String appUrl = null;
                            long pkgSize = 0;
                            String packName = null;
                            JSONObject ext = js.optJSONObject("ext");
                            if (ext != null) {
                                appName = ext.optString("appname", "");
                                if (TextUtils.isEmpty(appName))
                                    appName = js.optString("txt", "");
                                packName = ext.optString("pkg_name", "");
                                if (TextUtils.isEmpty(packName))
                                    packName = ext.optString("packagename", "");
                                appUrl = ext.optString("pkgurl", "");
                                if (TextUtils.isEmpty(appUrl)) {
                                    appUrl = js.optString("customized_invoke_url", "");
                                }
                                pkgSize = ext.optLong("pkgsize", 0);
                            }
                            if (TextUtils.isEmpty(productId)) {
                                j.put("l", 0);
                            } else {
                                j.put("l", Long.parseLong(productId));
                            }
                            if (appUrl != null) {
                                j.put("a", appUrl);
                            }
                            name = "t[" + showType + "]" + name + "-" + appName;
                            j.put("b", name);
                            if (!TextUtils.isEmpty(packName))
                                j.put("c", packName);
                            j.put("f", pkgSize);
                            return j;
                        }
                        return null;
                    } catch (Throwable t) {
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        JSONObject getSSInfo() {
            if (ssSent != 0) {
                JSONObject j = new JSONObject();
                try {
                    j.put("S", ssSent);
                    j.put("t", sToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return j;
            } else
                return null;
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);
            JSONObject cusJson = new JSONObject();
            try {
                sToken = XFramework.getJSData("prop.da.uToken", null);
                // ssValue is copied into ssSent only here, so getSSInfo reports it only after a
                // preload.
                ssSent = ssValue;
                cusJson.put("t", sToken);
                cusJson.put("ct", codeId);
                cusJson.put("S", ssSent);
            } catch (JSONException e) {
            }

            ServerSideVerificationOptions options =
                    new ServerSideVerificationOptions.Builder()
                            .setCustomData(cusJson.toString())
                            .setUserId(XFramework.getDeviceUUID())
                            .build();
            rewardVideoAD.setServerSideVerificationOptions(options);
            rewardVideoAD.loadAD();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                rewardVideoAD.showAD(mActivity);
            }
        }
    }

}
