/*
 * Acts as the launch screen and decides whether to wait for a splash ad preload before entering
 * the app. onCreate first drops repeated launches when this activity is not the task root.
 * splashDAIf then reads a JSON description from XFramework.getJSData under "cmd.da.nextSplash" and
 * initialises DAManager with its aid. For two aid values it waits for a preload; missing JSON,
 * malformed JSON and any other aid go straight to doEntryApp. doEntryApp starts the next screen
 * and finishes this one.
 */
package com.sf.flat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ga.flat.TestActivity;
import com.sf.flat.da.DAManager;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Holds the parsed "cmd.da.nextSplash" JSON. It stays null when that data is absent or fails
     * to parse.
     */
    private JSONObject mSplashObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When other activities already sit below this one in the task, a launcher tap (MAIN plus
        // LAUNCHER) or a VIEW intent finishes at once. The user goes back to what is already
        // running instead of restarting the splash flow. Any other intent still continues.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
                else if(Intent.ACTION_VIEW.equals(action)){
                    finish();
                    return;
                }
            }
        }
        splashDAIf();
    }
    private void splashDAIf(){
        String splashInfo = XFramework.getJSData("cmd.da.nextSplash", null);
        if(splashInfo != null)
        {
            try{
                mSplashObj = new JSONObject(splashInfo);
                int aid = mSplashObj.optInt("aid", -1);
                int cid = mSplashObj.optInt("cid", -1);
                // getString throws when "code" is missing, which falls into the outer catch and
                // enters the app without preloading. aid and cid fall back to -1 instead of
                // throwing.
                String codeId = mSplashObj.getString("code");
                // An SDK init failure is only logged, so the flow still reaches the aid check
                // below.
                try{
                    DAManager.getInstance().doInit(getApplicationContext(), aid);
                }catch (Throwable e){
                    LogHelper.log("CSJSDK.init " + e.getMessage());
                }
                // only channels 1 and 18 preload the splash ad before entering the app
                if(aid == 1 || aid == 18){
                    // The type 4 matches the splash entry of DABaseDelegate's container mapping.
                    // Success and failure both call doEntryApp, so the app is entered whichever
                    // way the preload resolves.
                    DAManager.getInstance().preload(aid, 4, codeId, new IDaCallback() {

                        @Override
                        public void onLoadSuccess(JSONObject appInfo, JSONObject ssInfo) {
                            LogHelper.log(" splash s");
                            doEntryApp();
                        }

                        @Override
                        public void onLoadFail(String msg) {
                            LogHelper.log(" splash f:" + msg);
                            doEntryApp();
                        }

                        @Override
                        public void onLoadNativeBaDataSuccess(String info) {

                        }

                        @Override
                        public void onStartPlay() {

                        }

                        @Override
                        public void onClick() {

                        }

                        @Override
                        public void onClose(int code, String msg, JSONObject ssInfo) {

                        }
                    }, null, 0);
                }
                else {
                    doEntryApp();
                    return;
                }
            }catch (Throwable e){
                doEntryApp();
                return;
            }
        }
        else{
            doEntryApp();
            return;
        }
    }

    private void doEntryApp(){
        // Utils.isDebug picks TestActivity over MainActivity. Calling finish after startActivity
        // removes the splash from the back stack, so Back does not return to it.
        Class<?> cls = Utils.isDebug() ? TestActivity.class : MainActivity.class;
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
    }
}
