/*
 * Serves rewarded and interstitial video ads behind the IDADelegate contract, keeping at most one
 * ad entry per codeId in mMapLoadedVideo. preload and play each read a placeid from a JSON params
 * string. _preloadVideo or _playVideo then reuse a cached entry or build one by type: 5 and 8 give
 * rewarded entries, 6 and 9 interstitial ones. Each entry holds a preloadCB and a playCB. The SDK
 * listener inside the entry answers whichever is set, preferring playCB, and clears it on load
 * failure, close or show failure. play takes the entry out of the map, so a preloaded ad is shown
 * at most once.
 */
package com.sf.flat.da;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.sj.DAJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MintegralDelegate extends DABaseDelegate {
    private static void log(String msg) {
        LogHelper.log("mtg "+msg);
    }

    /**
     * Keyed by codeId. An entry stays from preload until play, dropPreload, an expiry check in
     * isPreloaded or a newer preload replaces it.
     */
    private Map<String, MTGVideoData> mMapLoadedVideo = new HashMap<>();

    /**
     * Blank aid or akey fall back to the minAppId and minAppKey string resources. super.init runs
     * on every call, while the inited flag keeps the SDK from being set up twice.
     */
    @Override
    public void init(Context ctx,int preloadTimeout,int preloadExpireTimeout,String aid,String akey) {
        super.init(ctx,preloadTimeout,preloadExpireTimeout,aid,akey);
        if(!inited) {
            String appid = aid;
            if(TextUtils.isEmpty(appid)) {
                appid = Utils.getString(ctx, "minAppId");
            }
            String appkey = akey;
            if(TextUtils.isEmpty(appkey)) {
                appkey = Utils.getString(ctx, "minAppKey");
            }
            //初始化Mintegral SDK
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            Map<String,String> map = sdk.getMTGConfigurationMap(appid,appkey);
            sdk.init(map, ctx);
            log("initSDK " + appid+":"+appkey + " ldTO:"+preloadTimeout + " expTO:"+preloadExpireTimeout + " --MAL_10.5.12");
            inited = true;
        }
    }

    /**
     * Does one of three things for a codeId: answers at once if the cached ad is ready, points a
     * still-loading unexpired load at the new callback, or builds a fresh entry and starts loading
     * it. The do-while(false) lets break skip creation.
     */
    private void _preloadVideo(int type,String codeId,String placeId,final IDaCallback preloadCB) {
        //相同广告位下应该是串行加载，这里如果检查到上一次的还没加载完成，只更新下回调，这样也防止重复加载不同的广告。
        do {
            MTGVideoData mvData = mMapLoadedVideo.get(codeId);
            if(mvData!=null) {
                // A ready ad is answered with null meta, unlike the listener path, and the entry
                // stays cached for play.
                if(mvData.isReady()) {//已经就绪，执行回调即可
                    preloadCB.onLoadSuccess(null,null);
                    mvData.preloadCB = null;
                    break;
                }
                // An unexpired entry that is neither ready nor loading falls through and is
                // replaced. So is an expired one, whose old callback is dropped without an answer.
                if(!mvData.isExpired(preloadExpireSec)) {//未过期
                    if(mvData.bLoading) {//还在加载中
                        mvData.preloadCB = preloadCB;
                        log(mvData.hashCode() + "hit reload, skip");
                        break;
                    }
                } else {
                    mvData.preloadCB = null;
                    log(mvData.hashCode() + " isExpired");
                }
            }
            // Unsupported types leave mvData null, so nothing is cached; preload filters those
            // types out before calling here.
            mvData = null;
            switch (type) {
                case 5:
                    mvData = new MTGRewardData(mActivity,placeId,codeId,type);
                    break;
                case 6:
                    mvData = new MTGFullData(mActivity,placeId,codeId,type);
                    break;
                case 8:
                    mvData = new MTGRewardData(mActivity,placeId,codeId,type);
                    break;
                case 9:
                    mvData = new MTGFullData(mActivity,placeId,codeId,type);
                    break;
                default:
                    break;
            }
            if(mvData!=null) {
                mvData.codeId = codeId;
                mvData.placementId = placeId;
                mvData.preloadCB = preloadCB;
                // Loading starts before the map insert, and the new entry replaces any older one
                // under the same codeId.
                mvData.preload(preloadTimeoutSeC);
                mMapLoadedVideo.put(codeId,mvData);
            }
        } while (false);
    }

    /**
     * Params that are not JSON or lack placeid fail the callback before any SDK work; other types
     * fail with "not support".
     */
    @Override
    public void preload(int type,String codeId, IDaCallback callback,String params,long ssValue) {
        log("preload:"+codeId);

        String placeId;
        try {
            JSONObject jsObj = new JSONObject(params);
            placeId = jsObj.getString("placeid");
        } catch (JSONException e) {
            callback.onLoadFail("参数异常");
            return;
        }

        switch (type) {
            case 5:
            case 6:
            case 8:
            case 9:
                _preloadVideo(type,codeId,placeId,callback);
                break;
            default:
                callback.onLoadFail("not support");
                return;
        }
    }

    /**
     * Removing the entry first means it cannot be played twice. With no cached entry, a fresh one
     * is built and loaded, and its listener shows it on load because playCB is set; unsupported
     * types do nothing.
     */
    private void _playVideo(int adType,String placeId,String codeId,final IDaCallback playCB,long playId) {
        MTGVideoData mvData = mMapLoadedVideo.remove(codeId);
        do {
            if(mvData==null) {
                switch (adType) {
                    case 5:
                        mvData = new MTGRewardData(mActivity,placeId,codeId,adType);
                        break;
                    case 6:
                        mvData = new MTGFullData(mActivity,placeId,codeId,adType);
                        break;
                    case 8:
                        mvData = new MTGRewardData(mActivity,placeId,codeId,adType);
                        break;
                    case 9:
                        mvData = new MTGFullData(mActivity,placeId,codeId,adType);
                        break;
                    default:
                        break;
                }
                if(mvData==null) {
                    break;
                }
            }

            mvData.playCB = playCB;
            // From here on the listener answers only the play callback.
            mvData.preloadCB = null;
            mvData.pid = playId;
            // Types 8 and 9 give true, 5 and 6 false.
            mvData.bLandscape = adType==9 || adType==8;
            if(mvData.isReady()) {
                mvData.play();
            } else {
                // A load in flight needs no action: when it finishes, the listener sees playCB and
                // shows the ad.
                if(mvData.bLoading) {//还在加载中
                    log(mvData.hashCode() + "hit reload, do nothing");
                } else {
                    mvData.preload(preloadTimeoutSeC);
                }
            }
        } while (false);
    }

    /**
     * Bad params close the play with STATUS_EXCEPTION rather than failing a load.
     */
    @Override
    public void play(int type, String codeId, IDaCallback callback,String params,long playId,long ssValue,boolean autoClose) {
        String placeId;
        try {
            JSONObject jsObj = new JSONObject(params);
            placeId = jsObj.getString("placeid");
        } catch (JSONException e) {
            callback.onClose(DAJSDelegate.STATUS_EXCEPTION,"参数异常",null);
            return;
        }

        switch (type) {
            case 5:
            case 6:
            case 8:
            case 9:
                _playVideo(type,placeId,codeId,callback,playId);
                break;
            default:
                callback.onLoadFail("not support");
                return;
        }
    }

    /**
     * The close hooks do nothing for this network.
     */
    @Override
    public void closeDraw() {

    }
    @Override
    public void closePlay() {

    }
    @Override
    public void closePlay2(int type, String codeId) {

    }

    /**
     * An expired entry is removed and its pending preload callback fails with "expire". Otherwise
     * the result is whether any entry exists, ready or still loading.
     */
    @Override
    public boolean isPreloaded(int type, String codeId) {
        switch (type) {
            case 5:
            case 6:
            case 8:
            case 9:
                MTGVideoData mvData = mMapLoadedVideo.get(codeId);
                if(mvData!=null && mvData.isExpired(preloadExpireSec)) {
                    if(mvData.preloadCB!=null) {
                        mvData.preloadCB.onLoadFail("expire");
                        mvData.preloadCB = null;
                    }
                    mMapLoadedVideo.remove(codeId);
                    log("[false] isPreloaded :"+codeId + " Expired, remove");
                    return false;
                }
                boolean bRet = mvData!=null ;
                log("[true] isPreloaded :"+codeId);
                return bRet;
            default:
                break;
        }
        return false;
    }

    /**
     * Base for the two entry kinds; isReady is false here and overridden by each.
     */
    static class MTGVideoData extends DABaseData {
        String placementId;
        MTGVideoData(int type,String code,String placement) {
            super(type);
            codeId = code;
            placementId = placement;
        }

        // 获取app信息
        @SuppressWarnings("rawtypes")
        JSONObject getAppInfo(Object adObj){
            // Reads ad details from the handler's fields by reflection. Returns them as JSON, or
            // null when the version, type or reflected data do not match; a null adObj gives an
            // empty object.
            JSONObject obj = new JSONObject();
            if(adObj==null)
                return obj;
            int verVal;
            try {
                // Worked value: "MAL_10.5.12" splits to "10.5.12", then 10*1000000 + 5*1000 + 12 =
                // 10005012, which passes the version check below.
                String ver = "MAL_10.5.12".split("\\_")[1];
                String[] arr = ver.split("\\.");
                if(arr.length!=3)
                    return null;
                verVal = Integer.parseInt(arr[0]) * 1000000 + Integer.parseInt(arr[1]) * 1000 + Integer.parseInt(arr[2]);
            } catch (Throwable e) {
                return null;
            }
            // Only rewarded types 5 and 8 go on; interstitial types get null.
            if (daType != 5 && daType != 8) {
                return null;
            }
            // With no controller field an empty object comes back. With one, the first element of
            // its P list supplies the click URL, the ad type with app name, and the package name
            // under keys a, b and c.
            Object iController = ReflectUtils.getObjecField(adObj,"controller");
            if(iController!=null && verVal == 10005012) {
                try {
                    ArrayList adList = (ArrayList) ReflectUtils.getObjecField(iController,"P");
                    Object ad = (adList!=null && adList.size()>0) ? adList.get(0) : null;
                    if(ad!=null) {
                        Object adType = ReflectUtils.getObjecField(ad,"adType");
                        Object appName = ReflectUtils.getObjecField(ad,"appName");
                        obj.put("l", 0);
                        obj.put("a", ReflectUtils.getObjecField(ad,"clickURL"));
                        obj.put("b","mtg["+adType+"]"+appName);
                        obj.put("c", ReflectUtils.getObjecField(ad,"packageName"));
                        obj.put("f", 0);
                        return obj;
                    }
                } catch (Throwable e) {
                }
                // Any reflection error or an empty list gives null.
                return null;
            }
            return obj;
        }

        boolean isReady() {
            return false;
        }
    }

    /**
     * Rewarded entry; metaObj carries the reflected app info from load until close.
     */
    private class MTGRewardData extends MTGVideoData {
        MTGRewardVideoHandler adObj;
        JSONObject metaObj;

        MTGRewardData(Context context, String placementId, String codeId, int adType) {
            super(adType,codeId,placementId);
            adObj = new MTGRewardVideoHandler(context, placementId, codeId);
            adObj.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess(String placeId, String unitId) {
                    log("onVideoLoadSuccess " + unitId);
                    DAManager.onLoadEvent("mtg_rewardLoad",loadTs);
                    // Ready is marked before choosing: a pending play is shown at once, otherwise
                    // the preload caller receives metaObj.
                    bReady = true;
                    bLoading = false;
                    metaObj = getAppInfo(adObj);
                    if(playCB!=null) {
                        adObj.show("1");
                    } else if(preloadCB!=null) {
                        preloadCB.onLoadSuccess(metaObj,null);
                        preloadCB = null;
                    }
                }

                @Override
                public void onLoadSuccess(String placeId, String unitId) {
                    log("onLoadSuccess " + unitId);
                    DAManager.onLoadEvent("mtg_rewardvideoLoad",loadTs);
                }

                @Override
                public void onVideoLoadFail(String errorMsg) {
                    // The failure goes to playCB in preference to preloadCB and clears it; the
                    // failed entry stays in the map until replaced.
                    bLoading = false;
                    bReady = false;
                    log("onVideoLoadFail:"+codeId+" err:"+errorMsg);
                    if(playCB!=null) {
                        playCB.onLoadFail(errorMsg);
                        playCB = null;
                    } else if(preloadCB!=null) {
                        preloadCB.onLoadFail(errorMsg);
                        preloadCB = null;
                    }
                }

                @Override
                public void onAdShow() {
                    log("onAdShow:"+codeId);
                    if(playCB!=null) {
                        playCB.onStartPlay();
                    }
                }

                @Override
                public void onVideoAdClicked(String placeId, String unitId) {
                    log("onVideoAdClicked:"+unitId);
                    // A click reports STATUS_CLICK_AD but keeps playCB, so the close event still
                    // reports the final status.
                    if(playCB!=null) {
                        playCB.onClose(DAJSDelegate.STATUS_CLICK_AD,"",null);
                    }
                }

                @Override
                public void onVideoComplete(String placeId, String unitId) {
                    // Remembered so that onAdClose counts the view as complete even when
                    // isComplete arrives false.
                    bComplete = true;
                    log("onVideoComplete:"+unitId);
                }

                @Override
                public void onEndcardShow(String placeId, String unitId) {

                    log("onEndcardShow:"+unitId);
                }

                @Override
                public void onAdClose(boolean isComplete, String rewardName, float rewardAmount) {
                    log("onAdClose:"+metaObj);
                    if(playCB!=null) {
                        // An incomplete rewarded view reports STATUS_ERR, and playCB is cleared so
                        // only one close is reported.
                        if(isComplete || bComplete) {
                            playCB.onClose(DAJSDelegate.STATUS_OK,"",metaObj);
                        } else {
                            playCB.onClose(DAJSDelegate.STATUS_ERR,"",metaObj);
                        }
                        playCB = null;
                    }
                    metaObj = null;
                }

                @Override
                public void onShowFail(String errorMsg) {
                    log("onShowFail:"+codeId+" err:"+errorMsg);
                    if(playCB!=null) {
                        playCB.onClose(DAJSDelegate.STATUS_ERR,errorMsg,null);
                        playCB = null;
                    }
                }
            });
        }

        @Override
        boolean isReady() {
            // Requires both the flag set in onVideoLoadSuccess and the handler's own readiness.
            return bReady && adObj.isReady();
        }

        @Override
        public void preload(int timeout) {
            // The base preload gets the timeout before the handler starts loading; results arrive
            // through the listener.
            super.preload(timeout);
            adObj.load();
        }

        @Override
        public void play() {
            // Clearing bLoading before show keeps _playVideo and _preloadVideo from treating a
            // shown entry as a load in flight.
            bLoading = false;
            adObj.show("1");
        }
    }

    /**
     * Interstitial entry: readiness comes from the handler alone and no app info is attached.
     */
    private class MTGFullData extends MTGVideoData {
        MTGInterstitialVideoHandler adObj;
        MTGFullData(Context context, String placementId, String codeId, int adType) {
            super(adType,codeId,placementId);
            this.placementId = placementId;
            this.codeId = codeId;
            adObj = new MTGInterstitialVideoHandler(context,placementId,codeId);
            adObj.setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onLoadSuccess(String placeId, String unitId) {
                    log(MTGFullData.this.hashCode()+":onLoadSuccess:"+codeId);
                    DAManager.onLoadEvent("mtg_fullLoad",loadTs);
                    //上报
                }

                @Override
                public void onVideoLoadSuccess(String placeId, String unitId) {
                    log(MTGFullData.this.hashCode()+":onVideoLoadSuccess:"+codeId);
                    DAManager.onLoadEvent("mtg_fullvideoLoad",loadTs);
                    //上报
                    bReady = true;
                    bLoading = false;
                    // A pending play is shown at once; a preload caller gets success with no meta
                    // object.
                    if(playCB!=null) {
                        adObj.show();
                    } else if(preloadCB!=null) {
                        preloadCB.onLoadSuccess(null,null);
                        preloadCB = null;
                    }
                }

                @Override
                public void onVideoLoadFail(String errorMsg) {
                    bLoading = false;
                    bReady = false;
                    log(MTGFullData.this.hashCode()+":onVideoLoadFail :"+codeId+" err:"+errorMsg);
                    if(playCB!=null) {
                        playCB.onLoadFail(errorMsg);
                        playCB = null;
                    } else if(preloadCB!=null) {
                        preloadCB.onLoadFail(errorMsg);
                        preloadCB = null;
                    }
                }

                @Override
                public void onAdShow() {
                    log(MTGFullData.this.hashCode()+":onAdShow:"+codeId);
                    if(playCB!=null) {
                        playCB.onStartPlay();
                    }
                }

                @Override
                public void onAdClose(boolean isCompleteView) {
                    //isCompleteView 是否看完视频
                    log(MTGFullData.this.hashCode()+":onAdClose:"+codeId + " isCompleteView:" + isCompleteView);
                    // An incomplete view reports STATUS_CANCELED here, where the rewarded entry
                    // reports STATUS_ERR.
                    if(playCB!=null) {
                        if(isCompleteView) {
                            playCB.onClose(DAJSDelegate.STATUS_OK,"",null);
                        } else {
                            playCB.onClose(DAJSDelegate.STATUS_CANCELED,"",null);
                        }
                        playCB = null;
                    }
                }

                @Override
                public void onShowFail(String errorMsg) {
                    log(MTGFullData.this.hashCode()+":onShowFail:"+codeId+" err:"+errorMsg);
                    if(playCB!=null) {
                        playCB.onClose(DAJSDelegate.STATUS_ERR,errorMsg,null);
                        playCB = null;
                    }
                }

                @Override
                public void onAdCloseWithIVReward(boolean isCompleteView, int rewardAlertStatus) {
                    // Only logged; onAdClose reports the outcome.
                    log(MTGFullData.this.hashCode()+":onAdCloseWithIVReward:"+isCompleteView + " status:"+rewardAlertStatus);
                }

                @Override
                public void onVideoAdClicked(String placeId, String unitId) {
                    log(MTGFullData.this.hashCode()+":onVideoAdClicked:"+unitId);
                    if(playCB!=null) {
                        playCB.onClose(DAJSDelegate.STATUS_CLICK_AD,"",null);
                    }
                }

                @Override
                public void onVideoComplete(String placeId, String unitId) {
                    log(MTGFullData.this.hashCode()+":onVideoComplete:"+unitId);
                }

                @Override
                public void onEndcardShow(String placeId, String unitId) {
                    log(MTGFullData.this.hashCode()+":onEndcardShow:"+unitId);
                }
            });
        }

        @Override
        boolean isReady() {
            return adObj.isReady();
        }

        @Override
        public void preload(int timeout) {
            super.preload(timeout);
            adObj.load();
        }

        @Override
        public void play() {
            bLoading = false;
            adObj.show();
        }
    }

    /**
     * Callbacks are detached but entries are kept, so a cached ad can still be played later with a
     * new callback.
     */
    @Override
    public void onRestart() {
        // 清除所有缓存广告上残留的回调
        for (Map.Entry<String, MTGVideoData> entry : mMapLoadedVideo.entrySet()) {
            MTGVideoData mvData = entry.getValue();
            if(mvData.preloadCB!=null) {
                log(mvData.hashCode()+"onRestart !preloadCB:"+mvData.codeId);
                mvData.preloadCB = null;
            }
            if(mvData.playCB!=null) {
                log(mvData.hashCode()+"onRestart !playCB:"+mvData.codeId);
                mvData.playCB = null;
            }
        }
    }

    /**
     * type is ignored: removal is by codeId alone, and no pending callback is notified.
     */
    @Override
    public void dropPreload(int type,String codeId) {
        MTGVideoData mvData = mMapLoadedVideo.remove(codeId);
        if(mvData!=null) {
            log(mvData.hashCode() + "dropPreload succ :"+codeId);
        } else {
            log("!! dropPreload fail :"+codeId);
        }
    }
}
