/*
 * Adapters that turn callbacks from the openadsdk ad SDK into EVHelper events, one static nested
 * class per SDK listener interface. Each callback passes three things to the EVHelper sender for
 * its ad kind: an event code, an optional message and an optional SDK object. The kinds are
 * splash, draw video, native banner, banner, interaction, full-screen video, reward video and
 * download. Load results use 0 with the loaded object, and load errors use 1 with "code,message".
 * Callbacks with empty bodies report nothing. Classes extending DACSJDelegate.CSJBaseADData only
 * forward the ad type and code id to that constructor.
 */
package com.sf.flat.da;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.sf.script.EVHelper;

import java.util.List;

public class DACSJEvtJHelper {

    /**
     * Splash interaction events use code 10 for a click, 9 for show, 8 for skip and 12 for time
     * over. The view and the SDK's type argument are not forwarded.
     */
    public static class CSJEvtTTSplashAdInteractionListener implements TTSplashAd.AdInteractionListener {

        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendSplashEvent(10,  null, null );
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendSplashEvent(9,  null, null );
        }

        @Override
        public void onAdSkip() {
            EVHelper.sendSplashEvent(8,  null, null );
        }

        @Override
        public void onAdTimeOver() {
            EVHelper.sendSplashEvent(12,  null, null );
        }
    }

    /**
     * onError and onTimeout both send code 1. They differ only in the message: "code,message"
     * versus "time out". A successful load passes the TTSplashAd itself, so the receiver gets the
     * ad object.
     */
    public static class CSJEvtAdSplashListener extends DACSJDelegate.CSJBaseADData implements TTAdNative.SplashAdListener{

        CSJEvtAdSplashListener(int daType, String codeId){
            super(daType, codeId);
        }

        @Override
        public void onError(int code, String message) {
            EVHelper.sendSplashEvent(1, code + "," + message, null );
        }

        @Override
        public void onTimeout() {
            EVHelper.sendSplashEvent(1, "time out", null );
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            EVHelper.sendSplashEvent(0, null, ttSplashAd );
        }
    }

    /**
     * Draw video interaction uses 4 for a click and 3 for show. A render failure shares code 7
     * with video errors, and its message is prefixed "render,". For example, message "x" with code
     * 5 becomes "render,x,5". A successful render reports nothing.
     */
    public static class CSJEvtAdExpressAdInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendDrawVideoEvent(4, null, null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendDrawVideoEvent(3, null, null);
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            EVHelper.sendDrawVideoEvent(7, "render," + message + "," + code, null);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {

        }
    }
    /**
     * Playback events for draw video: 13 for pause, 14 for resume, 6 for completion, and 7 for an
     * error with message "errorCode,extraCode". Start, progress, load and retry are silent, so the
     * start of play is visible only through the show event (3) above.
     */
    public static class CSJEvtAdExpressVideoAdListener implements TTNativeExpressAd.ExpressVideoAdListener {
        @Override
        public void onVideoAdStartPlay() {

        }

        @Override
        public void onVideoAdPaused() {
            EVHelper.sendDrawVideoEvent(13, null, null);
        }

        @Override
        public void onVideoAdContinuePlay() {
            EVHelper.sendDrawVideoEvent(14, null, null);
        }

        @Override
        public void onProgressUpdate(long current, long duration) {
        }

        @Override
        public void onVideoAdComplete() {
            EVHelper.sendDrawVideoEvent(6, null, null);
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
            EVHelper.sendDrawVideoEvent(7, errorCode + "," + extraCode, null);
        }

        @Override
        public void onVideoLoad() {
        }

        @Override
        public void onClickRetry() {
        }
    }

    /**
     * Draw video load results: on success, the whole list of express ads is passed with code 0.
     */
    public static class CSJEvtDrawExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener{
        CSJEvtDrawExpressAD(int daType, String codeId){
            super(daType, codeId);
        }

        public void onError(int code, String message) {
            EVHelper.sendDrawVideoEvent(1, code + "," + message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            EVHelper.sendDrawVideoEvent(0, null, list);
        }
    }

    /**
     * Native banner interaction separates an ordinary click (10) from a creative click (11). Only
     * the show event (9) carries the TTNativeAd.
     */
    public static class CSJEvtAdInteractionListener implements TTNativeAd.AdInteractionListener{

        @Override
        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
            EVHelper.sendNativeBannerEvent(10, null, null);
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            EVHelper.sendNativeBannerEvent(11, null, null);
        }

        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            EVHelper.sendNativeBannerEvent(9, null, ttNativeAd);
        }

    }

    /**
     * Native banner load results: the full list of TTNativeAd objects goes out with code 0.
     */
    public static class CSJEvtNativeAdListener implements TTAdNative.NativeAdListener {


        @Override
        public void onError(int code, String message) {
            EVHelper.sendNativeBannerEvent(1, code + "," + message, null);
        }

        @Override
        public void onNativeAdLoad(List<TTNativeAd> list) {
            EVHelper.sendNativeBannerEvent(0, null, list);

        }
    }

    /**
     * Banner express interaction uses 9 for show, 10 for click and 12 for dismiss, the same codes
     * as the splash listener. Render success and failure report nothing.
     */
    public static class CSJEvtBannerExpressAdInteractionListener implements TTNativeExpressAd.AdInteractionListener{

        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendBannerEvent(10, null, null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendBannerEvent(9, null, null);
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
        }

        @Override
        public void onAdDismiss() {
            EVHelper.sendBannerEvent(12, null, null);
        };
    }

    /**
     * Banner express load results go through sendBannerEvent: the ad list on success,
     * "code,message" on error.
     */
    public static class CSJEvtBannerExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener{
        CSJEvtBannerExpressAD(int daType, String codeId){
            super(daType, codeId);
        }

        public void onError(int code, String message) {
            EVHelper.sendBannerEvent(1, code + "," + message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            EVHelper.sendBannerEvent(0, null, list);
        }
    }

    /**
     * Interaction express ads use the same show, click and dismiss codes (9, 10, 12), routed
     * through sendInteractionEvent. Render callbacks stay silent.
     */
    public static class CSJEvtInteractionExpressAdInteractionListener implements TTNativeExpressAd.AdInteractionListener{

        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendInteractionEvent(10, null, null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendInteractionEvent(9, null, null);
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
        }

        @Override
        public void onAdDismiss() {
            EVHelper.sendInteractionEvent(12, null, null);
        };
    }

    /**
     * Interaction express load results: the ad list with 0, or "code,message" with 1, sent through
     * sendInteractionEvent.
     */
    public static class CSJEvtInteractionExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener{
        CSJEvtInteractionExpressAD(int daType, String codeId){
            super(daType, codeId);
        }

        public void onError(int code, String message) {
            EVHelper.sendInteractionEvent(1, code + "," + message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            EVHelper.sendInteractionEvent(0, null, list);
        }
    }

    /**
     * Reports through sendBannerEvent with the same codes as the banner listener, so a receiver
     * sees these events exactly as it sees banner events.
     */
    public static class CSJEvtExpressAdInteractionListener implements TTNativeExpressAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            EVHelper.sendBannerEvent(10, null, null);
        }

        @Override
        public void onAdShow(View view, int type) {
            EVHelper.sendBannerEvent(9, null, null);
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
        }

        @Override
        public void onAdDismiss() {
            EVHelper.sendBannerEvent(12, null, null);
        };
    }

    /**
     * Load results also go through sendBannerEvent, so they look the same to a receiver as
     * CSJEvtBannerExpressAD's results.
     */
    public static class CSJEvtExpressAD extends DACSJDelegate.CSJBaseADData implements TTAdNative.NativeExpressAdListener{
        CSJEvtExpressAD(int daType, String codeId){
            super(daType, codeId);
        }

        public void onError(int code, String message) {
            EVHelper.sendBannerEvent(1, code + "," + message, null);
        }

        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            EVHelper.sendBannerEvent(0, null, list);
        }
    }

    /**
     * Full-screen video load results: the loaded TTFullScreenVideoAd with 0, or "code,message"
     * with 1. The cached callback sends nothing, so the receiver learns only of the load.
     */
    public static class CSJEvtFullScreenVideoAdListener implements TTAdNative.FullScreenVideoAdListener {

        @Override
        public void onError(int code, String message) {
            EVHelper.sendSSFullVideoEvent(1, code + "," + message, null);
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            EVHelper.sendSSFullVideoEvent(0,  null,  ttFullScreenVideoAd);
        }

        @Override
        public void onFullScreenVideoCached() {

        }

    }
    /**
     * Full-screen video playback codes: 3 for show, 4 for bar click, 5 for close, 6 for completion
     * and 8 for skip. These match the reward video codes below for the same callbacks.
     */
    public static class CSJEvtFullVideoAD extends DACSJDelegate.CSJBaseADData implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener{
        CSJEvtFullVideoAD(int daType, String codeId){
            super(daType, codeId);
        }

        @Override
        public void onAdShow() {
            EVHelper.sendSSFullVideoEvent(3,  null,  null);
        }

        @Override
        public void onAdVideoBarClick() {
            EVHelper.sendSSFullVideoEvent(4,  null,  null);
        }

        @Override
        public void onAdClose() {
            EVHelper.sendSSFullVideoEvent(5,  null,  null);
        }

        @Override
        public void onVideoComplete() {
            EVHelper.sendSSFullVideoEvent(6,  null,  null);
        }

        @Override
        public void onSkippedVideo() {
            EVHelper.sendSSFullVideoEvent(8,  null,  null);
        }
    }


    /**
     * Reward video load results: the TTRewardVideoAd with 0, or "code,message" with 1. The cached
     * callback is silent.
     */
    public static class CSJEvtRewardVideoAdListener implements TTAdNative.RewardVideoAdListener {

        @Override
        public void onError(int code, String message) {
            EVHelper.sendSSRewardVideoEvent(1, code +"," + message, null);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            EVHelper.sendSSRewardVideoEvent(0, null, ttRewardVideoAd);
        }

        @Override
        public void onRewardVideoCached() {

        }
    }

    /**
     * Reward video playback uses the full-screen codes 3, 4, 5, 6 and 8, plus 7 for a video error
     * with no message.
     */
    public static class CSJEvtRewardAD extends DACSJDelegate.CSJBaseADData implements TTRewardVideoAd.RewardAdInteractionListener{
        CSJEvtRewardAD(int daType, String codeId){
            super(daType, codeId);
        }

        @Override
        public void onAdShow() {
            EVHelper.sendSSRewardVideoEvent(3, null, null);
        }

        @Override
        public void onAdVideoBarClick() {
            EVHelper.sendSSRewardVideoEvent(4, null, null);
        }

        @Override
        public void onAdClose() {
            EVHelper.sendSSRewardVideoEvent(5, null, null);
        }

        @Override
        public void onVideoComplete() {
            EVHelper.sendSSRewardVideoEvent(6, null, null);
        }

        @Override
        public void onSkippedVideo() {
            EVHelper.sendSSRewardVideoEvent(8, null, null);
        }

        @Override
        public void onVideoError() {
            EVHelper.sendSSRewardVideoEvent(7, null, null);
        }

        /**
         * Only the verify flag is forwarded, as the string "true" or "false" with code 15. The
         * amount, name and error details are dropped.
         */
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            EVHelper.sendSSRewardVideoEvent(15, "" + rewardVerify, null);
        }
    }

       /**
        * Download progress goes through sendSSDownloadEvent with the app name as the message: 0
        * while active, 1 when finished, 2 on failure and 3 once installed. Byte counts and file
        * names are dropped, and idle and paused states send nothing. An event is sent on every
        * call to onDownloadActive.
        */
       public static class CSJEvtTTAppDownloadListener implements TTAppDownloadListener {

        @Override
        public void onIdle() {

        }
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(0, appName , null);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(2, appName , null);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(1, appName, null);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            EVHelper.sendSSDownloadEvent(3, appName, null);
        }
    }
}
