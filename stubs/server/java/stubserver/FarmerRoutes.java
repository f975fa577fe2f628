// Part of the stub server (stand-in for the app's core API): the farmer submit endpoint and the
// account endpoints (registration, forgot-password, change-password), on data kept in store/.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;

/**
 * POST /api/farmer/submit stores the farmer JSON as store/farmer/&lt;uid&gt;.json and answers
 * {"results":{"uid":uid}}, uid being the request's local event uid ("event") or a new one. When
 * the data file api/farmer/refuse exists, it answers with the HTTP status written in it instead
 * (e.g. 401), which is how a test or a person asks it to refuse.
 * Registrations are kept in store/registration/; forgot-password answers whether one of them
 * matches; change-password needs an Authorization header and keeps the request.
 */
public final class FarmerRoutes {

    static final String FARMER_SUBMIT = "/api/farmer/submit";
    static final String REFUSE_FILE = "api/farmer/refuse";
    private static final String UID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private FarmerRoutes() {
    }

    public static void install(StubServer server) {
        server.route("POST", FARMER_SUBMIT, req -> submitFarmer(server, req));
        server.route("POST", "/api/registration-post", req -> register(server, req));
        server.route("POST", "/api/forgot-password", req -> forgotPassword(server, req));
        server.route("POST", "/api/change-password", req -> changePassword(server, req));
    }

    private static synchronized StubServer.Response submitFarmer(StubServer server, StubServer.Request req)
            throws IOException {
        File refuse = new File(server.dataDir(), REFUSE_FILE);
        if (refuse.isFile()) {
            int status = Integer.parseInt(new String(Files.readAllBytes(refuse.toPath()), StandardCharsets.UTF_8).trim());
            return StubServer.Response.json(status, Map.of("message", "farmer submit refused"));
        }
        JsonObject farmer = parseObject(req.body);
        if (farmer == null) {
            return StubServer.Response.json(400, Map.of("message", "body is not a JSON object"));
        }
        String uid = text(farmer, "event");
        if (uid.isEmpty() || !uid.matches("[A-Za-z0-9]+")) {
            uid = newUid();
        }
        write(new File(server.storeDir(), "farmer/" + uid + ".json"), req.body);
        JsonObject results = new JsonObject();
        results.addProperty("uid", uid);
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return StubServer.Response.json(200, answer.toString());
    }

    private static synchronized StubServer.Response register(StubServer server, StubServer.Request req)
            throws IOException {
        JsonObject registration = parseObject(req.body);
        if (registration == null) {
            return StubServer.Response.json(400, Map.of("success", false, "message", "body is not a JSON object"));
        }
        for (String key : new String[]{"email", "phone"}) {
            if (!text(registration, key).isEmpty() && findRegistration(server, key, text(registration, key)) != null) {
                return StubServer.Response.json(409, Map.of("success", false, "message", key + " is already registered"));
            }
        }
        File[] stored = new File(server.storeDir(), "registration").listFiles();
        String id = String.valueOf((stored == null ? 0 : stored.length) + 1);
        registration.addProperty("id", id);
        write(new File(server.storeDir(), "registration/" + id + ".json"), registration.toString());
        return StubServer.Response.json(200, Map.of("success", true, "message", "registered", "data", Map.of("id", id)));
    }

    private static StubServer.Response forgotPassword(StubServer server, StubServer.Request req) throws IOException {
        JsonObject request = parseObject(req.body);
        if (request == null) {
            return StubServer.Response.json(400, Map.of("success", false, "message", "body is not a JSON object"));
        }
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            String value = text(request, entry.getKey());
            if (!value.isEmpty() && findRegistration(server, entry.getKey(), value) != null) {
                return StubServer.Response.json(200, Map.of("success", true, "message", "reset instructions sent"));
            }
        }
        return StubServer.Response.json(404, Map.of("success", false, "message", "not registered"));
    }

    private static synchronized StubServer.Response changePassword(StubServer server, StubServer.Request req)
            throws IOException {
        String authorization = req.header("Authorization");
        if (authorization == null || authorization.isBlank()) {
            return StubServer.Response.json(401, Map.of("success", false, "message", "not signed in"));
        }
        JsonObject request = parseObject(req.body);
        if (request == null) {
            return StubServer.Response.json(400, Map.of("success", false, "message", "body is not a JSON object"));
        }
        File[] stored = new File(server.storeDir(), "change-password").listFiles();
        write(new File(server.storeDir(), "change-password/" + ((stored == null ? 0 : stored.length) + 1) + ".json"),
                req.body);
        return StubServer.Response.json(200, Map.of("success", true, "message", "password changed"));
    }

    private static JsonObject findRegistration(StubServer server, String key, String value) throws IOException {
        File[] stored = new File(server.storeDir(), "registration").listFiles();
        for (File file : stored == null ? new File[0] : stored) {
            JsonObject registration = parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (registration != null && value.equalsIgnoreCase(text(registration, key))) {
                return registration;
            }
        }
        return null;
    }

    static JsonObject parseObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    static void write(File file, String content) throws IOException {
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        uid.append(UID_CHARS.charAt(RANDOM.nextInt(52)));
        for (int i = 1; i < 11; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }
}
