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

    private Map<String, TencentBaseAD> mMapLoadedComm = new HashMap<>();
    private TencentSplashAD mShowingSplash;
    private TencentBannerAD mShowingBanner;
    private TencentBaseExpress mShowingExpress;

    private static void log(String s) {
        LogHelper.log("tencent " + s);
    }

    @Override
    public void init(Context context, int preloadTimeoutS, int preloadExpireS, String appidT, String skey) {
        super.init(context, preloadTimeoutS, preloadExpireS, appidT, skey);
        if (!inited) {
            if (TextUtils.isEmpty(appidT)) appidT = Utils.getString(context, "tencentAppId");
            log("initSDK " + appidT + " ldTO:" + preloadTimeoutS + " expTO:" + preloadExpireS + " --"
                    + SDKStatus.getIntegrationSDKVersion());
            GDTADManager.getInstance().initWith(context, appidT);
            inited = true;
        }
    }

    private class TencentBaseAD extends DABaseData {
        TencentBaseAD(int daType, String codeId) {
            super(daType);
            this.codeId = codeId;
        }
    }

    private abstract class TencentBaseExpress extends TencentBaseAD {
        TencentBaseExpress(int daType, String codeId) {
            super(daType, codeId);
        }

        protected int dpW;
        protected int dpH;
        protected int posX;
        protected int posY;

        abstract void tryDestory();
    }

    // types: 2 banner, 3 interaction, 4 splash, 5/8 reward, 10 express
    private TencentBaseAD createTencentAD(int estType, final String codeId, String ext, long ssValue) {
        JSONObject j;
        if (estType == 2) {
            try {
                j = new JSONObject(ext);
                int imageWidth = j.getInt("iw");
                int imageHeight = j.getInt("ih");
                int interval = j.getInt("it");
                return new TencentBannerAD(imageWidth, imageHeight, interval, codeId);
            } catch (JSONException e) {
                return null;
            }
        } else if (estType == 10) {
            try {
                j = new JSONObject(ext);
                int dpW = j.getInt("w");
                int dpH = j.getInt("h");
                int v = j.optInt("v", 2);//3:v3, otherwise v2
                if (v == 3) {
                    return new TencentExrpessAD3(dpW, dpH, codeId);
                } else {
                    return new TencentExrpessAD2(dpW, dpH, codeId);
                }
            } catch (JSONException e) {
                return null;
            }
        } else if (estType == 5 || estType == 8) {
            if (StringUtil.isEmpty(ext)) {
                j = null;
            } else {
                try {
                    j = new JSONObject(ext);
                } catch (JSONException e) {
                    return null;
                }
            }
            int v = j == null ? 2 : j.optInt("v", 2);//2 or 3
            if (v == 3) {
                return new TecentRewardAD3(estType, codeId, ssValue);
            } else {
                return new TecentRewardAD2(estType, codeId, ssValue);
            }
        } else if (estType == 3) {
            if (StringUtil.isEmpty(ext)) {
                j = null;
            } else {
                try {
                    j = new JSONObject(ext);
                } catch (JSONException e) {
                    return null;
                }
            }
            int v = j == null ? 2 : j.optInt("v", 2);//2 or 3
            if (v == 3) {
                return new TencentInteractionExrpess3(codeId);
            } else {
                return new TencentInteractionExrpess2(codeId);
            }
        } else if (estType == 4) {
            return new TencentSplashAD(codeId);
        }
        return null;
    }

    @Override
    public void preload(final int estType, final String codeId, final IDaCallback preloadCB, String ext, long ssValue) {
        Iterator iter = mMapLoadedComm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TencentBaseAD bb = (TencentBaseAD) entry.getValue();
            if (bb != null && !bb.bLoading && !bb.bReady) {
                iter.remove();
                log("remove preload:" + codeId + " type:" + bb.daType);
            }
        }

        TencentBaseAD va = mMapLoadedComm.get(codeId);
        if (va != null) {
            if (va.bReady) {
                preloadCB.onLoadSuccess(va.getAppInfo(), va.getSSInfo());
                return;
            } else if (va.bLoading) {
                va.preloadCB = preloadCB;
                return;
            }
        }
        TencentBaseAD b = createTencentAD(estType, codeId, ext, ssValue);
        if (b == null) {
            preloadCB.onLoadFail("not support");
        } else {
            b.preloadCB = preloadCB;
            b.preload(preloadTimeoutSeC);
            mMapLoadedComm.put(codeId, b);
        }
    }

    @Override
    public void dropPreload(int estType, String codeId) {
        TencentBaseAD va = mMapLoadedComm.remove(codeId);
        if (va != null) {
            log("dropPreload succ :" + codeId);
            va.preloadCB = null;
            va.playCB = null;
            if (va instanceof TencentBaseExpress) ((TencentBaseExpress) va).tryDestory();
        } else {
            log("!! dropPreload fail :" + codeId);
        }
    }

    @Override
    public void play(int estType, final String codeId, IDaCallback playCB, String info, long pid, long ssValue, boolean bDontCacheCurSS) {
        TencentBaseAD b = mMapLoadedComm.remove(codeId);

        if (b == null) {
            b = createTencentAD(estType, codeId, info, ssValue);
            if (b == null) {
                playCB.onClose(8, "not support", null);
                return;
            }
        }

        if (estType == 4) {
            mShowingSplash = (TencentSplashAD) b;
        } else if (estType == 2) {
            mShowingBanner = (TencentBannerAD) b;
        } else if (estType == 10) {
            mShowingExpress = (TencentBaseExpress) b;
            try {
                JSONObject j = new JSONObject(info);
                int x = j.getInt("x");
                int y = j.getInt("y");
                mShowingExpress.posX = DAConfig.dpToPx(x);
                mShowingExpress.posY = DAConfig.dpToPx(y);
            } catch (JSONException ignored) {
            }
        }

        b.pid = pid;
        b.preloadCB = null;
        b.playCB = playCB;

        if (b.bReady) {
            b.play();
        } else {
            if (!b.bLoading)
                b.preload(preloadTimeoutSeC);
        }
    }

    @Override
    public boolean isPreloaded(int estType, String codeId) {

        TencentBaseAD va = mMapLoadedComm.get(codeId);
        if (va != null) {
            if (va.isExpired(preloadExpireSec)) {
                if (va.preloadCB != null) {
                    va.preloadCB.onLoadFail("expire");
                    va.preloadCB = null;
                }
                mMapLoadedComm.remove(codeId);
                if (va instanceof TencentBaseExpress) ((TencentBaseExpress) va).tryDestory();
                log("[false] isPreloaded :" + codeId + " Expired, remove");
                return false;
            }
        } else {
            return false;
        }
        log("[true] isPreloaded :" + codeId);
        return va.bReady;
    }

    @Override
    public void onRestart() {
        Iterator iter = mMapLoadedComm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TencentBaseAD v = (TencentBaseAD) entry.getValue();
            if (v.preloadCB != null) {
                log("onRestart !preloadCB:" + v.codeId);
                v.preloadCB = null;
            }
            if (v.playCB != null) {
                log("onRestart !playCB:" + v.codeId);
                v.playCB = null;
            }
        }

        _closeDaAll(2, "restart");
    }

    private void _closeDaAll(int closeCode, String closeMsg) {
        hideAdView(2, closeCode, closeMsg);
        hideAdView(10, closeCode, closeMsg);
        hideAdView(4, closeCode, closeMsg);
    }

    @Override
    public void closePlay() {
        _closeDaAll(2, "close");
    }

    @Override
    public void closePlay2(int estType, String codeId) {
        hideAdView(estType, 2, "close");
    }

    @Override
    public void closeDraw() {
    }

    @Override
    void showAdView(int estType, View view) {
        super.showAdView(estType, view);
    }

    @Override
    void hideAdView(int estType, int closeCode, String closeMsg) {
        super.hideAdView(estType, closeCode, closeMsg);
        if (estType == 4) {
            if (mShowingSplash != null) {
                if (mShowingSplash.playCB != null) {
                    mShowingSplash.playCB.onClose(closeCode, closeMsg, mShowingSplash.getAppInfo());
                    mShowingSplash.playCB = null;
                }
                mShowingSplash.mSplashAD = null;
                mShowingSplash = null;
            }
        } else if (estType == 2) {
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
        } else if (estType == 10) {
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

    private class TencentBannerAD extends TencentBaseAD {
        int pW = DAConfig.screenWidth;
        int pH;
        int intervalTime;
        UnifiedBannerView mBannerAD;

        TencentBannerAD(int imageWidth, int imageHeight, int interval, String codeId) {
            super(2, codeId);
            pH = DAConfig.screenWidth * imageHeight / imageWidth;
            intervalTime = interval;
        }

        @Override
        void preload(int timeoutSeC) {
            super.preload(timeoutSeC);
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
                    _onShow();
                }

                @Override
                public void onADClosed() {
                    log("onADClosed:" + codeId);
                    hideAdView(2, 2, "close2");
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
                    hideAdView(2, 2, "close3");
                }
            });

            mBannerAD.setLayoutParams(new FrameLayout.LayoutParams(pW, pH));
            mBannerAD.setRefresh(intervalTime);
            mBannerAD.loadAD();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                initAdContainer(2, lp);
                showAdView(2, mBannerAD);
            }
        }
    }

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
                    if (playCB != null) {
                        playCB.onClose(2, "", getAppInfo());
                        playCB = null;
                    }
                    hideAdView(4, 2, "skip");
                }

                @Override
                public void onNoAD(AdError adError) {
                    log("onNoAD::" + codeId + " code = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    _preLoadFail(adError.getErrorMsg());
                }

                @Override
                public void onADPresent() {
                    log("onADPresent:" + codeId);
                    _onShow();
                }

                @Override
                public void onADClicked() {
                    log("onADClicked:" + codeId);
                    _onClick();
                }

                @Override
                public void onADTick(long l) {
                    log("onADTick:" + codeId + " " + l);
                }

                @Override
                public void onADExposure() {
                    log("onADExposure:" + codeId);
                }

                @Override
                public void onADLoaded(long l) {
                    log("onADLoaded:" + codeId + " " + l);
                    _preloadSucc();
                }
            });

            mSplashAD.fetchFullScreenAdOnly();
        }

        @Override
        void play() {
            preloadCB = null;
            if (playCB != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                initAdContainer(4, lp);
                mSplashAD.showFullScreenAd(mSplashContainer);
            }
        }
    }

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
                    bComplete = true;
                    log("onVideoComplete:" + codeId);
                }

                @Override
                public void onClose() {
                    log("onClose:" + codeId);
                    if (playCB != null) {
                        playCB.onClose(2, "", getAppInfo());
                        playCB = null;
                    }
                }

                @Override
                public void onError(AdError adError) {
                    _preLoadFail(adError.getErrorMsg());
                    log("onError:" + codeId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                }
            });

            mExpressInterstitialAD.setVideoOption(new VideoOption2.Builder()
                    .setAutoPlayMuted(true)
                    .setDetailPageMuted(true)
                    .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS)
                    .build());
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
                        playCB.onClose(2, "", getAppInfo());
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
            mNativeExpressAD = new NativeExpressAD2(mActivity, codeId, new NativeExpressAD2.AdLoadListener() {
                @Override
                public void onNoAD(AdError adError) {
                    log("onNoAD:" + codeId + " " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
                    _preLoadFail(adError.getErrorMsg());
                }

                @Override
                public void onLoadSuccess(List<NativeExpressADData2> list) {
                    log("onLoadSuccess:" + codeId + " " + list.size());
                    if (list.size() == 0) {
                        _preLoadFail("null");
                    } else {
                        mNativeExpressData = list.get(0);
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
                                hideAdView(10, 2, "close2");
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
                if (mNativeExpressData != null && mNativeExpressData.getAdView() != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = posX;
                    lp.topMargin = posY;
                    initAdContainer(10, lp);
                    showAdView(10, mNativeExpressData.getAdView());
                } else {
                    hideAdView(10, 8, "play_err");
                }
            }
        }

        @Override
        void tryDestory() {
            if (mNativeExpressData != null) {
                mNativeExpressData.destroy();
                mNativeExpressData = null;
            }
        }
    }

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
                    hideAdView(10, 2, "close2");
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
                if (mNativeExpressView != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = posX;
                    lp.topMargin = posY;
                    initAdContainer(10, lp);
                    showAdView(10, mNativeExpressView);
                } else {
                    hideAdView(10, 8, "play_err");
                }
            }
        }

        @Override
        void tryDestory() {
            if (mNativeExpressView != null) {
                mNativeExpressView.destroy();
                mNativeExpressView = null;
            }
        }
    }

    private class TecentRewardAD2 extends TencentBaseAD {
        private ExpressRewardVideoAD rewardVideoAD;
        private int rReward = 1;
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
                    log("onADClose:" + codeId + "bComplete:" + bComplete);
                    if (playCB != null) {
                        if (bComplete)
                            playCB.onClose(2, "[" + rReward + "]", getAppInfo());
                        else
                            playCB.onClose(8, "[" + rReward + "]" + "unknown", getAppInfo());
                        playCB = null;
                    }
                }

                @Override
                public void onError(AdError adError) {
                    log("onError:" + codeId + "code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
                    if (playCB != null) {
                        playCB.onClose(7, "[" + rReward + "]" + adError.getErrorMsg(), null);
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

        @Override
        JSONObject getAppInfo() {
            Object adData = getAdObj();
            if (adData != null) {
                String[] v = SDKStatus.getIntegrationSDKVersion().split("\\.");
                if (v.length == 3) {
                    int ver_code = Integer.parseInt(v[0]) * 100000000 + Integer.parseInt(v[1]) * 10000 + Integer.parseInt(v[2]);
                    try {
                        JSONObject js = null;
                        // SDK internals differ per version, so field paths are read by name
                        if (ver_code == 403331203 || ver_code == 403501220) {
                            Object itemData = ReflectUtils.getObjecField(adData, "a");
                            Object sDp3 = null;
                            if (itemData != null) {
                                sDp3 = ReflectUtils.getObjecField(itemData, "m");
                            }
                            if (sDp3 != null) {
                                sDp3 = ReflectUtils.getObjecField(sDp3, "g");
                            }
                            if (sDp3 != null) {
                                js = (JSONObject) ReflectUtils.getObjecField(sDp3, "E");
                            }
                        } else if (ver_code == 403711241) {
                            Object itemData = ReflectUtils.getObjecField(adData, "a");
                            Object sDp3 = null;
                            if (itemData != null) {
                                sDp3 = ReflectUtils.getObjecField(itemData, "t");
                            }
                            if (sDp3 != null) {
                                sDp3 = ReflectUtils.getObjecField(sDp3, "f");
                            }
                            if (sDp3 != null) {
                                js = (JSONObject) ReflectUtils.getObjecField(sDp3, "H");
                            }
                        }
                        if (js != null) {
                            JSONObject j = new JSONObject();
                            String pid = js.optString("productid", "0");
                            String b = js.optString("corporation_name", "");
                            String c = js.optString("txt", "");
                            int tType = js.optInt("inner_adshowtype", 0);
                            String a = null;
                            long sL = 0;
                            String packName = null;
                            JSONObject ext = js.optJSONObject("ext");
                            if (ext != null) {
                                c = ext.optString("appname", "");
                                if (TextUtils.isEmpty(c))
                                    c = js.optString("txt", "");
                                packName = ext.optString("pkg_name", "");
                                if (TextUtils.isEmpty(packName))
                                    packName = ext.optString("packagename", "");
                                a = ext.optString("pkgurl", "");
                                if (TextUtils.isEmpty(a)) {
                                    a = js.optString("customized_invoke_url", "");
                                }
                                sL = ext.optLong("pkgsize", 0);
                            }
                            if (TextUtils.isEmpty(pid)) {
                                j.put("l", 0);
                            } else {
                                j.put("l", Long.parseLong(pid));
                            }
                            if (a != null) {
                                j.put("a", a);
                            }
                            b = "t[" + tType + "]" + b + "-" + c;
                            j.put("b", b);
                            if (!TextUtils.isEmpty(packName))
                                j.put("c", packName);
                            j.put("f", sL);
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
                long c;
                sToken = XFramework.getJSData("prop.da.uToken", null);
                c = ssValue;
                ssSent = c;
                cusJson.put("t", sToken);
                cusJson.put("ct", codeId);
                cusJson.put("S", c);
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
                    log("onADClose:" + codeId + "bComplete:" + bComplete);
                    if (playCB != null) {
                        if (bComplete)
                            playCB.onClose(2, "[" + rReward + "]", getAppInfo());
                        else
                            playCB.onClose(8, "[" + rReward + "]" + "unknown", getAppInfo());
                        playCB = null;
                    }
                }

                @Override
                public void onError(AdError error) {
                    log("onError:" + codeId + "code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
                    if (playCB != null) {
                        playCB.onClose(7, "[" + rReward + "]" + error.getErrorMsg(), null);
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
                String[] v = SDKStatus.getIntegrationSDKVersion().split("\\.");
                if (v.length == 3) {
                    int ver_code = Integer.parseInt(v[0]) * 100000000 + Integer.parseInt(v[1]) * 10000 + Integer.parseInt(v[2]);
                    try {
                        JSONObject js = null;
                        if (ver_code == 403711241) {
                            Object itemData = ReflectUtils.getObjecField(adData, "c");
                            Object sDp3 = null;
                            if (itemData != null) {
                                sDp3 = ReflectUtils.getObjecField(itemData, "a");
                            }
                            if (sDp3 != null) {
                                sDp3 = ReflectUtils.getObjecField(sDp3, "j");
                            }
                            if (sDp3 != null) {
                                js = (JSONObject) ReflectUtils.getObjecField(sDp3, "H");
                            }
                        }
                        if (js != null) {
                            JSONObject j = new JSONObject();
                            String pid = js.optString("productid", "0");
                            String b = js.optString("corporation_name", "");
                            String c = js.optString("txt", "");
                            int tType = js.optInt("inner_adshowtype", 0);
                            String a = null;
                            long sL = 0;
                            String packName = null;
                            JSONObject ext = js.optJSONObject("ext");
                            if (ext != null) {
                                c = ext.optString("appname", "");
                                if (TextUtils.isEmpty(c))
                                    c = js.optString("txt", "");
                                packName = ext.optString("pkg_name", "");
                                if (TextUtils.isEmpty(packName))
                                    packName = ext.optString("packagename", "");
                                a = ext.optString("pkgurl", "");
                                if (TextUtils.isEmpty(a)) {
                                    a = js.optString("customized_invoke_url", "");
                                }
                                sL = ext.optLong("pkgsize", 0);
                            }
                            if (TextUtils.isEmpty(pid)) {
                                j.put("l", 0);
                            } else {
                                j.put("l", Long.parseLong(pid));
                            }
                            if (a != null) {
                                j.put("a", a);
                            }
                            b = "t[" + tType + "]" + b + "-" + c;
                            j.put("b", b);
                            if (!TextUtils.isEmpty(packName))
                                j.put("c", packName);
                            j.put("f", sL);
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
                long c;
                sToken = XFramework.getJSData("prop.da.uToken", null);
                c = ssValue;
                ssSent = c;
                cusJson.put("t", sToken);
                cusJson.put("ct", codeId);
                cusJson.put("S", c);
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
