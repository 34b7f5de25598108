/*
 * Stand-in for the SDK's servers (configs, agreement, update APK, images, analytics upload and
 * white list, orders): one local HTTP server on this machine. The app reaches it through the
 * HostUrl setting in assets/ConfigVigame.xml (http://127.0.0.1:18080/%s.sdk). It answers each
 * path from what it is given: a body put for that path, or a handler a part registers.
 */
package local.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalServer {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Answers a request; null answers 404. */
    public interface Handler {
        byte[] handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final List<Request> received = new CopyOnWriteArrayList<>();

    private LocalServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body);
            received.add(request);
            byte[] answer = null;
            try {
                Handler handler = find(request.path);
                answer = handler == null ? null : handler.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Starts it on the port of the HostUrl setting. */
    public static LocalServer start(int port) throws Exception {
        return new LocalServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Handles every path that ends with the suffix. */
    public void handle(String pathSuffix, Handler handler) {
        handlers.put(pathSuffix, handler);
    }

    /** Serves the body for every path that ends with the suffix. */
    public void serve(String pathSuffix, byte[] body) {
        handle(pathSuffix, request -> body);
    }

    /** The requests whose path ends with the suffix. */
    public List<Request> receivedAt(String pathSuffix) {
        List<Request> list = new CopyOnWriteArrayList<>();
        for (Request request : received) {
            if (request.path.endsWith(pathSuffix)) {
                list.add(request);
            }
        }
        return list;
    }

    private Handler find(String path) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
            if (path.endsWith(entry.getKey()) && entry.getKey().length() > bestLength) {
                best = entry.getValue();
                bestLength = entry.getKey().length();
            }
        }
        return best;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
