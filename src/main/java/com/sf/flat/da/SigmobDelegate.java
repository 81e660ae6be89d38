/*
 * Connects the ad-dispatch layer to the Sigmob WindAds SDK for splash ads (type 4) and rewarded
 * videos (types 5 and 8). Rewarded videos are cached per placement ID in a map owned by
 * RewardVideoHelper. That helper is also the listener on the SDK's shared rewarded-video instance,
 * so every SDK event is looked up by placement ID and passed to the matching SigRewardData, which
 * relays it to the stored preload or play callback. Splash ads are not cached: preload reports
 * success at once, and each play builds a new SigSplashData that acts as its own SDK listener.
 * init must run before any rewarded-video call, because it creates the helper.
 */
package com.sf.flat.da;

import android.content.Context;
import android.text.TextUtils;

import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.sj.DAJSDelegate;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public class SigmobDelegate extends DABaseDelegate{
	/**
	 * Created in init and null until then, so rewarded-video calls made before init have no helper
	 * to use; only onRestart checks for null.
	 */
	RewardVideoHelper mRewardHelper;

	/**
	 * Prefixes every message so this adapter's lines can be picked out of the shared log.
	 */
	private static void log(String s) {
		LogHelper.log("sigmob " + s);
	}

	public void init(
			Context  context,
			int load_timeout,
			int expire_timeout,
			String  appId,
			String  appKey) {

		super.init(context,load_timeout,expire_timeout,appId,appKey);
		// The check follows super.init, so a repeated call returns here: the SDK is started once,
		// and the helper keeps its cached entries.
		if (inited)
			return;
		// A null or empty argument falls back to a stored value read by key; for example, appId ""
		// uses the stored sigmobAppId.
		String sigmobAppId = !TextUtils.isEmpty(appId)?appId:Utils.getString(context, "sigmobAppId");
		String sigmobAppKey=!TextUtils.isEmpty(appKey)?appKey:Utils.getString(context, "sigmobAppKey");

		// The app key is masked in the log line.
		log("initSDK " + sigmobAppId + ":***" + " ldTO:" + load_timeout + " expTO:" + expire_timeout + " --" + WindAds.getVersion());
		WindAds.sharedAds().startWithOptions(mActivity, new WindAdOptions(sigmobAppId, sigmobAppKey, false));

		// The helper's constructor registers it as the rewarded-video listener, so SDK events
		// reach the map from this point on.
		mRewardHelper = new RewardVideoHelper();

		inited = true;

	}

	/**
	 * Reuses an existing entry when it is ready (success is reported at once) or still loading
	 * (only the newest preloadCB is kept). In every other case, including an entry that is neither
	 * ready nor loading, it builds a fresh entry that replaces the old one.
	 */
	private void _preloadRewardVideo(int adType, String codeId, IDaCallback preloadCB) {

		SigRewardData data = mRewardHelper.getData(codeId);

		if (data != null) {
			if (data.isReady()) {
				preloadCB.onLoadSuccess(null,null);
				return;
			}

			if (data.bLoading) { //已经发起了请求，但还没返回
				data.preloadCB = preloadCB;

				log("hit reload, skip");
				return;
			}
		}

		data = new SigRewardData(adType, codeId);
		data.codeId = codeId;
		data.preloadCB = preloadCB;
		data.preload(preloadTimeoutSeC);

		mRewardHelper.addData(codeId, data);

	}

	/**
	 * Dispatches on ad type: splash always succeeds because it loads when played, types 5 and 8 go
	 * through the cache, and any other type fails with "not support". The extra and ssValue
	 * arguments are not used here.
	 */
	public void preload(
			int adType,
			String  codeId,
			IDaCallback  preloadCB,
			String  extra,
			long ssValue){
		log("preload:" + codeId);

		switch(adType)
		{
		case 4:// 开屏
			preloadCB.onLoadSuccess(null,null);
			break;
		case 5: //激励视频
		case 8: //横屏激励视频
			 _preloadRewardVideo(adType,codeId,preloadCB);
			break;
		default:
			preloadCB.onLoadFail("not support");
			break;
		}
	}

	/**
	 * Unlike preload, this keeps any existing entry whatever its state and takes it over for the
	 * play caller.
	 */
	private void _playRewardVideo(int adType, String codeId, IDaCallback playCB, long pid) {
		SigRewardData data = mRewardHelper.getData(codeId);

		if (data == null) {
			data = new SigRewardData(adType, codeId);
			mRewardHelper.addData(codeId, data);
		}

		data.codeId = codeId;
		data.playCB = playCB;
		// After this, a preload caller still waiting on the entry gets no further callback.
		data.preloadCB = null;
		data.pid = pid;
		// Among the types dispatched here, only 8 gives landscape.
		data.bLandscape = adType == 9 || adType == 8;

		// If the ad is ready it is shown now. If it is loading, the call waits for the pending
		// load, with playCB already stored. Otherwise a new load starts, with playCB set.
		if (data.isReady()) {
			data.play();
		} else if (data.bLoading) {
			log("hit reload, do nothing");
		} else {
			data.preload(preloadTimeoutSeC);
		}
	}

	/**
	 * Splash gets a new object on every play. Types 5 and 8 use the cache. Any other type closes
	 * at once with STATUS_EXCEPTION.
	 */
	public void play(
			int adType,
			String  codeId,
			IDaCallback  playCB,
			String  extra ,
			long  playId,
			long ssValue,
			boolean autoClose
	) {
		log("play:" + codeId);

		switch (adType) {
			case 4://开屏
				SigSplashData splashData = new SigSplashData(codeId);
				splashData.codeId = codeId;
				splashData.playCB = playCB;
				splashData.play();
				break;
			case 5: //激励视频
			case 8: //横屏激励视频
				_playRewardVideo(adType,codeId, playCB, playId);
				break;
			default:
				playCB.onClose(DAJSDelegate.STATUS_EXCEPTION, "not support",null);
				break;
		}
	}

	/**
	 * Splash always reports true, to match preload. Rewarded types ask the SDK through the entry
	 * and report false when there is no entry.
	 */
	public boolean isPreloaded(int adType, String codeId) {
		switch (adType) {
			case 4:
				return true;
			case 5:
			case 8:
				SigRewardData data = mRewardHelper.getData(codeId);
				return data != null ? data.isReady() : false;
			default:
				return false;
		}
	}

	/**
	 * Detaches pending callbacks but keeps the cached entries.
	 */
	public void onRestart() {
		if (mRewardHelper != null)
			mRewardHelper.onRestart();
	}

	public void closePlay() {

	}

	public void closePlay2(int adType, String codeId) {}
	public void closeDraw() {}


	@Override
	public void dropPreload(int adType, String codeId) {
		SigDaData data = null;

		switch (adType)
		{
			case 5:
			case 8:
				data = mRewardHelper.removeData(codeId);
				break;
			case 4://splash 不加缓存机制
				break;
		}

		if (data != null)
			log("dropPreload succ :" + codeId);
		else
			log("!! dropPreload fail :" + codeId);

	}

	/**
	 * status and msg record the outcome of one play: SDK events set them, and the close handler
	 * reads them.
	 */
	private static class SigDaData extends DABaseData {
		int status;
		String msg;
		SigDaData(int adType,String codeId) {
			super(adType);
			this.codeId = codeId;
		}
	}

	/**
	 * Serves as its own splash listener. A new instance is made for each play and is not stored in
	 * the map.
	 */
	private class SigSplashData extends SigDaData implements WindSplashADListener {

		WindSplashAD sigObj;

		SigSplashData(String codeId) {
			super(4,codeId);
		}

		boolean isReady() {
			return true;
		}

		/**
		 * Fetches nothing; it only stamps the load time and takes the base success path.
		 */
		void preload(int timeout) {
			loadTs = System.currentTimeMillis();
			_preloadSucc();
		}

		/**
		 * Constructing WindSplashAD with this as the listener is what starts the request. The
		 * outcome fields are reset so the events that follow describe only this show.
		 */
		void play() {
			if (isReady()) {
				WindSplashAdRequest request = new WindSplashAdRequest(codeId, "", null);
				request.setDisableAutoHideAd(false);
				//设置开屏视频加载超时时间，单位是秒
				request.setFetchDelay(2);

				sigObj = new WindSplashAD(SigmobDelegate.this.mActivity, request, this);

				status = DAJSDelegate.STATUS_UNKNOWN;
				bShow = false;
				msg = "";
			} else if (playCB != null) {
				playCB.onClose(DAJSDelegate.STATUS_EXCEPTION,"play not loaded ad",null);
				playCB = null;
			}
		}

		@Override
		public void onSplashAdSuccessLoad() {
		}

		/**
		 * Reports STATUS_ERR with the SDK error code in the message, then clears playCB so no
		 * second close is sent.
		 */
		@Override
		public void onSplashAdFailToLoad(WindAdError error,String placementId) {
			log("sph err");
			if (playCB != null) {
				playCB.onClose(DAJSDelegate.STATUS_ERR,"err:" + error.getErrorCode(),null);
				playCB = null;
			}
		}

		@Override
		public void onSplashAdSuccessPresent() {
			log("sph show");
		}

		/**
		 * A click goes out as an onClose with STATUS_CLICK_AD, but playCB is kept so the final
		 * close still arrives.
		 */
		@Override
		public void onSplashAdClicked() {
			log("sph clicked");
			if (playCB != null)
				playCB.onClose(DAJSDelegate.STATUS_CLICK_AD,"",null);
		}

		/**
		 * The normal end reports STATUS_OK once; playCB is then cleared so later events send
		 * nothing.
		 */
		@Override
		public void onSplashClosed() {
			log("sph close");
			if (playCB != null) {
				playCB.onClose(DAJSDelegate.STATUS_OK,"",null);
				playCB = null;
			}
		}
	}

	/**
	 * Readiness is asked from the SDK by codeId instead of kept in a field, so a recreated entry
	 * still sees an ad that is already loaded.
	 */
	private class SigRewardData extends SigDaData {
		SigRewardData(int adType,String codeId) {
			super(adType,codeId);
		}

		boolean isReady() {
			return WindRewardedVideoAd.sharedInstance().isReady(codeId);
		}

		/**
		 * If the SDK already holds the ad, loading stops: a waiting play is shown, or else the
		 * preload caller is told of success once. Otherwise a real load is requested.
		 */
		void preload(int timeout) {
			if (isReady()) {
				bLoading = false;

				if (playCB != null) {
					status = DAJSDelegate.STATUS_UNKNOWN;
					bShow = false;
					msg = "";
					WindRewardedVideoAd.sharedInstance().show(SigmobDelegate.this.mActivity, new WindRewardAdRequest(codeId, null, null));
				} else if (preloadCB != null) {
					preloadCB.onLoadSuccess(null,null);
					preloadCB = null;
				}
			} else {
				super.preload(timeout); //注意先记录状态，再做真实请求
				WindRewardedVideoAd.sharedInstance().loadAd(SigmobDelegate.this.mActivity, new WindRewardAdRequest(codeId, null, null));
			}
		}

		/**
		 * Resets the outcome fields before showing, so onClose judges only this show.
		 */
		void play() {
			if (isReady()) {
				status = DAJSDelegate.STATUS_UNKNOWN;
				bShow = false;
				msg = "";
				WindRewardedVideoAd.sharedInstance().show(SigmobDelegate.this.mActivity, new WindRewardAdRequest(codeId, null, null));
			} else if (playCB != null) {
				playCB.onClose(DAJSDelegate.STATUS_EXCEPTION,"play not loaded ad",null);
			}
		}

		/**
		 * Reduces the outcome to one close call: STATUS_OK after play end, STATUS_ERR with msg
		 * after a play error, STATUS_CANCELED if bShow is true, and STATUS_EXCEPTION otherwise.
		 * For example, a video shown and then closed early still has status STATUS_UNKNOWN with
		 * bShow true, so it reports STATUS_CANCELED.
		 */
		void onClose() {
			if (playCB != null) {
				if (status == DAJSDelegate.STATUS_OK)
					playCB.onClose(DAJSDelegate.STATUS_OK,"",null);
				else if (status == DAJSDelegate.STATUS_ERR)
					playCB.onClose(DAJSDelegate.STATUS_ERR,msg,null);
				else if (bShow)
					playCB.onClose(DAJSDelegate.STATUS_CANCELED,"",null);
				else
					playCB.onClose(DAJSDelegate.STATUS_EXCEPTION,"",null);
				playCB = null;

				// The entry is removed only after a play callback was answered, so the next
				// preload or play builds a fresh one.
				mRewardHelper.removeData(codeId);
			}
		}
	}


	/**
	 * Maps codeId to its entry and receives all SDK rewarded-video events. Each handler does
	 * nothing past logging when the codeId has no entry, for example after dropPreload.
	 */
	private class RewardVideoHelper implements WindRewardedVideoAdListener {

		HashMap<String,SigRewardData> rewardDataMap = new HashMap<>();

		void addData(String codeId, SigRewardData data) {
			rewardDataMap.put(codeId,data);
		}

		SigRewardData removeData(String codeId) {
			return rewardDataMap.remove(codeId);
		}

		SigRewardData getData(String codeId) {
			return rewardDataMap.get(codeId);
		}

		RewardVideoHelper() {
			WindRewardedVideoAd.sharedInstance().setWindRewardedVideoAdListener(this);
		}

		/**
		 * Clears callbacks but keeps entries, so a loaded ad can still be played later; events for
		 * these entries then find no callback to call.
		 */
		public void onRestart() {
			for (Map.Entry<String, SigRewardData> e : rewardDataMap.entrySet()) {
				SigRewardData data = e.getValue();

				if (data.preloadCB != null) {
					log("onRestart !preloadCB:"+data.codeId);
					data.preloadCB = null;
				}

				if (data.playCB != null) {
					log("onRestart !playCB:"+data.codeId);
					data.playCB = null;
				}
			}
		}

		/**
		 * Only records a load-timing event from the entry's loadTs; the success path runs in
		 * onVideoAdLoadSuccess.
		 */
		@Override
		public void onVideoAdPreLoadSuccess(String codeId) {

			log("onVideoAdPreLoadSuccess:" + codeId);

			SigRewardData data = rewardDataMap.get(codeId);

			if (data != null)
				DAManager.onLoadEvent("sig_rewardLoad",data.loadTs);
		}

		@Override
		public void onVideoAdPreLoadFail(String codeId) {
			log("onVideoAdPreLoadFail:" + codeId);
		}

		@Override
		public void onVideoAdLoadSuccess(String codeId) {
			log("onVideoAdLoadSuccess:" + codeId);

			SigRewardData data = rewardDataMap.get(codeId);

			if (data != null) {
				data._preloadSucc();
			}
		}

		@Override
		public void onVideoAdLoadError(WindAdError error, String codeId/*广告位 ID*/) {
			log("onVideoAdLoadError:" + codeId + " err:" + error.getErrorCode() + " msg:" + error.getMessage());
			SigRewardData data = rewardDataMap.get(codeId);
			if (data != null) {
				// bLoading is cleared first, so the next preload or play starts a new load instead
				// of waiting on this failed one.
				data.bLoading = false;
				data._preLoadFail(error.getMessage());
			}
		}

		@Override
		public void onVideoAdPlayStart(String codeId/*广告位 ID*/) {
			log("onVideoAdPlayStart:" + codeId);
			SigRewardData data = rewardDataMap.get(codeId);
			if (data != null)
				data._onShow();
		}

		@Override
		public void onVideoAdPlayEnd(String codeId/*广告位 ID*/) {
			log("onVideoAdPlayEnd:" + codeId);
			SigRewardData data = rewardDataMap.get(codeId);
			// Only marks success; it is reported later, when the close event arrives.
			if (data != null)
				data.status = DAJSDelegate.STATUS_OK;
		}

		@Override
		public void onVideoAdClicked(String codeId/*广告位 ID*/) {
			log("onVideoAdClicked:" + codeId);
			SigRewardData data = rewardDataMap.get(codeId);
			if (data != null)
				data._onClick();

		}

		@Override
		public void onVideoAdClosed(WindRewardInfo info,String codeId/*广告位 ID*/) {
			log("onVideoAdClosed:" + codeId);
			SigRewardData data = rewardDataMap.get(codeId);
			if (data != null)
				data.onClose();
		}

		@Override
		public void onVideoAdPlayError(WindAdError error,String codeId) {
			log("onVideoAdPlayError:" + codeId + " err:" + error.getErrorCode());
			SigRewardData data = rewardDataMap.get(codeId);
			// Records the error and closes at once; onClose then removes the entry.
			if (data != null) {
				data.status = DAJSDelegate.STATUS_ERR;
				data.msg = error.getMessage();
				data.onClose();
			}
		}
	}
}
