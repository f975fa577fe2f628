// Part of the stub server (stand-in for the app's sync backend and its S3 file storage): settings
// for the app, event upload and status, and objects of the app's bucket, kept under store/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Endpoints of the sync jobs:
 * <ul>
 * <li>GET {@value #SETTINGS}: {"success":1,"data":[{"key_setting","value_setting"}...]} from
 * data/settings.json (an object of key: value). Values starting with "/" are URLs of this server
 * and get its address in front; {@value #SUMMARY_COLOR_KEY} is SQL text, sent gzip + base64 as
 * the app expects.</li>
 * <li>POST {@value #UPLOAD} with {"events":[{event, program, programStage, orgUnit, eventDate,
 * status, dataValues[]...}]}: each complete event is kept as store/events/&lt;uid&gt;.json; the
 * answer is {"result":"&lt;n&gt; of &lt;m&gt; events saved","events":[{"uid","success":false,"message"}]}
 * listing the refused events only. A body that is not such JSON gets 400.</li>
 * <li>GET {@value #STATUS}?ProgramUid=p1;p2;&amp;ExtUid=u1;u2;&amp;UserName=u: for each asked uid
 * {"uid","status":"SYNCED","program","lastUpdated"} when an event of one of the programs is kept,
 * else {"uid","status":"NOT_FOUND"}, as {"success":1,"data":[...]}.</li>
 * <li>PUT / GET / HEAD /{@value #BUCKET}/&lt;key&gt; (S3, path style): objects kept under
 * store/s3/&lt;bucket&gt;/&lt;key&gt;; GET falls back to data/&lt;bucket&gt;/&lt;key&gt;. Request signatures
 * are not checked.</li>
 * </ul>
 */
public final class SyncRoutes {

    static final String SETTINGS = "/api/index.php/data_adm/sync_data/view_to_mobile";
    static final String UPLOAD = "/api/sync/upload";
    static final String STATUS = "/api/sync/status";
    static final String BUCKET = "farmxtension";
    static final String SUMMARY_COLOR_KEY = "rule_summary_color_neo";
    static final String[] REQUIRED = {"event", "program", "programStage", "orgUnit", "eventDate", "status"};

    private static final Gson GSON = new Gson();

    private SyncRoutes() {
    }

    public static void install(StubServer server) {
        server.route("GET", SETTINGS, req -> settings(server));
        server.route("POST", UPLOAD, req -> upload(server, req));
        server.route("GET", STATUS, req -> status(server, req));
        server.route("*", "/" + BUCKET + "/", req -> s3(server, req));
    }

    static File eventsDir(StubServer server) {
        return new File(server.storeDir(), "events");
    }

    static File s3Dir(StubServer server) {
        return new File(server.storeDir(), "s3");
    }

    private static StubServer.Response settings(StubServer server) throws IOException {
        File file = new File(server.dataDir(), "settings.json");
        JsonObject settings = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonElement> e : settings.entrySet()) {
            String value = e.getValue().getAsString();
            if (value.startsWith("/")) {
                value = server.url() + value;
            } else if (e.getKey().equals(SUMMARY_COLOR_KEY)) {
                value = gzipBase64(value);
            }
            JsonObject row = new JsonObject();
            row.addProperty("key_setting", e.getKey());
            row.addProperty("value_setting", value);
            data.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.add("data", data);
        return StubServer.Response.json(200, answer);
    }

    private static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static synchronized StubServer.Response upload(StubServer server, StubServer.Request req) throws IOException {
        JsonArray events;
        try {
            events = JsonParser.parseString(req.body).getAsJsonObject().getAsJsonArray("events");
        } catch (RuntimeException e) {
            events = null;
        }
        if (events == null) {
            return StubServer.Response.json(400, Map.of("result", "body is not {\"events\":[...]}"));
        }
        File dir = eventsDir(server);
        Files.createDirectories(dir.toPath());
        JsonArray failures = new JsonArray();
        int saved = 0;
        for (JsonElement element : events) {
            JsonObject event = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String uid = text(event, "event");
            String missing = null;
            for (String field : REQUIRED) {
                if (text(event, field).isEmpty()) {
                    missing = field;
                    break;
                }
            }
            if (missing == null && !(event.get("dataValues") instanceof JsonArray)) {
                missing = "dataValues";
            }
            if (missing == null && !uid.matches("[A-Za-z0-9_-]+")) {
                missing = "event (a valid uid)";
            }
            if (missing != null) {
                JsonObject failure = new JsonObject();
                failure.addProperty("uid", uid);
                failure.addProperty("success", false);
                failure.addProperty("message", "missing " + missing);
                failures.add(failure);
                continue;
            }
            Files.writeString(new File(dir, uid + ".json").toPath(), GSON.toJson(event));
            saved++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", saved + " of " + events.size() + " events saved");
        answer.add("events", failures);
        return StubServer.Response.json(200, answer);
    }

    private static StubServer.Response status(StubServer server, StubServer.Request req) throws IOException {
        Map<String, Boolean> programs = new LinkedHashMap<>();
        for (String p : req.query.getOrDefault("ProgramUid", "").split(";")) {
            if (!p.isEmpty()) {
                programs.put(p, true);
            }
        }
        JsonArray data = new JsonArray();
        for (String uid : req.query.getOrDefault("ExtUid", "").split(";")) {
            if (uid.isEmpty()) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            File file = new File(eventsDir(server), uid + ".json");
            JsonObject kept = uid.matches("[A-Za-z0-9_-]+") && file.isFile()
                    ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject() : null;
            if (kept != null && (programs.isEmpty() || programs.containsKey(text(kept, "program")))) {
                row.addProperty("status", "SYNCED");
                row.addProperty("program", text(kept, "program"));
                row.addProperty("lastUpdated", text(kept, "lastUpdated"));
            } else {
                row.addProperty("status", "NOT_FOUND");
            }
            data.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.add("data", data);
        return StubServer.Response.json(200, answer);
    }

    private static StubServer.Response s3(StubServer server, StubServer.Request req) throws IOException {
        String path = req.path.substring(1); // bucket/key
        // A key ending in "/" gets 400 here, while S3 stores such keys as ordinary, often empty,
        // objects.
        if (path.contains("..") || path.endsWith("/")) {
            return StubServer.Response.json(400, Map.of("error", "bad key"));
        }
        File stored = new File(s3Dir(server), path);
        switch (req.method) {
            case "PUT":
                Files.createDirectories(stored.getParentFile().toPath());
                Files.write(stored.toPath(), isAwsChunked(req) ? unchunk(req.raw) : req.raw);
                // The answer is an empty 200 with no ETag header, whereas S3 returns the stored
                // object's ETag for a PUT.
                return StubServer.Response.bytes(200, new byte[0], "application/xml");
            case "GET":
            case "HEAD":
                File file = stored.isFile() ? stored : new File(server.dataDir(), path);
                if (!file.isFile()) {
                    // A missing object gets this server's JSON 404, where S3 answers with an XML
                    // error document.
                    return StubServer.Response.notFound();
                }
                // The content type is always application/octet-stream, and the answer carries no
                // ETag and ignores any Range header. S3 instead returns the content type given at
                // upload and an ETag, and it honours Range on GET.
                return StubServer.Response.bytes(200, req.method.equals("HEAD") ? new byte[0]
                        : Files.readAllBytes(file.toPath()), "application/octet-stream");
            default:
                // DELETE and every other method get 404 here, whereas S3 deletes the object on
                // DELETE.
                return StubServer.Response.notFound();
        }
    }

    private static boolean isAwsChunked(StubServer.Request req) {
        String sha = req.header("x-amz-content-sha256");
        String encoding = req.header("Content-Encoding");
        return (sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"));
    }

    /** Body of "aws-chunked" encoding: chunks "hex-size;chunk-signature=...\r\n data \r\n", ending with size 0. */
    static byte[] unchunk(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < raw.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < raw.length && !(raw[lineEnd] == '\r' && raw[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(raw, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                break;
            }
            int start = lineEnd + 2;
            out.write(raw, start, size);
            pos = start + size + 2;
        }
        return out.toByteArray();
    }

    private static String text(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
