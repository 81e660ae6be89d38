package com.sf.flat.social;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sf.flat.AppTestBase;
import com.sf.flat.MainActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the page's image-share flow against the WeChat SDK under Robolectric. Every share is
 * answered on "onShare" with an "r" of "ok" or "fail".
 */
public class ShareTest extends AppTestBase {
    private static final String WECHAT = "com.tencent.mm";
    private final Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();

    @Test
    public void shareRefusedByWeChatAnswersFail() throws Exception {
        // WeChat is not installed here, so the share is answered "fail" straight away.
        startMain();
        share(1);
        assertEquals("fail", ((JSONObject) answer("onShare")).getString("r"));
        // Cleared so that only an answer given after the app comes back to the front would show.
        page.clear();
        // Coming back to the front must not answer the same share a second time.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idleFor(500);
        assertNull(lastCall("onShare"));
    }

    @Test
    public void weChatAnswerReachesThePage() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        // ISO-8859-1 maps every byte to one char, so the binary class file scans without decoding
        // errors. The hex certificate the SDK holds is found by its leading digits.
        try (Scanner sdk = new Scanner(WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class"), "ISO-8859-1")) {
            // The installed package carries that certificate so the SDK takes it for the real
            // WeChat.
            weChat.signatures = new Signature[]{new Signature(sdk.findWithinHorizon(Pattern.compile("308202eb[0-9a-f]+"), 0))};
        }
        shadowOf(app.getPackageManager()).installPackage(weChat);
        startMain();
        // WeChat replies to <package>.wxapi.WXEntryActivity. That must be an alias of MainActivity
        // so the reply reaches the running activity through onNewIntent.
        Intent entry = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(entry, 0).activityInfo.targetActivity);

        // Type 2 goes to the timeline scene.
        share(2);
        SendMessageToWX.Req sent = new SendMessageToWX.Req();
        // The request WeChat would get is the next activity started by the app.
        sent.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertTrue(sent.message.mediaObject instanceof WXImageObject);
        assertEquals("ok", backFromWeChat(BaseResp.ErrCode.ERR_OK));

        // Both a cancel and no reply at all must answer "fail".
        share(1);
        assertEquals("fail", backFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL));
        share(1);
        assertEquals("fail", backFromWeChat(null));
    }

    /** the page asks to share, the gallery opens, the player picks an image and the app comes back, as on a device */
    private void share(int type) throws Exception {
        page.clear();
        call("WshareImage", "onShare", type);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A real 64x48 PNG, so the app can decode the picked file.
        File png = new File(app.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // Android delivers an activity result between onPause and onResume, and the same order is
        // kept here.
        instrumentation.callActivityOnPause(activity);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /** WeChat hands its answer (none when null) back to the app, which comes to the front again; the page's answer */
    private String backFromWeChat(Integer errCode) throws Exception {
        // No answer may come while WeChat is in front; the app waits for its reply.
        idleFor(500);
        assertNull(lastCall("onShare"));
        instrumentation.callActivityOnPause(activity);
        // With null, WeChat returns without a reply, and the resume alone must give the answer.
        if (errCode != null) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = errCode;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            // Token, SDK version, package and a checksum made by the SDK's own routine from that
            // version and package are sent. This makes the SDK accept the intent as coming from
            // WeChat.
            instrumentation.callActivityOnNewIntent(activity, new Intent().putExtras(extras)
                    .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                    .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                    .putExtra(ConstantsAPI.APP_PACKAGE, WECHAT)
                    .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.b.a(null, Build.SDK_INT, WECHAT)));
        }
        instrumentation.callActivityOnResume(activity);
        idleFor(500);
        // Exactly one answer: the reply and the resume must not both answer.
        assertEquals(1, page.size());
        return ((JSONObject) answer("onShare")).getString("r");
    }
}
