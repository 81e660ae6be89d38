package com.sf.flat.support.utils;

import java.io.Closeable;

public class IOUtils {
    /**
     * Closes c when it is not null; every Throwable from close is swallowed, errors included.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable e) {
        }
    }
}
