// Stand-in for the tutoring backend (part of stubs/server): the running server. It listens on
// 127.0.0.1 with HTTPS (and optionally plain HTTP), hands POSTs under /biz_hq/ to Api and serves
// /files/ and the app's pages (/legal/, /commonweb/) from the Store; at the stream addresses it
// hands out it answers RTMP's handshake (no video is sent). StandInServer is the public face; see
// there for settings.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Engine implements StandInServer.Control {

    /** Password of stubs/server/server.p12 and stubs/server/truststore.p12 (both PKCS12). */
    static final String KEYSTORE_PASSWORD = "standin";

    private final Store store;
    private final Api api;
    private final ExecutorService executor;
    private final HttpsServer https;
    private final HttpServer http;
    private final ServerSocket rtmp;

    @Override
    public void stop() {
        https.stop(0);
        try {
            rtmp.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        if (http != null) {
            http.stop(0);
        }
        executor.shutdownNow();
    }

    /** The last verification code the server sent to this phone (used or not), or null. */
    @Override
    public String lastVerificationCode(String phone) {
        synchronized (store) {
            Store.SentCode sent = store.sentCodes.get(phone);
            return sent == null ? null : sent.code;
        }
    }

    /**
     * Marks an order paid, as the payment provider would report it: a top-up is credited to the
     * student's coins (plus its bonus), a class purchase marks the classes bought. The order is
     * named by its trade number ("tradeno" of the order answer, out_trade_no in the Alipay order
     * string) or by its WeChat prepay id ("wx" + trade number). False when there is no such
     * unpaid order.
     */
    @Override
    public boolean markOrderPaid(String tradeNoOrPrepayId) {
        synchronized (store) {
            return api.markOrderPaid(tradeNoOrPrepayId, System.currentTimeMillis());
        }
    }

    /** Apps whose version code is below this one must upgrade (upgradeInfo.upgradeVersionCode). */
    @Override
    public void forceUpgradeBelow(String versionCode) {
        synchronized (store) {
            store.remoteConfig.getAsJsonObject("upgradeInfo").addProperty("upgradeVersionCode", versionCode);
        }
    }

    @Override
    public String presentIn(String courseScheduleId) {
        synchronized (store) {
            Store.Schedule s = store.schedules.get(courseScheduleId);
            return s == null ? "" : String.join(",", s.present);
        }
    }

    @Override
    public long billedSecondsIn(String courseScheduleId) {
        synchronized (store) {
            long seconds = 0;
            for (Map.Entry<String, Long> billed : store.billedSeconds.entrySet()) {
                if (billed.getKey().startsWith(courseScheduleId + "_")) {
                    seconds += billed.getValue();
                }
            }
            return seconds;
        }
    }

    Engine() throws Exception {
        File dir = new File(System.getProperty("stubs.server.dir", "stubs/server"));
        store = Store.load(new File(dir, "data.json"));
        api = new Api(store);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});

        https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("stubs.server.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "server.p12"))));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();

        String httpPort = System.getProperty("stubs.server.httpPort");
        if (httpPort != null) {
            http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(httpPort)), 50);
            http.createContext("/", this::handle);
            http.setExecutor(executor);
            http.start();
        } else {
            http = null;
        }

        rtmp = new ServerSocket(Integer.getInteger("stubs.server.rtmpPort", 1935), 50, loopback);
        executor.execute(this::acceptRtmp);
    }

    private void acceptRtmp() {
        while (!rtmp.isClosed()) {
            try {
                Socket socket = rtmp.accept();
                executor.execute(() -> rtmpHandshake(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** RTMP's handshake as its server: C0+C1 in, S0+S1+S2 (S2 echoing C1) out, C2 in; then it waits for the close. */
    private static void rtmpHandshake(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] c0c1 = new byte[1 + 1536];
            in.readFully(c0c1);
            if (c0c1[0] != 3) {
                return;
            }
            byte[] s1 = new byte[1536];
            new Random().nextBytes(s1);
            Arrays.fill(s1, 0, 8, (byte) 0);
            OutputStream out = s.getOutputStream();
            out.write(3);
            out.write(s1);
            out.write(c0c1, 1, 1536);
            out.flush();
            in.readFully(new byte[1536]);
            while (in.read() >= 0) {
                // no stream is sent; the player closes when it has seen the handshake
            }
        } catch (IOException e) {
            // the player went away
        }
    }

    private static SSLContext sslContext(File keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = Request.readAll(exchange.getRequestBody());
            if (path.startsWith("/files/") || path.startsWith("/legal/") || path.startsWith("/commonweb/")) {
                serveFile(exchange, path, method);
            } else if (!api.knows(path)) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            } else if (!"POST".equals(method)) {
                send(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
            } else {
                Request request = Request.parse(path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                String json;
                synchronized (store) {
                    json = api.answer(request);
                }
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer was already under way
            }
        } finally {
            exchange.close();
        }
    }

    /** GET or HEAD of a file; a single "Range: bytes=a-b" gets 206. */
    private void serveFile(HttpExchange exchange, String path, String method) throws IOException {
        Store.ServedFile file;
        synchronized (store) {
            file = store.files.get(path);
        }
        boolean head = "HEAD".equals(method);
        if (!head && !"GET".equals(method)) {
            send(exchange, 405, "text/plain; charset=utf-8", "GET only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int length = file.data.length;
        int from = 0;
        int to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    from = Math.max(0, length - Integer.parseInt(spec.substring(1)));
                } else {
                    from = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        to = Math.min(to, Integer.parseInt(spec.substring(dash + 1)));
                    }
                }
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain; charset=utf-8", "bad range".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + file.md5 + "\"");
        exchange.getResponseHeaders().set("Content-Type", file.contentType);
        int count = to - from + 1;
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count);
        OutputStream out = exchange.getResponseBody();
        out.write(file.data, from, count);
        out.close();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
