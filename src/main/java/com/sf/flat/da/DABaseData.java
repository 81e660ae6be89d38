/*
 * Holds the load and play state of one ad slot and sends each load outcome to either a play
 * callback or a preload callback. preload marks the slot as loading and arms a timeout on
 * DAManager's handler; _preloadSucc and _preLoadFail settle the state. When playCB is set, it
 * takes priority over preloadCB. The callback that fires is cleared, so it hears the outcome only
 * once. play, getAdObj, getAppInfo and getSSInfo do nothing or return null here.
 */
package com.sf.flat.da;

import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.sj.DAJSDelegate;

import org.json.JSONObject;

public class DABaseData{
    //ad type
    int daType;
    int bShowByApp = -1;
    long pid;
    String codeId;
    boolean bReady = false, bLoading = false;
    boolean bShow = false, bComplete = false, bCancel = false;
    boolean bLandscape = false;
    IDaCallback playCB;
    IDaCallback preloadCB;
    String preloadInfo;
    long loadTs;

    DABaseData(int type){
        daType = type;
    }

    void preload(int timeout){
        bLoading = true;
        bReady = false;
        loadTs = System.currentTimeMillis();
        // The timeout acts only if bLoading is still true, so a load that has already settled is
        // left alone. timeout is in seconds, so 10 becomes a delay of 10000 ms.
        DAManager.getInstance().getHandler().postDelayed(()->{
            if(bLoading){
                bLoading = false;
                bReady = false;
                if(playCB != null){
                    playCB.onClose(DAJSDelegate.STATUS_TIME_OUT, "", null);
                    playCB = null;
                }else if(preloadCB != null){
                    preloadCB.onLoadFail("timeout");
                    preloadCB = null;
                }
            }
        }, timeout * 1000);
    }

    boolean isExpired(long expire){
        if(expire <= 0)
            return false;
        long cur = System.currentTimeMillis();
        // A non-positive expire never expires. For example, with expire 30 and a load 31000 ms
        // ago, 31000 - 30000 > 0, so the slot counts as expired.
        return cur - loadTs - expire * 1000 > 0;
    }

    void play(){

    }

    void _onShow(){
        bShow = true;
        if(playCB != null){
            playCB.onStartPlay();
        }
    }

    void _onClick(){
        if(playCB != null){
            playCB.onClick();
        }
    }

    void _preLoadFail(String msg){
        bReady = false;
        bLoading = false;
        if(playCB != null){
            playCB.onLoadFail(msg);
            playCB = null;
        }else if(preloadCB != null){
            preloadCB.onLoadFail(msg);
            preloadCB = null;
        }
    }

    void _preloadSucc(){
        bReady = true;
        bLoading = false;
        // When a play request is already waiting, success goes straight to play() instead of
        // reporting the load result.
        if(playCB != null){
            play();
        }else if(preloadCB != null){
            preloadCB.onLoadSuccess(getAppInfo(), getSSInfo());
            preloadCB = null;
        }
    }

    Object getAdObj(){
        return null;
    }

    JSONObject getAppInfo(){
        return null;
    }

    JSONObject getSSInfo(){
        return null;
    }
}
