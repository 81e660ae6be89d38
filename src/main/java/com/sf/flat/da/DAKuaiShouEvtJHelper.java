/*
 * Turns the com.kwad.sdk load and playback callbacks for reward and full-screen video ads into
 * numeric events, which go out through EVHelper on a separate reward channel and full-screen
 * channel. The load listeners report success as code 0 with the loaded ad list. They report
 * failure as code 1 with a JSON string holding the SDK error. The playback listeners send a code
 * with an empty payload, except play errors (code 7), which carry code and extra. The interaction
 * and express classes add no callbacks and only fix a daType in the shared KSBaseADData base.
 */
package com.sf.flat.da;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.sf.script.EVHelper;

import org.json.JSONObject;

import java.util.List;

public class DAKuaiShouEvtJHelper {
    public static class KsEvtLoadRewardVideoAdListener implements KsLoadManager.RewardVideoAdListener {
        @Override
        public void onError(int code, String msg) {
            // JSONObject.quote escapes the message and wraps it in quotes, while the numeric code
            // is concatenated bare, so code 5 with msg a"b yields {"code":5,"msg":"a\"b"} and
            // stays valid JSON.
            EVHelper.sendKsRewardVideoEvent(1, "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}", null);
        }

        @Override
        public void onRequestResult(int adNumber) {
        }

        @Override
        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
            // The success path is the only one that hands over the ad list itself; every other
            // event passes null in that slot.
            EVHelper.sendKsRewardVideoEvent(0, "", list);
        }
    }

    public static class KsEvtRewardAdInteractionListener extends DAKuaiShouDelegate.KSBaseADData implements KsRewardVideoAd.RewardAdInteractionListener {
        /**
         * Unlike the interaction and express listeners, the caller chooses daType here; daType and
         * codeId go to KSBaseADData unchanged.
         */
        KsEvtRewardAdInteractionListener(int daType, String codeId) {
            super(daType, codeId);
        }

        @Override
        public void onAdClicked() {
            EVHelper.sendKsRewardVideoEvent(4, "", null);
        }

        @Override
        public void onPageDismiss() {
            EVHelper.sendKsRewardVideoEvent(5, "", null);
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            EVHelper.sendKsRewardVideoEvent(7, "{\"code\":" + code + ",\"extra\":" + extra + "}", null);
        }

        @Override
        public void onVideoPlayEnd() {
            EVHelper.sendKsRewardVideoEvent(6, "", null);
        }

        @Override
        public void onVideoPlayStart() {
            EVHelper.sendKsRewardVideoEvent(3, "", null);
        }

        @Override
        public void onRewardVerify() {
            //激励验证成功
            EVHelper.sendKsRewardVideoEvent(15, "", null);
        }
    }


    public static class KsEvtInteractionListener extends DAKuaiShouDelegate.KSBaseADData {
        KsEvtInteractionListener(String codeId) {
            // Fixes daType at 3 for this listener.
            super(3, codeId);
        }
    }

    public static class KsEvtExpressListener extends DAKuaiShouDelegate.KSBaseADData {
        KsEvtExpressListener(String codeId) {

            // Fixes daType at 10 for this listener.
            super(10, codeId);
        }

    }

    public static class KsEvtLoadFullScreenVideoAdListener implements KsLoadManager.FullScreenVideoAdListener {

        @Override
        public void onError(int code, String msg) {
            // Builds the same error payload as the reward loader but sends it on the full-screen
            // channel.
            EVHelper.sendKsFullVideoEvent(1, "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}", null);
        }

        @Override
        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
            EVHelper.sendKsFullVideoEvent(0, "", list);
        }

        @Override
        public void onRequestResult(int adNumber) {
        }
    }

    public static class KsEvtFullScreenVideoAdInteractionListener extends DAKuaiShouDelegate.KSBaseADData implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        /**
         * Codes 3 to 7 match the reward interaction listener, so a receiver can share handling.
         * Code 8 for a skip exists only on this channel, and the reward channel uses 15 for reward
         * verification instead.
         */
        KsEvtFullScreenVideoAdInteractionListener(int daType, String codeId) {
            super(daType, codeId);
        }

        @Override
        public void onAdClicked() {
            EVHelper.sendKsFullVideoEvent(4, "", null);
        }

        @Override
        public void onPageDismiss() {
            EVHelper.sendKsFullVideoEvent(5, "", null);
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            EVHelper.sendKsFullVideoEvent(7, "{\"code\":" + code + ",\"extra\":" + extra + "}", null);
        }

        @Override
        public void onVideoPlayEnd() {
            EVHelper.sendKsFullVideoEvent(6, "", null);
        }

        @Override
        public void onVideoPlayStart() {
            EVHelper.sendKsFullVideoEvent(3, "", null);
        }

        @Override
        public void onSkippedVideo() {
            // 用户点击了跳过按钮
            EVHelper.sendKsFullVideoEvent(8, "", null);
        }
    }
}
