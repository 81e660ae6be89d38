package com.sf.flat.da;

import android.view.View;
import android.widget.CheckBox;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.ga.flat.TestActivity;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.sf.flat.AppTestBase;
import com.sf.flat.XGPathHelper;
import com.sf.flat.support.utils.ReflectUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import das.DAServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Drives ad networks through the page calls. Every code gets its own callback, "pre" or "play"
 * plus the code.
 */
public class AdsTest extends AppTestBase {
    private static final String BANNER = "{\"iw\":600,\"ih\":90,\"it\":30}";
    private static final String EXPRESS = "{\"w\":300,\"h\":200,\"x\":0,\"y\":0}";

    @Before
    public void start() {
        startMain();
    }

    /** the first argument of every call of cb in the page, in order */
    private List<Object> args(String cb) {
        List<Object> list = new ArrayList<>();
        for (JSONArray call : calls(cb)) list.add(call.opt(0));
        return list;
    }

    /** the answers of an ad call: "r msg" each, joined by | */
    private String rs(String cb) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (Object a : args(cb)) {
            JSONObject o = new JSONObject((String) a);
            String msg = o.optString("msg");
            sb.append(sb.length() > 0 ? "|" : "").append(o.getInt("r")).append(msg.isEmpty() ? "" : " " + msg);
        }
        return sb.toString();
    }

    private JSONObject preload(int net, String code, int type, String extra) throws JSONException {
        // The trailing 42 comes back as S inside the answer's Si object.
        call("DdaPreload", "pre" + code, net, code, type, extra, 42);
        return (JSONObject) answer("pre" + code);
    }

    /** DdaPlay with play id 7; answers what the page got once the stand-in is done */
    private String play(int net, String code, int type, String extra) throws JSONException {
        // Play id 7 is what the server events carry as p.
        call("DdaPlay", "play" + code, net, code, type, extra, 7, 0, false);
        // Lets the ad run to its end, so the closing answers are in the page before they are read.
        idleFor(300);
        return rs("play" + code);
    }

    private static Object delegate(int net) {
        return ((Map<?, ?>) ReflectUtils.getObjecField(DAManager.getInstance(), "mMapDaDelegate")).get(net);
    }

    /** plays a Kuaishou reward video and clicks it, as the SDK calls the listener the delegate handed it */
    private void clickKsReward(String code) throws JSONException {
        preload(13, code, 5, "");
        // mMapLoadedComm is keyed by code.
        Object loaded = ((Map<?, ?>) ReflectUtils.getObjecField(delegate(13), "mMapLoadedComm")).get(code);
        Object ad = ReflectUtils.getObjecField(loaded, "ksAdObj");
        play(13, code, 5, "");
        ((KsRewardVideoAd.RewardAdInteractionListener) ReflectUtils.getObjecField(ad, "listener")).onAdClicked();
    }

    private List<Object> daList() throws JSONException {
        page.clear();
        call("SgetSupport", "onSup");
        JSONArray list = ((JSONObject) answer("onSup")).getJSONArray("daList");
        List<Object> nets = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            nets.add(list.get(i));
        }
        return nets;
    }

    private static String lastHost(int n) {
        waitFor(() -> DAServer.received("a/ue/").size() > n);
        List<String> hosts = DAServer.hosts("a/ue/");
        return hosts.get(hosts.size() - 1);
    }

    @Test
    public void csjRewardVideoIsPreloadedAndPlayedToItsReward() throws Exception {
        call("DdaInit", 1, 10, -1, "", "");
        // The token is sent in Si as t. It is cleared in finally so it does not reach other tests.
        call("SsetData", "prop.da.uToken", "tok");
        try {
            JSONObject pre = preload(1, "c5", 5, "");
            assertEquals(2, pre.getInt("r"));
            assertEquals("{\"S\":42,\"t\":\"tok\"}", pre.getJSONObject("Si").toString());
        } finally {
            call("SclearData", "prop.da.uToken");
        }
        // "9|2 [2]" is two answers: r 9 without msg, then r 2 with msg [2].
        assertEquals("9|2 [2]", play(1, "c5", 5, ""));
    }

    @Test
    public void tencentRewardVideoPlaysInBothVersions() throws Exception {
        call("DdaInit", 4, 10, -1, "", "");
        assertEquals(2, preload(4, "t5", 5, "").getInt("r"));
        assertEquals("9|2 [2]", play(4, "t5", 5, ""));
        assertEquals(2, preload(4, "t5v3", 5, "{\"v\":3}").getInt("r"));
        assertEquals("9|2 [2]", play(4, "t5v3", 5, "{\"v\":3}"));
    }

    @Test
    public void mintegralRewardVideoPlaysInItsPlacement() throws Exception {
        call("DdaInit", 8, 10, -1, "", "");
        assertEquals(2, preload(8, "m5", 5, "{\"placeid\":\"p1\"}").getInt("r"));
        assertEquals("9|2", play(8, "m5", 5, "{\"placeid\":\"p1\"}"));
        // Without a placeid the preload answers r 4.
        assertEquals(4, preload(8, "m5x", 5, "").getInt("r"));
    }

    @Test
    public void sigmobRewardVideoPlays() throws Exception {
        call("DdaInit", 12, 10, -1, "", "");
        assertEquals(2, preload(12, "s5", 5, "").getInt("r"));
        assertEquals("9|2", play(12, "s5", 5, ""));
    }

    @Test
    public void kuaishouRewardVideoPlaysToItsReward() throws Exception {
        call("DdaInit", 13, 10, -1, "", "");
        assertEquals(2, preload(13, "501", 5, "").getInt("r"));
        assertEquals("9|2 [2]", play(13, "501", 5, ""));
    }

    @Test
    public void kuaishouVideoErrorsReachTheOwnPhoneLogAsJson() throws Exception {
        File own = new File(XGPathHelper.getSdcardDataPath(), "sfownphone");
        own.getParentFile().mkdirs();
        assertTrue(own.createNewFile());
        try {
            // Codes 0 and 00 fail to load with 40003 "posId is empty"; 550 and 551 load.
            preload(13, "0", 5, "");
            preload(13, "00", 6, "");
            preload(13, "550", 5, "");
            preload(13, "551", 6, "");
            // For these codes the loaded entries are the interaction listeners themselves, so
            // their play errors are raised directly.
            Map<?, ?> loaded = (Map<?, ?>) ReflectUtils.getObjecField(delegate(13), "mMapLoadedComm");
            ((KsRewardVideoAd.RewardAdInteractionListener) loaded.get("550")).onVideoPlayError(1, 2);
            ((KsFullScreenVideoAd.FullScreenVideoAdInteractionListener) loaded.get("551")).onVideoPlayError(1, 2);
        } finally {
            // Deleted in finally so later tests stop logging events.
            own.delete();
        }
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SFEV")) {
            JSONObject event = new JSONObject(item.msg);
            // Only events whose m holds a JSON object are errors.
            if (event.optString("m").startsWith("{")) errors.add(event.getString("k") + " " + new JSONObject(event.getString("m")));
        }
        String loadError = " {\"code\":40003,\"msg\":\"posId is empty\"}", playError = " {\"code\":1,\"extra\":2}";
        assertEquals(Arrays.asList("ksRewardVideo" + loadError, "ksFullVideo" + loadError,
                "ksRewardVideo" + playError, "ksFullVideo" + playError), errors);
    }

    @Test
    public void interactionFullVideoAndSplashAdsLoadOnPlayAndCloseThemselves() throws Exception {
        // Columns: network, type, extra, expected answers. Type 4 on network 1 ends with
        // "timeover", and network 12 answers only 2.
        String[][] cases = {
                {"1", "3", "", "9|2"}, {"1", "3", "{\"v\":2}", "9|2"}, {"1", "6", "", "9|2"}, {"1", "4", "", "9|2 timeover"},
                {"4", "3", "", "9|2"}, {"4", "3", "{\"v\":3}", "9|2"}, {"4", "4", "", "9|2"},
                {"8", "6", "{\"placeid\":\"p1\"}", "9|2"}, {"12", "4", "", "2"}, {"13", "3", "", "9|2"}, {"13", "6", "", "9|2"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // The code "60" + i keeps every case apart, and the message names the failing case.
            assertEquals(Arrays.toString(c), c[3], play(Integer.parseInt(c[0]), "60" + i, Integer.parseInt(c[1]), c[2]));
        }
    }

    @Test
    public void bannerAndExpressAdsShowUntilThePageClosesThem() throws Exception {
        // Banners and express ads answer only 9 while they show.
        assertEquals("9", play(1, "c2", 2, BANNER));
        assertEquals("9", play(1, "c10", 10, EXPRESS));
        assertEquals("9", play(4, "t2", 2, BANNER));
        assertEquals("9", play(4, "t10", 10, EXPRESS));
        assertEquals("9", play(13, "510", 10, EXPRESS));
        call("DdaCloseDraw", 1, "c10");
        // DdaClose2 closes c2 with "2 close". DdaCloseDraw leaves c10 without an answer, and
        // DdaClosePlay then closes all the rest.
        call("DdaClose2", 1, 2, "c2");
        assertEquals("9|2 close", rs("playc2"));
        assertEquals("9", rs("playc10"));
        call("DdaClosePlay");
        for (String cb : new String[]{"playc10", "playt2", "playt10", "play510"}) {
            assertEquals(cb, "9|2 close", rs(cb));
        }
    }

    @Test
    public void unsupportedNetworksAndTypesAnswerNotSupport() throws Exception {
        // Columns: network, type, expected preload r, expected play r.
        String[][] cases = {{"99", "5", "4", "4"}, {"1", "7", "4", "8"}, {"4", "6", "4", "8"},
                {"8", "2", "4", "4"}, {"12", "10", "4", "8"}, {"13", "2", "4", "8"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            int net = Integer.parseInt(c[0]), type = Integer.parseInt(c[1]);
            // The placeid is always passed, so network 8 fails on its type rather than on a
            // missing placeid.
            preload(net, "70" + i, type, "{\"placeid\":\"p1\"}");
            assertEquals(Arrays.toString(c), c[2] + " not support", rs("pre70" + i));
            assertEquals(Arrays.toString(c), c[3] + " not support", play(net, "71" + i, type, "{\"placeid\":\"p1\"}"));
        }
    }

    @Test
    public void preloadAndPlayTimeOutAfterTheInitTimeout() throws Exception {
        // A timeout of 0 makes the preload answer "4 timeout" and the play answer 5. The finally
        // restores the 10 the other tests use.
        call("DdaInit", 1, 0, -1, "", "");
        try {
            preload(1, "c5t", 5, "");
            idleFor(300);
            assertEquals("4 timeout", rs("prec5t"));
            assertEquals("5", play(1, "c5u", 5, ""));
        } finally {
            call("DdaInit", 1, 10, -1, "", "");
        }
    }

    @Test
    public void droppedPreloadIsNotPlayed() throws Exception {
        preload(1, "c5d", 5, "");
        call("DdaDrop", 1, "c5d", 5);
        call("DdaPlay", "playc5d", 1, "c5d", 5, "", 7, 0, false);
        // A play after a drop loads anew: it gives no answer at once and plays through after
        // idling.
        assertEquals("", rs("playc5d"));
        idleFor(300);
        assertEquals("9|2 [2]", rs("playc5d"));
    }

    @Test
    public void clickDislikeDownloadAndInstallAreReportedToTheDAServer() throws Exception {
        // Counts earlier events so only this test's six are read.
        int n = DAServer.received("a/ue/").size();
        call("SsetData", "prop.da.session", "s9");
        try {
            clickKsReward("520");
            assertEquals("9", play(1, "c2e", 2, BANNER));
            Object ad = ReflectUtils.getObjecField(ReflectUtils.getObjecField(delegate(1), "mShowingBanner"), "csjAdObj");
            TTAppDownloadListener download = (TTAppDownloadListener) ReflectUtils.getObjecField(ad, "downloadListener");
            download.onDownloadActive(100, 1, "a.apk", "App");
            download.onDownloadActive(100, 50, "a.apk", "App");
            download.onDownloadFinished(100, "a.apk", "App");
            download.onInstalled("a.apk", "App");
            download.onDownloadFailed(100, 1, "a.apk", "App");
            ((TTAdDislike.DislikeInteractionCallback) ReflectUtils.getObjecField(ad, "dislikeCallback")).onSelected(0, "ugly", false);
            idle();
            assertEquals("9|2 dislike:ugly", rs("playc2e"));
            waitFor(() -> DAServer.received("a/ue/").size() >= n + 6);
            List<String> events = new ArrayList<>();
            for (String body : DAServer.received("a/ue/").subList(n, n + 6)) {
                JSONObject req = new JSONObject(body);
                JSONObject e = req.getJSONArray("e").getJSONObject(0);
                events.add(req.getString("sid") + " " + e.getInt("t") + " " + e.getLong("p") + " " + e.optString("d"));
            }
            // Each entry is sid, t, p and d. The two onDownloadActive calls give a single t 3
            // event, so six calls make six events.
            assertEquals(Arrays.asList("s9 1 7 ", "s9 3 7 App", "s9 4 7 App", "s9 6 7 App", "s9 7 7 App", "s9 2 7 ugly"), events);
        } finally {
            call("SclearData", "prop.da.session");
        }
    }

    @Test
    public void isTestSendsToTheTestServer() throws Exception {
        // "1" sends events to the test host; once it is cleared, they go to the default host.
        call("SsetData", "ga_url_type", "1");
        try {
            int n = DAServer.received("a/ue/").size();
            clickKsReward("530");
            assertEquals("test-srv.example:9501", lastHost(n));
        } finally {
            call("SclearData", "ga_url_type");
        }
        int n = DAServer.received("a/ue/").size();
        clickKsReward("531");
        assertEquals("srv.example:9501", lastHost(n));
    }

    @Test
    public void defSessAnswersTheTongdunAndAliyunTokens() throws Exception {
        // as in a new process: Aliyun fetches its session 2 s after the first start (a looper reset between tests drops that)
        java.lang.reflect.Field helper = DefendHelper.class.getDeclaredField("_instance");
        helper.setAccessible(true);
        helper.set(null, new DefendHelper());
        startMain();
        // Both the false and the true call answer. The true call gets a token that differs from
        // the first one.
        call("DdaDefSess", "onTd", 2, false);
        waitFor(() -> !args("onTd").isEmpty());
        call("DdaDefSess", "onTd", 2, true);
        waitFor(() -> args("onTd").size() == 2);
        assertTrue(args("onTd").get(0).toString().matches("td[0-9a-f]{64}"));
        assertNotEquals(args("onTd").get(0), args("onTd").get(1));
        call("DdaDefSess", "onAli", 1, false);
        waitFor(() -> !args("onAli").isEmpty());
        call("DdaDefSess", "onAli", 1, true);
        waitFor(() -> args("onAli").size() == 2);
        assertTrue(args("onAli").get(0).toString().matches("[0-9a-f]{64}"));
        assertNotEquals(args("onAli").get(0), args("onAli").get(1));
    }

    @Test
    public void debugPanelSwitchesTakeANetworkOutAndBack() throws Exception {
        // The debug panel's checkboxes are found by their labels.
        View panel = Robolectric.buildActivity(TestActivity.class).setup().get().getWindow().getDecorView();
        String[] names = {"穿山甲", "腾讯", "Mint", "Sigmob", "快手"};
        int[] nets = {1, 4, 8, 12, 13};
        List<CheckBox> boxes = new ArrayList<>();
        try {
            for (int i = 0; i < names.length; i++) {
                ArrayList<View> found = new ArrayList<>();
                panel.findViewsWithText(found, names[i], View.FIND_VIEWS_WITH_TEXT);
                boxes.add((CheckBox) found.get(0));
                // Each click takes that network out of daList. With all five out, network 13
                // answers "4 not support".
                boxes.get(i).performClick();
                assertFalse(daList().contains(nets[i]));
            }
            assertEquals("4 not support", play(13, "540", 5, ""));
        } finally {
            // Clicking again in finally puts all five back for the tests that follow.
            for (CheckBox box : boxes) {
                box.performClick();
            }
        }
        assertEquals(5, daList().size());
    }
}
