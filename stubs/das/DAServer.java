// Stand-in for the DA server (the ad-strategy service behind DAManager), which is not reachable here:
// an HTTPS server on 127.0.0.1:9501 that answers the paths the app posts to under /das/ and keeps the bodies.
package das;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import fi.iki.elonen.NanoHTTPD;

public class DAServer {
    public static final int PORT = 9501;
    private static final String CONTEXT = "/das/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static Server sServer;
    private static final Map<String, List<String>> sReceived = new HashMap<>();
    private static final Map<String, List<String>> sHosts = new HashMap<>();
    private static long sLastPlayId = 0;

    // Starts the server (once); throws when the key store is missing or the port is taken.
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        String ksPath = System.getProperty("da.keystore");
        if (ksPath == null || ksPath.isEmpty()) {
            throw new IllegalStateException("DAServer: system property da.keystore is not set");
        }
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ksPath)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            Server server = new Server();
            server.makeSecure(ssl.getServerSocketFactory(), null);
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            sServer = server;
        } catch (IOException e) {
            throw new UncheckedIOException("DAServer: cannot start on 127.0.0.1:" + PORT, e);
        } catch (Exception e) {
            throw new IllegalStateException("DAServer: cannot start", e);
        }
    }

    // The bodies received on a path such as "a/b/", oldest first.
    public static synchronized List<String> received(String path) {
        return new ArrayList<>(sReceived.getOrDefault(path, new ArrayList<>()));
    }

    // The Host headers of the requests received on a path, oldest first.
    public static synchronized List<String> hosts(String path) {
        return new ArrayList<>(sHosts.getOrDefault(path, new ArrayList<>()));
    }

    private static synchronized void keep(String path, String body, String host) {
        sReceived.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
        sHosts.computeIfAbsent(path, k -> new ArrayList<>()).add(host);
    }

    private static synchronized long newPlayId() {
        return ++sLastPlayId;
    }

    private static class Server extends NanoHTTPD {
        Server() {
            super("127.0.0.1", PORT);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return answer(session);
        }
    }

    private static NanoHTTPD.Response answer(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        String path = uri.startsWith(CONTEXT) ? uri.substring(CONTEXT.length()) : "";
        String answer = null;
        if (NanoHTTPD.Method.POST.equals(session.getMethod())) {
            switch (path) {
                case "a/i0/":
                    answer = "{\"r\":\"OK\",\"pt\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
                    break;
                case "a/b/":
                    answer = "{\"r\":\"OK\",\"p\":" + newPlayId() + "}";
                    break;
                case "a/ue/":
                case "a/e/":
                    answer = "{\"r\":\"OK\"}";
                    break;
                default:
            }
        }
        if (answer == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
        }
        try {
            keep(path, readBody(session), session.getHeaders().get("host"));
        } catch (IOException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", answer);
    }

    private static String readBody(NanoHTTPD.IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        int done = 0, n;
        while (done < body.length && (n = session.getInputStream().read(body, done, body.length - done)) != -1) {
            done += n;
        }
        return new String(body, 0, done, "UTF-8");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("DA server on https://127.0.0.1:" + PORT + CONTEXT);
        Thread.currentThread().join();
    }
}
