// Part of the stub server (stand-in for the app's training backend): the trainings of a user, the
// sync status of trainings, and the status list of the old training module.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Endpoints of the training screens:
 * <ul>
 * <li>GET {@value #DOWNLOAD}&lt;user&gt;: the user's trainings, data/training/&lt;user&gt;.json
 * ({"training":[{training_uid, ..., participant_data, attendance_data}]}); {"training":[]} for a
 * user with none.</li>
 * <li>POST {@value #STATUS} with {"training":[{"training_id","sync_time","file_names"}]}: for each
 * asked training {"training_id","sync_time","status"}, status "synced" when the server holds the
 * training (an uploaded event store/events/&lt;uid&gt;.json, or a training of a data/training/ file),
 * else "not_synced".</li>
 * <li>GET {@value #STATUS_LIST}/&lt;id;ts-id;ts...&gt;: the asked ids that the server holds as synced
 * (data/training/synced_ids.json, a JSON array of ids), as a JSON array of texts.</li>
 * </ul>
 */
public final class TrainingRoutes {

    static final String DOWNLOAD = "/api/index.php/data_adm/sync_data/download_training/";
    static final String STATUS = "/api/index.php/data_adm/sync_data/gettrainingstatus";
    static final String STATUS_LIST = "/api/index.php/data_adm/sync_data/training_status";

    private TrainingRoutes() {
    }

    public static void install(StubServer server) {
        server.route("GET", DOWNLOAD, req -> download(server, req));
        server.route("POST", STATUS, req -> status(server, req));
        server.route("GET", STATUS_LIST, req -> statusList(server, req));
    }

    static File trainingDir(StubServer server) {
        return new File(server.dataDir(), "training");
    }

    private static StubServer.Response download(StubServer server, StubServer.Request req) throws IOException {
        String user = req.path.substring(DOWNLOAD.length());
        File file = new File(trainingDir(server), user + ".json");
        if (user.isEmpty() || user.contains("/") || user.contains("..") || !file.isFile()) {
            return StubServer.Response.json(200, "{\"training\":[]}");
        }
        return StubServer.Response.json(200, Files.readString(file.toPath()));
    }

    private static StubServer.Response status(StubServer server, StubServer.Request req) throws IOException {
        JsonArray asked;
        try {
            asked = JsonParser.parseString(req.body).getAsJsonObject().getAsJsonArray("training");
        } catch (RuntimeException e) {
            asked = null;
        }
        if (asked == null) {
            return StubServer.Response.json(400, "{\"error\":\"body is not {\\\"training\\\":[...]}\"}");
        }
        Set<String> held = downloadableUids(server);
        JsonArray answer = new JsonArray();
        for (JsonElement element : asked) {
            String id = element.getAsJsonObject().get("training_id").getAsString();
            File uploaded = new File(SyncRoutes.eventsDir(server), id + ".json");
            boolean synced = !id.contains("/") && !id.contains("..") && (uploaded.isFile() || held.contains(id));
            JsonObject row = new JsonObject();
            row.addProperty("training_id", id);
            row.addProperty("sync_time", uploaded.isFile() ? uploaded.lastModified() / 1000 : 0);
            row.addProperty("status", synced ? "synced" : "not_synced");
            answer.add(row);
        }
        JsonObject body = new JsonObject();
        body.add("training", answer);
        return StubServer.Response.json(200, body);
    }

    /** Uids of the trainings in the download files of all users. */
    private static Set<String> downloadableUids(StubServer server) throws IOException {
        Set<String> uids = new HashSet<>();
        File[] files = trainingDir(server).listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            JsonElement root = JsonParser.parseString(Files.readString(file.toPath()));
            if (root.isJsonObject() && root.getAsJsonObject().has("training")) {
                for (JsonElement training : root.getAsJsonObject().getAsJsonArray("training")) {
                    uids.add(training.getAsJsonObject().get("training_uid").getAsString());
                }
            }
        }
        return uids;
    }

    private static StubServer.Response statusList(StubServer server, StubServer.Request req) throws IOException {
        Set<String> synced = new HashSet<>();
        File file = new File(trainingDir(server), "synced_ids.json");
        if (file.isFile()) {
            for (JsonElement id : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray()) {
                synced.add(id.getAsString());
            }
        }
        JsonArray answer = new JsonArray();
        String list = req.path.length() > STATUS_LIST.length() + 1 ? req.path.substring(STATUS_LIST.length() + 1) : "";
        for (String pair : list.split("-")) {
            String id = pair.split(";")[0].trim();
            if (synced.contains(id)) {
                answer.add(id);
            }
        }
        return StubServer.Response.json(200, answer);
    }
}
