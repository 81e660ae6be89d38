package com.sf.flat.sj;

import android.graphics.Bitmap;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.event.Events;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.json.JSONArray;
import org.json.JSONException;

public class SocialJSDelegate {
    public static final String TAG = "SocialJSDelegate";
    private static final int THUMB_SIZE = 150;

    private String getSocialFunctionName(String function) {
        return "W" + function;
    }

    /**
     * WshareImage [callback, type]: type 1 好友, 2 朋友圈; MainActivity 选图后调用 wxShareImageImpl / wxShareImageTimeLine
     */
    public boolean onSocial(String methodName, JSONArray args) throws JSONException {
        if (methodName.equals(getSocialFunctionName("shareImage"))) {
            RxBus.getInstance().post(new Events.WXShareEvent(args.getInt(1), args.getString(0)));
            return true;
        }
        return false;
    }

    public void wxShareImageImpl(Bitmap bmp, String callback) {
        shareImage(bmp, SendMessageToWX.Req.WXSceneSession, callback);
    }

    public void wxShareImageTimeLine(Bitmap bmp, String callback) {
        shareImage(bmp, SendMessageToWX.Req.WXSceneTimeline, callback);
    }

    private void shareImage(Bitmap bmp, int scene, String callback) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE * bmp.getHeight() / bmp.getWidth(), true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;

        // 选图返回时 onActivityResult 之后紧接着 onResume: 在它之后再发, 免得它的兜底先答 fail
        UIKit.post(() -> {
            Utils.isSocial = true;
            Utils.isSocialCB = false;
            Utils.setCalback(callback);
            if (SocialConfig.getWXAPI() == null || !SocialConfig.getWXAPI().sendReq(req)) {
                LogHelper.log("wx share refused");
                Utils.isSocialCB = true;
                Utils.isSocial = false;
                JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"fail\"}");
            }
        });
    }
}
