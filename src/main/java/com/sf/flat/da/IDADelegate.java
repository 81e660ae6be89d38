/*
 * Contract each ad-network delegate implements: init takes timeouts and credentials, and
 * bindActivity supplies the host activity and view containers. Preload, play and the close calls
 * then act on an ad addressed by type and codeId, reporting through an IDaCallback.
 */
package com.sf.flat.da;

import android.content.Context;
import android.view.ViewGroup;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;

public interface IDADelegate {
    void init(Context ctx,int preloadTimeout,int preloadExpireTimeout,String appId,String appKey);
    void bindActivity(MainActivity activity,ViewGroup bannerContainer,ViewGroup expressContainer,ViewGroup splashContainer);
    void reInit(Context ctx);
    boolean hasInited();
    void preload(int type,String codeId, IDaCallback callback,String params,long ssValue);
    void play(int type, String codeId, IDaCallback callback,String params,long playId,long ssValue,boolean autoClose);
    void closeDraw();
    void closePlay();
    void closePlay2(int type, String codeId);
    boolean isPreloaded(int type, String codeId);
    void updateParams(int preloadTimeout,int preloadExpireTimeout,String appId,String appKey);
    void dropPreload(int type, String codeId);
    void onRestart();
}
