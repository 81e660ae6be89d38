package com.sf.flat.support.utils;

import com.sf.flat.XGPathHelper;

import java.io.File;

/**
 * 调试包: 把 logcat 输出到 document/logcat.txt
 */
public class LogcatManager {
    /**
     * Eager singleton; start and stop synchronize on it, so at most one logcat process runs.
     */
    private static final LogcatManager instance = new LogcatManager();
    private Process process;

    public static LogcatManager getInstance() {
        return instance;
    }

    public synchronized void startLogcat() {
        // A second start while one runs is ignored, so no second process writes to the same file.
        if (process != null) return;
        try {
            File dir = new File(XGPathHelper.getDocumentPath());
            dir.mkdirs();
            // stderr is merged into stdout, and the file is overwritten on each start, not
            // appended.
            process = new ProcessBuilder("logcat").redirectErrorStream(true)
                    .redirectOutput(new File(dir, "logcat.txt")).start();
        } catch (Throwable e) {
            LogHelper.log("logcat " + e.getMessage());
        }
    }

    public synchronized void stopLogcat() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
