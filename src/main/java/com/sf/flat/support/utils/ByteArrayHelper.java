package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteArrayHelper {
    public static byte[] loadFileAsByteArray(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return StreamHelper.dumpStreamAsByteArray(in, -1, 8192, null);
        } finally {
            IOUtils.closeSilently(in);
        }
    }
}
