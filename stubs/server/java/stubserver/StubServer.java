// Stand-in for the app's remote backend (not served by any registry): a small local HTTP
// server on the JDK's com.sun.net.httpserver that serves data files and pluggable routes.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        Response handle(Request req) throws IOException;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers; // case-insensitive keys, first value of each
        public final String body;
        /** The body as received (binary uploads such as S3 objects); body is its UTF-8 text. */
        public byte[] raw = new byte[0];

        public Request(String method, String path, Map<String, String> query,
                       Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            this.headers.putAll(headers);
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name);
        }
    }

    public static class Response {
        private static final Gson GSON = new Gson();

        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        public static Response json(int status, Object gsonTree) {
            return json(status, GSON.toJson(gsonTree));
        }

        public static Response json(int status, String json) {
            return bytes(status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Response text(int status, String text) {
            return bytes(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        public static Response bytes(int status, byte[] body, String contentType) {
            return new Response(status, contentType, body);
        }

        public static Response notFound() {
            return json(404, Map.of("error", "not found"));
        }
    }

    private record Route(String method, String prefix, Handler handler) {
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>(); // longest prefix first
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer server;
    private File dataDir;

    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer stub = new StubServer();
        stub.dataDir = dataDir;
        Files.createDirectories(stub.storeDir().toPath());
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", stub::exchange);
        stub.server.setExecutor(stub.executor);
        stub.server.start();
        FarmerRoutes.install(stub);
        LendingRoutes.install(stub);
        CmsRoutes.install(stub);
        SyncRoutes.install(stub);
        TrainingRoutes.install(stub);
        TrainingBackupRoutes.install(stub);
        WeatherRoutes.install(stub);
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public File dataDir() {
        return dataDir;
    }

    public File storeDir() {
        return new File(dataDir, "store");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public void route(String method, String pathPrefix, Handler h) {
        routes.add(new Route(method, pathPrefix, h));
        routes.sort((a, b) -> b.prefix().length() - a.prefix().length());
    }

    private void exchange(HttpExchange ex) throws IOException {
        Response resp;
        try {
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            byte[] raw = ex.getRequestBody().readAllBytes();
            Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    parseQuery(ex.getRequestURI().getRawQuery()), headers, new String(raw, StandardCharsets.UTF_8));
            req.raw = raw;
            resp = dispatch(req);
        } catch (Exception e) {
            resp = Response.json(500, Map.of("error", String.valueOf(e)));
        }
        System.out.println("stub-server: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                + " -> " + resp.status);
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Response dispatch(Request req) throws IOException {
        for (Route r : routes) {
            if ((r.method().equals("*") || r.method().equalsIgnoreCase(req.method))
                    && req.path.startsWith(r.prefix())) {
                return r.handler().handle(req);
            }
        }
        if (req.path.contains("..")) {
            return Response.json(400, Map.of("error", "bad path"));
        }
        File file = new File(dataDir, req.path);
        if (!file.isFile()) {
            file = new File(dataDir, req.path + ".json");
        }
        if (!(req.method.equals("GET") || req.method.equals("POST")) || !file.isFile()) {
            return Response.notFound();
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        return Response.bytes(200, Files.readAllBytes(file.toPath()), type);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("stub-server listening on " + stub.url());
        Thread.currentThread().join();
    }
}
