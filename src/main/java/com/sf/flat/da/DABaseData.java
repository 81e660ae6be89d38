package com.sf.flat.da;

import com.sf.flat.da.callback.IDaCallback;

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

    DABaseData(int t){
        daType = t;
    }

    void preload(int timeout){
        bLoading = true;
        bReady = false;
        loadTs = System.currentTimeMillis();
        final DABaseData daInfo = this;
        DAManager.getInstance().getHandler().postDelayed(()->{
            if(daInfo.bLoading){
                daInfo.bLoading = false;
                daInfo.bReady = false;
                if(daInfo.playCB != null){
                    daInfo.playCB.onClose(5, "", null);
                    daInfo.playCB = null;
                }else if(daInfo.preloadCB != null){
                    daInfo.preloadCB.onLoadFail("timeout");
                    daInfo.preloadCB = null;
                }
            }
        }, timeout * 1000);
    }

    boolean isExpired(long expire){
        if(expire <= 0)
            return false;
        long cur = System.currentTimeMillis();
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
