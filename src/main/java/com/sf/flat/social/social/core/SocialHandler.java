package com.sf.flat.social.social.core;

import android.content.Intent;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 社交平台的回调; 目前只接了微信, 它的结果经 onNewIntent 回来
 */
public class SocialHandler {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
        if (intent == null || SocialConfig.getWXAPI() == null) return;
        SocialConfig.getWXAPI().handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                LogHelper.log("wx resp " + resp.errCode);
                Utils.isSocialCB = true;
                Utils.isSocial = false;
                if (Utils.getCalback() != null) {
                    JavaScriptSupport.get().doJavaScript(Utils.getCalback(),
                            resp.errCode == BaseResp.ErrCode.ERR_OK ? "{\"r\":\"ok\"}" : "{\"r\":\"fail\"}");
                }
            }
        });
    }
}
