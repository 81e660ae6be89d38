/*
 * Base for ad network delegates. It stores preload timing and app credentials, and places ad views
 * into containers inside a MainActivity. init only records its parameters through updateParams,
 * and reInit replays the last stored ones. bindActivity must run before initAdContainer, because
 * adding a container calls mActivity.addAdView. Container lookup is by ad type, and unknown types
 * make the view methods do nothing.
 */
package com.sf.flat.da;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sf.flat.MainActivity;

public abstract class DABaseDelegate implements IDADelegate{
    MainActivity mActivity;
    ViewGroup mBannerContainer;
    ViewGroup mExpressContainer;
    ViewGroup mSplashContainer;
    /**
     * Defaults are a 10 s preload timeout and an expiry of -1. DABaseData.isExpired treats a
     * non-positive expiry as never expiring.
     */
    int preloadTimeoutSeC = 10, preloadExpireSec = -1;
    boolean inited = false;
    String appId, appKey;

    /**
     * Passes the stored fields back into init. Before any init call, that means 10, -1 and null
     * ids.
     */
    public void reInit(Context app){
        init(app, preloadTimeoutSeC, preloadExpireSec, appId, appKey);
    }

    public void init(Context app, int preloadTimeoutSec, int preloadExpire, String aid, String akey){
        updateParams(preloadTimeoutSec, preloadExpire, aid, akey);
    }

    public void updateParams(int preloadTimeoutSec, int preloadExpire, String aid, String akey){
        preloadTimeoutSeC = preloadTimeoutSec;
        preloadExpireSec = preloadExpire;
        appId = aid;
        appKey = akey;
    }

    public boolean hasInited(){
        return inited;
    }

    public void bindActivity(MainActivity activity, ViewGroup banner, ViewGroup express, ViewGroup splash){
        this.mActivity = activity;
        this.mBannerContainer = banner;
        this.mExpressContainer = express;
        this.mSplashContainer = splash;
    }

    private void initBannerContainer(ViewGroup.LayoutParams vlParam){
        if(mBannerContainer != null){
            mBannerContainer.removeAllViews();
            if(mBannerContainer.getParent() != null){
                ((ViewGroup)mBannerContainer.getParent()).removeView(mBannerContainer);

            }
            mActivity.addAdView(mBannerContainer, vlParam);
        }
    }

    // 2: banner, 4: splash, 10: express
    private ViewGroup _getAdContainer(int adType) {
        ViewGroup  aContainer = null;
        // Any type other than 2, 4 or 10 yields null.
        switch (adType){
            case 2:{
                aContainer = mBannerContainer;
                break;
            }
            case 4:{
                aContainer = mSplashContainer;
                break;
            }
            case 10:{
                aContainer = mExpressContainer;
                break;
            }
        }
        return aContainer;
    }

    /**
     * The container is first emptied and detached from any earlier parent. A View that still has a
     * parent cannot be added to another ViewGroup, so re-adding without this would throw.
     */
    void initAdContainer(int adType, ViewGroup.LayoutParams vlParam){
        ViewGroup aContainer = _getAdContainer(adType);
        if(aContainer != null){
            aContainer.removeAllViews();
            if(aContainer.getParent() != null){
                ((ViewGroup)aContainer.getParent()).removeView(aContainer);

            }
            mActivity.addAdView(aContainer, vlParam);
        }
    }

    void showAdView(int adType, View adView){
        ViewGroup aContainer = _getAdContainer(adType);
        // The view is added only while the container is attached. If initAdContainer has not run,
        // or hideAdView has detached the container, the view is dropped.
        if(aContainer != null && aContainer.getParent() != null){
            aContainer.addView(adView);
        }
    }

    /**
     * Empties and detaches the container. A later showAdView then does nothing until
     * initAdContainer attaches it again.
     */
    void hideAdView(int adType, int closeCode, String msg) {
        ViewGroup aContainer = _getAdContainer(adType);
        if (aContainer != null) {
            aContainer.removeAllViews();
            if (aContainer.getParent() != null) {
                ((ViewGroup) aContainer.getParent()).removeView(aContainer);
            }
        }
    }
}
