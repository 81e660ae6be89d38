package com.sf.flat.dl;

import com.sf.flat.XGPathHelper;
import com.sf.flat.support.utils.IOUtils;
import com.sf.flat.support.utils.UIKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 下载到文件; 回调在主线程
 */
public class AppDownloadTask extends AppTask {
    public static final int ERR_HTTP = -1;
    public static final int ERR_IO = -2;
    public static final int ERR_CANCELED = -3;

    private final String url;
    private final File target;
    private volatile boolean canceled = false;

    public static String getAppPath(String key) {
        return XGPathHelper.getDownLoadPath() + File.separator + "apk" + File.separator + key + ".apk";
    }

    public AppDownloadTask(String taskId, String url, File target, ITaskListener taskListener) {
        super(taskId, taskListener);
        this.url = url;
        this.target = target;
    }

    @Override
    public void start() {
        new Thread(this::download, "download-" + taskId).start();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    private void download() {
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != 200) {
                fail(ERR_HTTP, "http " + code);
                return;
            }
            long total = connection.getContentLength();
            target.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = -1, n;
            while ((n = in.read(buffer)) != -1) {
                if (canceled) {
                    fail(ERR_CANCELED, "canceled");
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    final int p = percent;
                    UIKit.post(() -> taskListener.onProgress(taskId, p));
                }
            }
            out.close();
            if (!tmp.renameTo(target)) {
                fail(ERR_IO, "rename " + target);
                return;
            }
            UIKit.post(() -> taskListener.onSuccess(taskId, target.getPath()));
        } catch (Exception e) {
            fail(ERR_IO, e.getMessage());
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
            if (connection != null) connection.disconnect();
            tmp.delete();
        }
    }

    private void fail(int code, String msg) {
        UIKit.post(() -> taskListener.onFailed(taskId, code, msg));
    }
}
