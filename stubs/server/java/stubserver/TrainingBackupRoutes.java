// Part of the stub server (stand-in for the app's training backend): the file upload of the older
// training module (ui.training_backup).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * POST {@value #UPLOAD}: a multipart form with one zip file (the training JSON
 * {"training_id","username","attendances_list":[...]} and the day photos), sent with basic auth.
 * The zip is kept as store/training_upload/&lt;file name&gt;, and its training_id is added to
 * data/training/synced_ids.json, so that the status list (TrainingRoutes, GET training_status)
 * then reports the training synced. No basic auth: 401; no zip or no training_id in its JSON: 400.
 * The training download and the status list of this module are those of TrainingRoutes.
 */
public final class TrainingBackupRoutes {

    static final String UPLOAD = "/api/index.php/data_adm/sync_data/upload_training";

    private TrainingBackupRoutes() {
    }

    public static void install(StubServer server) {
        server.route("POST", UPLOAD, req -> upload(server, req));
    }

    private static synchronized StubServer.Response upload(StubServer server, StubServer.Request req) throws IOException {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")
                || !new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).contains(":")) {
            return StubServer.Response.json(401, Map.of("error", "basic auth required"));
        }
        Part part = filePart(req);
        if (part == null || part.name.contains("/") || part.name.contains("..")) {
            return StubServer.Response.json(400, Map.of("error", "no file in the form"));
        }
        String trainingId = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().endsWith(".json")) {
                    JsonElement id = JsonParser.parseString(new String(zip.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject().get("training_id");
                    trainingId = id == null || id.isJsonNull() ? null : id.getAsString();
                }
            }
        } catch (RuntimeException e) {
            trainingId = null;
        }
        if (trainingId == null) {
            return StubServer.Response.json(400, Map.of("error", "no training_id in the zip's JSON"));
        }
        File dir = new File(server.storeDir(), "training_upload");
        Files.createDirectories(dir.toPath());
        Files.write(new File(dir, part.name).toPath(), part.data);

        File synced = new File(TrainingRoutes.trainingDir(server), "synced_ids.json");
        JsonArray ids = synced.isFile() ? JsonParser.parseString(Files.readString(synced.toPath())).getAsJsonArray() : new JsonArray();
        if (!ids.contains(new com.google.gson.JsonPrimitive(trainingId))) {
            ids.add(trainingId);
        }
        Files.createDirectories(synced.getParentFile().toPath());
        Files.writeString(synced.toPath(), ids.toString());

        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("training_id", trainingId);
        return StubServer.Response.json(200, answer);
    }

    private record Part(String name, byte[] data) {
    }

    /** The first part of a multipart/form-data body that has a file name. */
    private static Part filePart(StubServer.Request req) {
        String type = req.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
        String body = new String(req.raw, StandardCharsets.ISO_8859_1);
        for (int start = body.indexOf(boundary); start >= 0; ) {
            int next = body.indexOf("\r\n" + boundary, start + boundary.length());
            int headersEnd = body.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            String headers = body.substring(start, headersEnd);
            int f = headers.indexOf("filename=\"");
            if (f >= 0) {
                String name = headers.substring(f + 10, headers.indexOf('"', f + 10));
                byte[] data = new byte[next - headersEnd - 4];
                System.arraycopy(req.raw, headersEnd + 4, data, 0, data.length);
                return new Part(name, data);
            }
            start = next + 2;
        }
        return null;
    }
}
