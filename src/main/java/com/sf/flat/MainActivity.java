/*
 * Hosts the web game content in a full-screen activity. onCreate stacks a black web-view container
 * under a LoadingView and may first play a queued splash ad. The first onResume then runs the
 * permission check and startLoadX5Core, which creates either a DWebView or an XWebView; X5
 * initialisation has a 10-second fallback. Progress reaches the LoadingView through updateProgress
 * on the current loadingType track, and hideLogoView removes the overlay unless a home download is
 * still pending. Home download and APK update callbacks, dialogs, RxBus share events, back presses
 * and touches link the page's JavaScript bridge to native code.
 */
package com.sf.flat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.col.pp.PPC;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ga.flat.LoadingView;
import com.sf.flat.da.DAManager;
import com.sf.flat.da.DefendHelper;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.event.Events;
import com.sf.flat.social.social.core.SocialHandler;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.LogcatManager;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.sf.script.EVHelper;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QbSdk.PreInitCallback so that initX5Environment in startLoadX5Core reports back
 * through onViewInitFinished and onCoreInitFinished.
 */
public class MainActivity extends Activity implements QbSdk.PreInitCallback {
    public static final String TAG = "MainActivity";
    /**
     * Holds the most recently created instance. onCreate overwrites it, and safeExit and
     * getMainActivity read it.
     */
    private static MainActivity mainActivity = null;
    private FrameLayout rootView = null;
    private FrameLayout webViewframeLayout = null;
    LoadingView mLoadingView = null;

    /**
     * Stays null until dloadWebView or xloadWebView succeeds. Both return early once it is set, so
     * the first successful creation wins.
     */
    public IWebView mWebView = null;
    /**
     * Stays true until onViewInitFinished or the timeout in startLoadX5Core clears it. Whichever
     * runs first creates the web view, and the later one does nothing.
     */
    private boolean waitX5Init = true;
    /**
     * Given in seconds. startLoadX5Core multiplies it by 1000, so the timeout is 10000 ms.
     */
    private int MAX_WAIT_X5_TIME = 10;


    /**
     * Selects the progress track: APP_LOAD_TYPE at start, H5_LOAD_TYPE once a web view loads its
     * URL, and SECOND_H5_LOAD_TYPE after a home-download restart.
     */
    private int loadingType = LoadingView.APP_LOAD_TYPE;
    /**
     * Lets only the first onResume start the permission and web-view chain.
     */
    private boolean webViewInited = false;
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together under request code REQUEST_EXTERNAL_STORAGE (1).
     */
    public static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Holds the parsed splash descriptor while a splash is pending or playing. It is reset to null
     * when the splash ends or is not eligible.
     */
    JSONObject mSplashObj = null;
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    private void updateXWebViewProgress(int progress){
        updateProgress(progress, LoadingView.APP_LOAD_TYPE);
    }

    /**
     * The LoadingView is dropped in hideLogoView, so any progress update after that is a no-op.
     */
    private void updateProgress(int progress, int type){
        if (mLoadingView != null) {
            mLoadingView.updateProgress(progress, type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A non-null value here means an earlier instance existed while the static field survived,
        // so XFramework is told about the restart before the reference is replaced.
        if (mainActivity != null) {
            XFramework.onRestart();
        }
        mainActivity = this;


        hideSystemUI();

        // Subscribes to share events before any content is shown.
        init();

        // 30 * 1000 gives a 30000 ms session continuation window for analytics.
        MobclickAgent.setSessionContinueMillis(30 * 1000L);

        rootView = new FrameLayout(this);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The container is added before the LoadingView, so the loading overlay draws on top of
        // every web or ad view inside it.
        webViewframeLayout = new FrameLayout(this);
        webViewframeLayout.setBackgroundColor(Color.BLACK);
        rootView.addView(webViewframeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mLoadingView = new LoadingView(this);
        rootView.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootView);

        // Starts the app track at 1. fakeXWebViewProgress later advances it from there.
        updateXWebViewProgress(1);

        // Binds the activity before onSplash and play use DAManager.
        DAManager.getInstance().bindActivity(this);

        String sp = XFramework.getJSData("cmd.da.nextSplash",null);
        // Clears the stored value right after reading it, so a queued splash is consumed at most
        // once.
        XFramework.clearJSData("cmd.da.nextSplash");
        if(sp!=null){
           try {
               mSplashObj = new JSONObject(sp);
               int aid = mSplashObj.optInt("aid",-1);
               int cid = mSplashObj.optInt("cid",-1);
               // getString throws when "code" is absent. The catch below then skips the splash,
               // and the loading view stays visible.
               String code = mSplashObj.getString("code");
               // && binds tighter than ||, so the test reads (aid is 1 or 18 and
               // isPreload(aid,4,code)) or aid is 12. For example, aid 12 plays without a preload
               // check, while aid 18 needs a preloaded ad.
               if((aid==1 || aid == 18) && DAManager.getInstance().isPreload(aid,4,code) || aid == 12){
                   final long playTS = System.currentTimeMillis();
                   // Hides the overlay while the splash runs. Both outcomes below make the content
                   // visible again.
                   mLoadingView.setVisibility(View.INVISIBLE);
                   DAManager.getInstance().onSplash(aid,cid, code, new DAManager.INetListener() {

                       // Kept on the listener object so the nested play callback can count clicks
                       // and record time-to-show for onSplashEnd.
                       int clkCnt = 0;
                       long showDS = 0;
                       @Override
                       public void onComplete(boolean succ, JSONObject info) {
                          UIKit.post(()-> {
                              // Reads the duration "p" only on success, so info is never read when
                              // succ is false. A result of 0 skips playback.
                              final long optLong = succ?info.optLong("p", 0):0;
                              LogHelper.log("splash begin :"+optLong);
                              if(optLong>0){
                                  DAManager.getInstance().play(aid, 4, code, new BaseDaCallback() {
                                      @Override
                                      public void onStartPlay() {
                                          // Milliseconds from playTS to the moment the ad starts,
                                          // for example 1200 if it starts 1.2 s after the splash
                                          // began.
                                          showDS = System.currentTimeMillis()-playTS;
                                      }
                                      @Override
                                      public void onClick() {
                                          clkCnt++;
                                      }

                                      @Override
                                      public void onClose(int reason, String errMessage, JSONObject errParams) {
                                          // Restores whichever layer is current: the LoadingView
                                          // if it still exists, otherwise the web view.
                                          mSplashObj = null;
                                          if(mLoadingView!=null){
                                              mLoadingView.setVisibility(View.VISIBLE);
                                          }else{
                                              if(mWebView!=null)
                                                  mWebView.setVisibility(View.VISIBLE);
                                          }
                                          // Reports the duration, close reason, clicks, error,
                                          // time-to-show and total elapsed time since playTS.
                                          DAManager.getInstance().onSplashEnd(optLong, reason,clkCnt,
                                                  errMessage,showDS,System.currentTimeMillis()-playTS);
                                      }
                                  }, null,optLong,0, false);
                              }else{
                                  // No playable duration: restores the visible layer the same way
                                  // but reports nothing.
                                  mSplashObj = null;
                                  if(mLoadingView!=null){
                                      mLoadingView.setVisibility(View.VISIBLE);
                                  }else{
                                      if(mWebView!=null)
                                          mWebView.setVisibility(View.VISIBLE);
                                  }
                              }
                          });
                       }
                   });
               }else{
                   // The splash is not eligible, so the descriptor is discarded and the loading
                   // view stays hidden.
                   mSplashObj = null;
               }

           }catch (Throwable e){

           }
        }
    }

    /**
     * When any permission is missing, loading continues from onRequestPermissionsResult; otherwise
     * it continues immediately.
     */
    private void checkPermission() {
        if (MainActivity.shouldAskStoragePermission(this,PERMISSIONS_STORAGE)) {
            MainActivity.requestStoragePermissions(this);
        } else {
            startLoadX5Core();
        }
    }

    private void startLoadX5Core(){
        PPC.init(this,""+XGPathHelper.GameID);
        DefendHelper.instance().init(this);
        // Logcat capture runs only in debug builds and is stopped in onDestroy.
        if(Utils.isDebug()){
            LogcatManager.getInstance().startLogcat();
        }
        // Starts simulated app-track progress before the web view exists.
        fakeXWebViewProgress();


        // Three paths follow. EVHelper.isSFOwnPhone uses DWebView at once. An uninitialised X5
        // core is initialised asynchronously with a timeout fallback. An already initialised core
        // gets an XWebView directly.
        if(EVHelper.isSFOwnPhone()){
            waitX5Init = false;
            dloadWebView();
        }else if (!QbSdk.isTbsCoreInited()) {
            LogHelper.log("process x5 start init");
            QbSdk.initX5Environment(getApplicationContext(), this);
            // After 10 * 1000 = 10000 ms, if onViewInitFinished has not cleared waitX5Init, falls
            // back to DWebView.
            UIKit.postDelayed(MAX_WAIT_X5_TIME * 1000, ()->{
                if(waitX5Init){
                    LogHelper.log("x5 init timeout loadingType: "+loadingType+" waitX5Init:"+waitX5Init);
                    waitX5Init = false;
                    dloadWebView();
                }
            });
        } else {
            LogHelper.log("x5 inited");
            xloadWebView();
        }
    }

    /**
     * Forwards the value to the current track. At 100, if a new home package is downloading and
     * this is still the first H5 load, only isCanShowHome is set and the download handlers decide
     * when to hide. For example, with hasNewHome true and loadingType H5, 100 returns early; after
     * onSecondLoadStart the next 100 hides the overlay.
     */
    public void updateH5Loading(int value) {
        LogHelper.log("updateH5Loading:"+value);
        if(mLoadingView==null)return;
        updateProgress(value, loadingType);
        if (value == 100) {
            if(hasNewHome){
                if(loadingType == LoadingView.H5_LOAD_TYPE){
                    isCanShowHome = true;
                    return;
                }

            }
            hideLogoView();
        }
    }

    public void downloadH5Progress(int value){
        updateProgress(value, LoadingView.DOWNLOAD_H5_TYPE);
    }

    /**
     * Relaunches the app: it builds the launch intent with CLEAR_TOP and a REBOOT extra, then
     * System.exit(0) ends the process. A null launch intent throws and is only logged.
     */
    public void forceUsedX5(){
        UIKit.post(()->{
            try {
                Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStartActivity.putExtra("REBOOT","reboot");
                startActivity(mStartActivity);
                System.exit(0);
            }catch (Throwable e){
                LogHelper.e(TAG,"Throwable forceUsedX5"+e.getMessage());
            }
        });
    }

    /**
     * Acts only when both the overlay and the web view exist. It shows the web view, cancels the
     * loading timer and nulls mLoadingView, which turns later progress calls into no-ops.
     */
    public void hideLogoView() {
        LogHelper.e(TAG,"hideLogoView");
        UIKit.post(()->{
            if(mLoadingView != null && mWebView!=null) {
                mWebView.setVisibility(View.VISIBLE);
                mLoadingView.timeCancel();
                rootView.removeView(mLoadingView);
                mLoadingView = null;
            }
        });
    }

    /**
     * Shows a non-cancelable error dialog whose retry button runs funcName through
     * doJavaScriptSafe. An empty errStr falls back to a fixed network message, and a finishing
     * activity shows nothing.
     */
    public void onLoadErr(final String funcName,String errStr){
        UIKit.post(()->{
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            if (TextUtils.isEmpty(errStr)) {
                builder.setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~");
            } else {
                builder.setMessage(errStr);
            }
            builder.setPositiveButton("重试", (DialogInterface di, int i) -> {
                di.dismiss();
                JavaScriptSupport.get().doJavaScriptSafe(funcName);
            });
            builder.setCancelable(false);
            builder.show();
        });
    }


    /**
     * Creates the DWebView variant. Index 0 puts it beneath views later added through addAdView.
     * It stays invisible until hideLogoView, the splash close or onResume shows it.
     */
    public void dloadWebView(){
        if(mWebView!=null)return;
        try {
            DWebView wv = new DWebView(this);
            mWebView = wv;
            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(wv, 0, pp);
            wv.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if(getIntent().getBooleanExtra("webDebug",false)){
                    DWebView.setWebContentsDebuggingEnabled(true);
                }
            }
            // In debug builds a forceUrl intent extra overrides the start page. Otherwise
            // XGPathHelper.getHomePath is called with the bundled asset index page.
            wv.loadUrl( Utils.isDebug() && getIntent().getStringExtra("forceUrl")!=null?getIntent().getStringExtra("forceUrl"):XGPathHelper.getHomePath("file:///android_asset/app/index.html",true));
            wv.setBackgroundColor(0);
            wv.onResume();
            wv.setFocusable(true);
            // From here, progress values belong to the first H5 load track.
            loadingType = LoadingView.H5_LOAD_TYPE;

        }catch (Throwable w) {
            LogHelper.e(TAG, "!! dloadWebView: " + w.getMessage());
        }
    }

    /**
     * Same steps as dloadWebView but with XWebView.
     */
    public void xloadWebView() {
        if(mWebView != null)return;
        try {
            XWebView x5WebView = new XWebView(this);
            mWebView = x5WebView;
            FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webViewframeLayout.addView(x5WebView,0, pp);
            x5WebView.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                if (getIntent().getBooleanExtra("webDebug", false)) {
                    XWebView.setWebContentsDebuggingEnabled(true);
                }
            }
            x5WebView.loadUrl( Utils.isDebug() && getIntent().getStringExtra("forceUrl")!=null?getIntent().getStringExtra("forceUrl"):XGPathHelper.getHomePath("file:///android_asset/app/index.html",true));
            x5WebView.setBackgroundColor(0);
            x5WebView.onResume();
            x5WebView.setFocusable(true);
            loadingType = LoadingView.H5_LOAD_TYPE;
        }catch (Throwable e){
            // Resetting the field lets dloadWebView's null guard pass, so any X5 failure falls
            // back to DWebView.
            mWebView = null;
            dloadWebView();
            LogHelper.e(TAG, "!! xloadWebView: " + e.getMessage());
        }
    }


    /**
     * Every 100 ms, reports one point more than appPercent currently holds, and stops once it
     * reaches 100 or the overlay is removed. If each update lands in appPercent, going from 1 to
     * 100 takes 99 ticks, about 9.9 s.
     */
    private void fakeXWebViewProgress(){

        UIKit.postDelayed(100,()->{
            if(mLoadingView!=null){
                updateXWebViewProgress(mLoadingView.appPercent+1);
                if(mLoadingView.appPercent<100){
                    fakeXWebViewProgress();
                }else{
                    LogHelper.log("fakeXWebViewProgress finish");
                }
            }
        });
    }

    /**
     * Returns false until a web view exists.
     */
    public boolean isX5() {
        if (mWebView != null)
            return mWebView.isX5();
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ( mWebView != null ) {
            mWebView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Requests sticky immersive fullscreen with the navigation bar hidden. On Android P and later,
     * content also extends into short-edge display cutouts. onResume calls it again on every later
     * resume.
     */
    private void hideSystemUI() {
        //隐藏虚拟按键，并且全屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        getWindow().setAttributes(lp);
    }


    @Override
    public void onCoreInitFinished(){

    }

    /**
     * Set when a home download starts and cleared by the timeout or a non-mandatory failure.
     */
    private boolean hasNewHome = false;
    /**
     * Cleared by success, failure or the timeout, so the 20-second timer does nothing once an
     * outcome has arrived.
     */
    public boolean isNeedWaiting = false;
    /**
     * Set by updateH5Loading when the first load finished while a download was pending, so the
     * overlay can be hidden later.
     */
    private boolean isCanShowHome = false;
    public boolean hasNewHome() {
        return hasNewHome;
    }
    /**
     * When true, onStartDownloadHome skips its timeout and a failure shows a retry dialog instead
     * of giving up.
     */
    public boolean isMandatoryUpdate = false;
    public JSONArray retryUpdateInfo = null; //更新重试
    public boolean isForceApkUpdate = false;
    /**
     * onResume reads index 5 as the target version code.
     */
    public JSONArray retryUpdateApkInfo = null;
    /**
     * Marks a download as pending and, unless the update is mandatory, starts a 20000 ms timer. If
     * no outcome arrives by then, the new home is dropped and the overlay is hidden if the first
     * load already finished.
     */
    public void onStartDownloadHome(){
        LogHelper.e(TAG,"onStartDownloadHome");
        hasNewHome = true;
        isNeedWaiting = true;
        if(isMandatoryUpdate) return; //如果是强制更新 就不改成检测了
        UIKit.postDelayed(20000,()->{
            if(isNeedWaiting){
                isNeedWaiting = false;
                hasNewHome = false;
                if(isCanShowHome) {
                    LogHelper.e(TAG,"time out 20");
                    hideLogoView();
                }
            }
        });
    }

    /**
     * Reloads the home page through restartCommon and switches to the second track, so the next
     * 100 hides the overlay. Nothing happens if the overlay is already gone.
     */
    public void onHomeDownloadSuccess(){
        LogHelper.e(TAG,"onHomeDownloadSuccess");
        UIKit.post(()->{
            isNeedWaiting = false;
            if(mLoadingView!=null){
                restartCommon();
                onSecondLoadStart();
            }else{
                LogHelper.e(TAG,"!! mLoadingView null");
            }
        });

    }

    public void onHomeDownloadFail(){
        LogHelper.e(TAG,"onHomeDownloadFail");
        // A forced APK update in progress suppresses all home-failure handling.
        if(this.isForceApkUpdate) return; //如果强制apk升级中
        UIKit.post(()->{
            if(isMandatoryUpdate){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("当前网络不可用，请确认是否连接了可用的Wifi或移动网络，再点击重试~~");
                builder.setCancelable(false);
                // Retry dismisses the dialog and passes retryUpdateInfo back to update. A
                // JSONException is only printed.
                builder.setPositiveButton("重试",  (DialogInterface di, int i) -> {
                    di.dismiss();
                    try {
                        JavaScriptSupport.get().update(retryUpdateInfo);//开始重试
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                builder.show();
            }else{
                // Non-mandatory failure: stops waiting, drops the new home, and hides the overlay
                // if the first load already reached 100.
                isNeedWaiting = false;
                hasNewHome = false;
                if(isCanShowHome) hideLogoView();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume starts the load chain. Later resumes restore immersive mode, show the
        // web view if needed and resume it.
        if(!webViewInited){
            webViewInited = true;
            checkPermission();
        }else {
            hideSystemUI();
            if (mWebView != null ) {
                // Once the overlay is gone the web view must be visible, so it is shown again if
                // it is not.
                if(mLoadingView==null && !mWebView.isShown()) {
                    mWebView.setVisibility(View.VISIBLE);
                }

                mWebView.onResume();
            }

            // After 200 ms, if no social callback has been delivered, sends a fail result to the
            // stored callback and clears both flags, so the page's callback still resolves.
            if (Utils.isSocial) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Utils.isSocialCB && Utils.getCalback() != null) {
                            Utils.isSocialCB = true;
                            Utils.isSocial = false;
                            LogHelper.log("qq onResume");
                            JavaScriptSupport.get().doJavaScript(Utils.getCalback(), "{\"r\":\"fail\"}");
                        }
                    }
                }, 200);

            }

            LogHelper.log(" onResume: isForceApkUpdate->"+isForceApkUpdate);
            if(isForceApkUpdate) {
                // Uses index 5 only when the array has more than 5 entries, otherwise 0. For
                // example, 120 there with an installed version of 110 retries the update, while
                // 120 or higher installed clears the flag.
                int apkVersionCode = retryUpdateApkInfo != null && retryUpdateApkInfo.length() > 5 ? retryUpdateApkInfo.optInt(5, 0) : 0;
                if (XFramework.getVersionCode() < apkVersionCode) {
                    try {
                        JavaScriptSupport.get().update(retryUpdateApkInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    isForceApkUpdate = false;
                }
            }
        }

        MobclickAgent.onResume(this);
    }

    /**
     * Does nothing before a web view exists.
     */
    public void loadURLCommon(final String url) {
        if(mWebView!=null)
            this.mWebView.loadUrl(url);

    }

    /**
     * Notifies XFramework at once, then on the UI thread restarts DAManager and reloads the home
     * path in the existing web view.
     */
    public void restartCommon() {
        LogHelper.log("restartCommon");
        XFramework.onRestart();
        UIKit.post(()->{
            if (mWebView != null){
                DAManager.getInstance().onRestart();
                this.mWebView.restart(XGPathHelper.getHomePath("file:///android_asset/app/index.html",true));
            }
        });
    }

    public void onSecondLoadStart(){
        loadingType = LoadingView.SECOND_H5_LOAD_TYPE;
    }

    /**
     * Acts only if the timeout has not already fallen back. It posts to the UI thread, jumps the
     * app track to 30, and creates the X5 or system web view according to isX5.
     */
    @Override
    public void onViewInitFinished(boolean isX5) {
        LogHelper.log("process x5 onViewInitFinished:"+isX5+" waitX5Init:"+waitX5Init);
        if(waitX5Init){
            waitX5Init = false;
            UIKit.post(()->{

                mLoadingView.onWebViewInited();
                updateXWebViewProgress(30);

                if(isX5) {
                    xloadWebView();
                }else {
                    dloadWebView();
                }
            });
        }

    }
    /**
     * Returns true only on API 23 or later when at least one permission is not granted. Older
     * versions, and any thrown error, return false, so loading proceeds without asking.
     */
    public static boolean shouldAskStoragePermission(Activity activity,String[] permissions){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断在23目标版本中
                List<String> permissionList = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }
                if(permissionList.size()>0)
                    return true;
            }
        }catch (Throwable t){}
        return false;
    }
    public static void requestStoragePermissions(Activity activity) {
        // Always requests the static PERMISSIONS_STORAGE array.
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Continues loading whatever the grant results are, so a denial does not block the
            // game.
            case REQUEST_EXTERNAL_STORAGE: {
                TTAdSdk.getAdManager().requestPermissionIfNecessary(this);

                startLoadX5Core();

            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens an image picker whose result returns under SHARE_REQ (1000), distinct from the
     * permission request code 1.
     */
    public void launchGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SHARE_REQ);
    }

    private static final int SHARE_REQ = 1000;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With an OK result under SHARE_REQ, decodes the picked bitmap and routes it by
        // event.type: 1 to wxShareImageImpl, 2 to wxShareImageTimeLine. Other types do nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case SHARE_REQ:
                    try {
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        // Turning a null bitmap into an exception sends it down the same fail path
                        // as a decode error.
                        if (bmp == null) throw new IOException("undecodable image");
                        if (event != null) {
                            if (event.type == 1) {
                                JavaScriptSupport.get().getSocialJSDelegate().wxShareImageImpl(bmp, event.callback);
                            } else if (event.type == 2) {
                                JavaScriptSupport.get().getSocialJSDelegate().wxShareImageTimeLine(bmp, event.callback);
                            }
                        }
                    }catch (Throwable e){
                        LogHelper.e(TAG, "share image: " + e.getMessage());
                        if (event != null) JavaScriptSupport.get().doJavaScript(event.callback, "{\"r\":\"fail\"}");
                    }
                    break;
            }
        } else if (requestCode == SHARE_REQ && event != null) {
            JavaScriptSupport.get().doJavaScript(event.callback, "{\"r\":\"fail\"}");
        }
        // Every result, including shares, is also forwarded to SocialHandler.
        SocialHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SocialHandler.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Holds the last share event received. Its callback receives the result of the next gallery
     * pick.
     */
    private Events.WXShareEvent event = null;

    private Disposable shareSubscription = null;

    /**
     * Events are delivered on the main thread. A WXShareEvent is stored and then opens the
     * gallery, and other event types are ignored.
     */
    private void init() {

        shareSubscription = RxBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof Events.WXShareEvent) {
                        event = (Events.WXShareEvent) o;
                        launchGallery();
                    }
                });
    }

    /**
     * Finishes the instance held in the static field on the UI thread.
     */
    public static void safeExit(){
        UIKit.post(()->{
            getMainActivity().finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the RxBus subscription created by init in onCreate.
        shareSubscription.dispose();
        LogcatManager.getInstance().stopLogcat();
    }

    @Override
    public void onStop() {

        super.onStop();
    }


    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            LogHelper.log("onConfigurationChanged land");
        } else if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            LogHelper.log("onConfigurationChanged port");
        }
    }

    /**
     * Expects a Configuration orientation constant. A value equal to the current orientation
     * changes nothing, and any value other than landscape requests portrait.
     */
    public void updateOrientation(int orientation) {
        if (orientation != this.getResources().getConfiguration().orientation) {
            if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Does not call super, so the back key never finishes the activity here; it is handed to the
     * page through eventBack.
     */
    @Override
    public void onBackPressed() {
        LogHelper.log("back onBackPressed");
        JavaScriptSupport.get().eventBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Passes every touch to PPC.dt before normal dispatch.
        PPC.dt(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Appended after the web view at index 0, so ad views draw above it but below the LoadingView.
     */
    public void addAdView(View view, ViewGroup.LayoutParams params){
        webViewframeLayout.addView(view, params);
    }

    /**
     * Each button is added only when its label is non-empty. The left button reports "ok" to
     * funcName and the right button reports "cancel".
     */
    public void onShowDialog(final String funcName,String title,String msg,String leftmsg,String rightmsg){
        UIKit.post(()->{
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(msg);

            if (!TextUtils.isEmpty(leftmsg)) {
                builder.setPositiveButton(leftmsg, (DialogInterface di, int i) -> {
                    di.dismiss();
                    JavaScriptSupport.get().doJavaScript(funcName,"{\"r\":\"ok\"}");
                });
            }

            if (!TextUtils.isEmpty(rightmsg)) {
                builder.setNegativeButton(rightmsg, (DialogInterface di, int i) -> {
                    di.dismiss();
                    JavaScriptSupport.get().doJavaScript(funcName,"{\"r\":\"cancel\"}");
                });
            }
            builder.setCancelable(false);
            builder.show();
        });
    }

    /**
     * Provides empty implementations of every IDaCallback method, so callers such as the splash in
     * onCreate override only the events they need.
     */
    static class BaseDaCallback implements IDaCallback {

        @Override
        public void onLoadNativeBaDataSuccess(String baData) {

        }

        @Override
        public void onLoadSuccess(JSONObject extra, JSONObject daInfo) {

        }

        @Override
        public void onStartPlay() {

        }

        @Override
        public void onLoadFail(String errorMsg) {

        }

        @Override
        public void onClick() {

        }

        @Override
        public void onClose(int reason,String errMessage, JSONObject errParams) {

        }
    }

}
