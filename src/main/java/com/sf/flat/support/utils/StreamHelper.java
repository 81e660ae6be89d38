package com.sf.flat.support.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamHelper {
    /**
     * 读出流的全部内容; maxLen < 0 时不限长度, buffer 为空时按 bufferSize 分配
     */
    public static byte[] dumpStreamAsByteArray(InputStream in, int maxLen, int bufferSize, byte[] buffer) throws IOException {
        // A caller's buffer is used whole, and bufferSize is then ignored.
        if (buffer == null) buffer = new byte[bufferSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        // Each read asks for at most what is left under maxLen, so the result never exceeds it;
        // maxLen 10 with an 8-byte buffer reads 8, then 2.
        while ((maxLen < 0 || out.size() < maxLen) && (n = in.read(buffer, 0,
                maxLen < 0 ? buffer.length : Math.min(buffer.length, maxLen - out.size()))) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
