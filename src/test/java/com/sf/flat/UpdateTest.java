package com.sf.flat;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.sf.flat.dl.AppDownloadTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives home and APK updates and ad app downloads against a local NanoHTTPD server. hits counts
 * requests per path.
 */
public class UpdateTest extends AppTestBase {
    private static final String HOME = "<html>new home</html>";
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final CountDownLatch release = new CountDownLatch(1);
    private NanoHTTPD server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads it back.
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String uri = session.getUri();
                int n = hits.merge(uri, 1, Integer::sum);
                try {
                    // && binds tighter than ||, so home.zip always succeeds, while flaky.zip
                    // answers 404 on its first request and the zip from the second on.
                    if (uri.equals("/home.zip") || uri.equals("/flaky.zip") && n > 1) return body(homeZip(), -1);
                    // Serves the build's resource package from target, so the test needs that file
                    // to exist.
                    if (uri.equals("/game.apk")) return body(Files.readAllBytes(new File("target/resources.ap_").toPath()), -1);
                    // Announces 1 << 20 = 1048576 bytes but sends at most 1024 bytes per 20 ms,
                    // about 1024 reads or 20 s, so the download is still running when it is
                    // cancelled.
                    if (uri.equals("/slow.apk")) return body(null, 1 << 20);
                    // Holds the request for up to 10 s until release counts down, then falls
                    // through to 404.
                    if (uri.equals("/late.zip")) release.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "none");
            }

            Response body(byte[] bytes, int length) {
                InputStream in = bytes != null ? new java.io.ByteArrayInputStream(bytes) : new InputStream() {
                    public int read() { return 0; }
                    public int read(byte[] b, int off, int len) {
                        // An interrupt ends the body with -1 instead of sleeping on.
                        try { Thread.sleep(20); } catch (InterruptedException e) { return -1; }
                        return Math.min(len, 1024);
                    }
                };
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", in, bytes != null ? bytes.length : length);
            }
        };
        // The second argument makes the server threads daemons.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @After
    public void stopServer() {
        // Frees any request still blocked on late.zip before stopping; otherwise it would wait out
        // its 10 s.
        release.countDown();
        server.stop();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getListeningPort() + path;
    }

    private static byte[] homeZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(HOME.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private void update(int kind, String path, boolean forced, int versionCode) {
        call("Supdate", new JSONArray(Arrays.asList(kind, url(path), forced, "game", "com.sf.fkyx", versionCode)));
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 status is returned as text, so an assert shows the code.
        if (c.getResponseCode() != 200) return "" + c.getResponseCode();
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes next() return the whole body.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private void pauseResume() {
        Instrumentation ins = new Instrumentation();
        ins.callActivityOnPause(activity);
        ins.callActivityOnResume(activity);
        idle();
    }

    private Intent installer() {
        Intent[] started = new Intent[1];
        // Each call consumes one started activity, so a second call needs a second start.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        return started[0];
    }

    private static void retry() {
        AlertDialog[] dialog = new AlertDialog[1];
        waitFor(() -> (dialog[0] = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing());
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private JSONObject answered(String cb, int r) throws Exception {
        // Skips earlier answers of the callback until its last one starts with the given r.
        waitFor(() -> lastCall(cb) != null && lastCall(cb).optString(0).startsWith("{\"r\":" + r));
        return new JSONObject(lastCall(cb).getString(0));
    }

    @Test
    public void homeUpdateUnpacksAndRestartsOnTheServedHome() throws Exception {
        startMain();
        update(1, "/home.zip", false, 0);
        // The restart points at port 5519, not at the test server, and that port then serves the
        // unpacked home.
        waitFor(() -> page.contains("restart:http://127.0.0.1:5519/index.html"));
        call("SrestartFinish");
        assertEquals(100, activity.mLoadingView.downloadSecondPercent);
        assertEquals(HOME, get("http://127.0.0.1:5519/index.html"));
        // "/" serves index.html with content type text/html.
        assertEquals(HOME, get("http://127.0.0.1:5519/"));
        assertEquals("text/html", new URL("http://127.0.0.1:5519/").openConnection().getContentType());
        call("SupdateH5Loading", 100);
        assertNull(activity.mLoadingView);
    }

    @Test
    public void failedHomeDownloadEndsTheWaitOrWhenForcedRetries() throws Exception {
        startMain();
        update(1, "/late.zip", false, 0);
        // Without forced, the page's 100 does not remove the loading view while late.zip is
        // pending. The 404 after release then ends the wait.
        call("SupdateH5Loading", 100);
        assertNotNull(activity.mLoadingView);
        release.countDown();
        waitFor(() -> activity.mLoadingView == null);

        // A forced download shows a retry dialog on failure. The retry's second request succeeds,
        // so flaky.zip is hit exactly twice.
        update(1, "/flaky.zip", true, 0);
        retry();
        waitFor(() -> new File(XGPathHelper.getHomeDir(), "index.html").exists());
        assertEquals(2, (int) hits.get("/flaky.zip"));
    }

    @Test
    public void apkUpdateInstallsANewerVersionAndResumeOffersItAgain() throws Exception {
        startMain();
        // With versionCode 1 no forced update is left pending after the resume.
        update(2, "/game.apk", true, 1);
        pauseResume();
        assertFalse(activity.isForceApkUpdate);

        update(2, "/game.apk", true, 2);
        assertTrue(installer().getData().getPath().endsWith("/apk/game.apk"));
        pauseResume();
        installer();
        // Two requests to game.apk in total, across both updates and the resume that offers the
        // install again.
        assertEquals(2, (int) hits.get("/game.apk"));
    }

    @Test
    public void adAppDownloadsWithProgressAndInstalls() throws Exception {
        startMain();
        call("DdaDown", "onDown", url("/game.apk"), "ad");
        assertEquals(AppDownloadTask.getAppPath("ad"), answered("onDown", 2).getString("path"));
        // The progress answer r:1 with p:100 is sent to the page as well as the final r:2 that
        // carries the path.
        assertTrue(page.contains("javascript:onDown(" + JSONObject.quote("{\"r\":1,\"p\":100}") + ")"));
        call("DdaIs", "onIs", "ad", "com.sf.fkyx");
        Uri apk = installer().getData();
        assertEquals("/apk/ad.apk", apk.getPath());
        // The install URI's authority resolves to FileProvider.
        assertEquals(FileProvider.class.getName(), app.getPackageManager().resolveContentProvider(apk.getAuthority(), 0).name);
        // A started install gives onIs no answer.
        assertNull(lastCall("onIs"));
    }

    @Test
    public void adAppDownloadErrorsAndCancelAnswerTheirStatus() throws Exception {
        startMain();
        call("DdaDown", "onDown", url("/none.apk"), "none");
        assertEquals("http 404", answered("onDown", 7).getString("msg"));

        call("DdaDown", "onSlow", url("/slow.apk"), "slow");
        // Waits for a progress answer first, so the cancel hits a running download. It answers r 3
        // and removes both the file and its .tmp.
        answered("onSlow", 1);
        call("DdaDownDel", url("/slow.apk"), "slow");
        answered("onSlow", 3);
        assertFalse(new File(AppDownloadTask.getAppPath("slow")).exists());
        assertFalse(new File(AppDownloadTask.getAppPath("slow") + ".tmp").exists());
    }

    @Test
    public void adAppInstallAnswersMissingAndInvalidFiles() throws Exception {
        startMain();
        call("DdaIs", "onIs", "gone", "com.x");
        // c is -101 for a missing file and -102 for a file that is not an APK; the invalid file is
        // also deleted and no installer starts.
        assertEquals(-101, answered("onIs", 7).getInt("c"));

        File bad = new File(AppDownloadTask.getAppPath("bad"));
        bad.getParentFile().mkdirs();
        Files.write(bad.toPath(), "not an apk".getBytes());
        // Cleared so that answered() reads only the second answer.
        page.clear();
        call("DdaIs", "onIs", "bad", "com.x");
        assertEquals(-102, answered("onIs", 7).getInt("c"));
        assertFalse(bad.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
