// Stand-in for the SDK's back-end servers (they can't be had here): one small HTTP(S) program on
// this machine. HTTP on the port of the SDK's server-URL setting; HTTPS on 443 for the hosts the
// code names, which the JVM's hosts file (stubs/server/hosts) maps to 127.0.0.1. Each answer is
// computed from the request; every request is printed and kept for the tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** The port of the SDK server URL in assets/taldalia_channel_config.properties. */
    public static final int HTTP_PORT = 18080;

    public interface Handler {
        /** Returns the body of a 200 answer (null: it answered through the request's exchange); a {@link Refusal} answers with its status. */
        String handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer with another status. */
    public static final class Refusal extends Exception {
        final int status;

        public Refusal(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String contentType;
        public final byte[] body;
        public final HttpExchange exchange;
        /** Query parameters and, for a form post, the form fields. */
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.contentType = type == null ? "" : type;
            this.body = body;
            this.exchange = exchange;
            parse(exchange.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(text());
            }
        }

        /** A parameter's value, "" when absent. */
        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    params.put(key, value);
                }
            }
        }
    }

    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    private static final List<Request> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    private static boolean started;

    private StubServer() {
    }

    /** Adds the answer for one path, on both the HTTP and the HTTPS side. */
    public static synchronized void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** Starts the server once in this JVM, with each part's routes. */
    public static synchronized void start() throws Exception {
        if (started) return;
        // Each part of the program adds its endpoints here.
        SdkRoutes.register();
        LogRoutes.register();
        ShareRoutes.register();
        PerfRoutes.register();
        RiskRoutes.register();
        CrashRoutes.register();
        ShellRoutes.register();
        OaidRoutes.register();
        DeviceRoutes.register();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        serve(http);
        String keystore = System.getProperty("stub.keystore");
        if (keystore != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            serve(https);
        }
        started = true;
    }

    /** The requests received so far on a path, oldest first. */
    public static List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Request r : RECEIVED) {
                if (r.path.equals(path)) out.add(r);
            }
        }
        return out;
    }

    /** Waits up to the given time for a request on a path; returns the newest, or null. */
    public static Request await(String path, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            List<Request> got = received(path);
            if (!got.isEmpty()) return got.get(got.size() - 1);
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    // Robolectric puts Conscrypt first among the providers: the server keeps to the JDK's own.
    private static SSLContext sslContext(String keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        context.createSSLEngine();
        return context;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubServer::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void exchange(HttpExchange exchange) {
        int status = 200;
        String answer;
        try {
            Request request = new Request(exchange, exchange.getRequestBody().readAllBytes());
            RECEIVED.add(request);
            String shown = request.contentType.startsWith("multipart/") ? request.body.length + " bytes multipart" : request.text();
            System.out.println("[server] " + request.method + " " + exchange.getRequestURI() + " " + shown);
            Handler handler;
            synchronized (StubServer.class) {
                handler = ROUTES.get(request.path);
            }
            if (handler == null) {
                status = 404;
                answer = "{\"code\":404,\"msg\":\"no such endpoint\"}";
            } else {
                answer = handler.handle(request);
            }
        } catch (Refusal r) {
            status = r.status;
            answer = r.getMessage();
        } catch (Exception e) {
            status = 500;
            answer = "{\"code\":500,\"msg\":\"" + e + "\"}";
        }
        try {
            if (answer == null) return;
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    /** The hex digest of a text's UTF-8 bytes. */
    static String hex(String algorithm, String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    /** The SDK's sign: the parameters sorted by key and URL-encoded, "%2A" back to "*", SHA-1 hex with the key after. */
    static String sign(Map<String, String> params, String key) throws Exception {
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (source.length() > 0) source.append('&');
            source.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return hex("SHA-1", source.toString().replace("%2A", "*") + key);
    }
}
