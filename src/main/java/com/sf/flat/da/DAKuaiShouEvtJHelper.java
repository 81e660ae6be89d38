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
        public void onError(int i, String s) {
            EVHelper.sendKsRewardVideoEvent(1, "{\"code\":" + i + ",\"msg\":" + JSONObject.quote(s) + "}", null);
        }

        @Override
        public void onRequestResult(int i) {
        }

        @Override
        public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
            EVHelper.sendKsRewardVideoEvent(0, "", list);
        }
    }

    public static class KsEvtRewardAdInteractionListener extends DAKuaiShouDelegate.KSBaseADData implements KsRewardVideoAd.RewardAdInteractionListener {
        KsEvtRewardAdInteractionListener(int code, String data) {
            super(code, data);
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
        public void onVideoPlayError(int i, int i1) {
            EVHelper.sendKsRewardVideoEvent(7, "{\"code\":" + i + ",\"extra\":" + i1 + "}", null);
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
        KsEvtInteractionListener(String s) {
            super(3, s);
        }
    }

    public static class KsEvtExpressListener extends DAKuaiShouDelegate.KSBaseADData {
        KsEvtExpressListener(String s) {

            super(10, s);
        }

    }

    public static class KsEvtLoadFullScreenVideoAdListener implements KsLoadManager.FullScreenVideoAdListener {

        @Override
        public void onError(int i, String s) {
            EVHelper.sendKsFullVideoEvent(1, "{\"code\":" + i + ",\"msg\":" + JSONObject.quote(s) + "}", null);
        }

        @Override
        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
            EVHelper.sendKsFullVideoEvent(0, "", list);
        }

        @Override
        public void onRequestResult(int i) {
        }
    }

    public static class KsEvtFullScreenVideoAdInteractionListener extends DAKuaiShouDelegate.KSBaseADData implements KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        KsEvtFullScreenVideoAdInteractionListener(int code, String data) {
            super(code, data);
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
        public void onVideoPlayError(int i, int i1) {
            EVHelper.sendKsFullVideoEvent(7, "{\"code\":" + i + ",\"extra\":" + i1 + "}", null);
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
