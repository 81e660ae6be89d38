// Stand-in for the Kuaishou (KS) ad SDK, which no registry serves: only the members this app calls.
// A load answers on the main looper after 100 ms: one ad, or onError when the posId is empty (0).
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    private static final int ERROR_EMPTY_POS_ID = 40003;

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList);

        void onRequestResult(int adNumber);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> adList);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> adList);
    }

    KsLoadManager() {
    }

    /**
     * Answers without any network request, so a load with a posId never fails for lack of a fill
     * or connection.
     */
    private static void answer(KsScene scene, Runnable onLoaded, Runnable onEmptyPosId) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (scene.posId <= 0) {
                onEmptyPosId.run();
            } else {
                onLoaded.run();
            }
        }, 100);
    }

    private static <T> List<T> listOf(T ad) {
        List<T> list = new ArrayList<>();
        list.add(ad);
        return list;
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        answer(scene, () -> listener.onRewardVideoAdLoad(listOf(new KsRewardVideoAd())),
                () -> listener.onError(ERROR_EMPTY_POS_ID, "posId is empty"));
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        answer(scene, () -> listener.onFullScreenVideoAdLoad(listOf(new KsFullScreenVideoAd())),
                () -> listener.onError(ERROR_EMPTY_POS_ID, "posId is empty"));
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        answer(scene, () -> listener.onInterstitialAdLoad(listOf(new KsInterstitialAd())),
                () -> listener.onError(ERROR_EMPTY_POS_ID, "posId is empty"));
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
        answer(scene, () -> listener.onFeedAdLoad(listOf(new KsFeedAd())),
                () -> listener.onError(ERROR_EMPTY_POS_ID, "posId is empty"));
    }
}
