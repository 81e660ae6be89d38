package com.sf.flat.http.server;

import com.sf.flat.XGPathHelper;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地服务: 在 127.0.0.1:port 提供热更新首页目录的文件
 */
public class SimpleFileServer extends NanoHTTPD {
    private static SimpleFileServer server;

    private SimpleFileServer(int port) {
        super("127.0.0.1", port);
    }

    public static synchronized void init(int port) {
        if (server != null) return;
        try {
            SimpleFileServer s = new SimpleFileServer(port);
            s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            server = s;
        } catch (IOException e) {
            LogHelper.log("file server " + port + " " + e.getMessage());
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        File home = new File(XGPathHelper.getHomeDir());
        File file = new File(home, uri.endsWith("/") ? uri + "index.html" : uri);
        if (!file.isFile() || !FileUtils.isInside(file, home)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
