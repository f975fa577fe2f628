// Part of the stub server (stand-in for the app's lending API): loan applications kept in
// store/loan/, loan packages from a data file. The lists of values (v1/ktv/listOfValue/loan and
// listOfBank) are plain data files that StubServer serves by path.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Under /v1/ktv/loanApplication/:
 * POST insert (a JSON object naming its "fieldAgent"; stored with a new "id", "status" SUBMITTED
 * unless given, and "created"), GET list?fieldAgent= and statusList?fieldAgent= (that agent's
 * applications, whole or as id and status), GET package?districtId= (the packages of
 * data/v1/ktv/loanApplication/package.json for that district), GET {id}, GET {id}/status, and
 * PUT update (a JSON object with the "id" of a stored application; its other fields replace the
 * stored ones). Answers are {"success":true,"data":..} or {"success":false,"message":..}.
 */
public final class LendingRoutes {

    static final String PREFIX = "/v1/ktv/loanApplication/";
    static final String PACKAGES_FILE = "v1/ktv/loanApplication/package.json";

    private LendingRoutes() {
    }

    public static void install(StubServer server) {
        server.route("*", PREFIX, req -> loan(server, req));
    }

    private static synchronized StubServer.Response loan(StubServer server, StubServer.Request req) throws IOException {
        String rest = req.path.substring(PREFIX.length());
        String method = req.method;
        if (method.equals("POST") && rest.equals("insert")) {
            return insert(server, req);
        }
        if (method.equals("PUT") && rest.equals("update")) {
            return update(server, req);
        }
        if (!method.equals("GET")) {
            return failure(405, "method not allowed");
        }
        switch (rest) {
            case "list":
                return ok(applicationsOf(server, req.query.getOrDefault("fieldAgent", ""), false));
            case "statusList":
                return ok(applicationsOf(server, req.query.getOrDefault("fieldAgent", ""), true));
            case "package":
                return packages(server, req.query.getOrDefault("districtId", ""));
            default:
                break;
        }
        String[] parts = rest.split("/");
        JsonObject application = parts.length > 0 ? read(server, parts[0]) : null;
        if (application == null || parts.length > 2 || (parts.length == 2 && !parts[1].equals("status"))) {
            return failure(404, "loan application not found");
        }
        return ok(parts.length == 2 ? status(application) : application);
    }

    private static StubServer.Response insert(StubServer server, StubServer.Request req) throws IOException {
        JsonObject application = FarmerRoutes.parseObject(req.body);
        if (application == null) {
            return failure(400, "body is not a JSON object");
        }
        if (FarmerRoutes.text(application, "fieldAgent").isEmpty()) {
            return failure(400, "fieldAgent is required");
        }
        int id = 0;
        for (File file : stored(server)) {
            id = Math.max(id, Integer.parseInt(file.getName().replace(".json", "")));
        }
        application.addProperty("id", String.valueOf(id + 1));
        if (FarmerRoutes.text(application, "status").isEmpty()) {
            application.addProperty("status", "SUBMITTED");
        }
        application.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        write(server, application);
        return ok(application);
    }

    private static StubServer.Response update(StubServer server, StubServer.Request req) throws IOException {
        JsonObject changes = FarmerRoutes.parseObject(req.body);
        if (changes == null) {
            return failure(400, "body is not a JSON object");
        }
        JsonObject application = read(server, FarmerRoutes.text(changes, "id"));
        if (application == null) {
            return failure(404, "loan application not found");
        }
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            if (!change.getKey().equals("created")) {
                application.add(change.getKey(), change.getValue());
            }
        }
        write(server, application);
        return ok(application);
    }

    private static JsonArray applicationsOf(StubServer server, String fieldAgent, boolean statusOnly)
            throws IOException {
        JsonArray list = new JsonArray();
        for (File file : stored(server)) {
            JsonObject application = FarmerRoutes.parseObject(readText(file));
            if (application != null && FarmerRoutes.text(application, "fieldAgent").equals(fieldAgent)) {
                list.add(statusOnly ? status(application) : application);
            }
        }
        return list;
    }

    private static StubServer.Response packages(StubServer server, String districtId) throws IOException {
        File file = new File(server.dataDir(), PACKAGES_FILE);
        JsonObject all = file.isFile() ? FarmerRoutes.parseObject(readText(file)) : null;
        JsonArray packages = new JsonArray();
        if (all != null && all.get("data") != null && all.get("data").isJsonArray()) {
            for (JsonElement item : all.getAsJsonArray("data")) {
                if (item.isJsonObject() && FarmerRoutes.text(item.getAsJsonObject(), "districtId").equals(districtId)) {
                    packages.add(item);
                }
            }
        }
        return ok(packages);
    }

    private static JsonObject status(JsonObject application) {
        JsonObject status = new JsonObject();
        status.add("id", application.get("id"));
        status.add("status", application.get("status"));
        return status;
    }

    private static File[] stored(StubServer server) {
        File[] files = new File(server.storeDir(), "loan").listFiles((dir, name) -> name.matches("\\d+\\.json"));
        files = files == null ? new File[0] : files;
        Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName().replace(".json", ""))));
        return files;
    }

    private static JsonObject read(StubServer server, String id) throws IOException {
        if (!id.matches("\\d+")) {
            return null;
        }
        File file = new File(server.storeDir(), "loan/" + id + ".json");
        return file.isFile() ? FarmerRoutes.parseObject(readText(file)) : null;
    }

    private static void write(StubServer server, JsonObject application) throws IOException {
        FarmerRoutes.write(new File(server.storeDir(), "loan/" + FarmerRoutes.text(application, "id") + ".json"),
                application.toString());
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static StubServer.Response ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return StubServer.Response.json(200, answer.toString());
    }

    private static StubServer.Response failure(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return StubServer.Response.json(status, answer.toString());
    }
}
