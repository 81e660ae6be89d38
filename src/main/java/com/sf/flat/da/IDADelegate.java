package com.sf.flat.da;

import android.content.Context;
import android.view.ViewGroup;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;

public interface IDADelegate {
    void init(Context ctx,int preloadTimeout,int preloadExpireTimeout,String argA,String argB);
    void bindActivity(MainActivity activity,ViewGroup container,ViewGroup drawContainer,ViewGroup playContainer);
    void reInit(Context ctx);
    boolean hasInited();
    void preload(int type,String codeId, IDaCallback callback,String params,long playId);
    void play(int type, String codeId, IDaCallback callback,String params,long playId,long playTime,boolean bFreedPlay);
    void closeDraw();
    void closePlay();
    void closePlay2(int type, String codeId);
    boolean isPreloaded(int type, String codeId);
    void updateParams(int action,int type,String codeId,String params);
    void dropPreload(int type, String codeId);
    void onRestart();
}
