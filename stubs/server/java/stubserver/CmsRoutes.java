// Part of the stub server (stand-in for the app's CMS backend): answers the farmer-app content
// lists (news, manual, video) from data/api/farmer-apps/<list>.json.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The CMS lists name documents and images that the stub server itself serves (data/files/...).
 * The data files write that server as "{{server}}"; it is replaced by the scheme, host and port the
 * client used (its Host header), so the links work on whatever port the server runs.
 */
public final class CmsRoutes {

    static final String PREFIX = "/api/farmer-apps/";
    static final String SERVER_PLACEHOLDER = "{{server}}";

    private CmsRoutes() {
    }

    public static void install(StubServer server) {
        server.route("*", PREFIX, req -> content(server, req));
    }

    private static StubServer.Response content(StubServer server, StubServer.Request req) throws IOException {
        if (!(req.method.equals("GET") || req.method.equals("POST")) || req.path.contains("..")) {
            return StubServer.Response.notFound();
        }
        File file = new File(server.dataDir(), req.path + ".json");
        if (!file.isFile()) {
            return StubServer.Response.notFound();
        }
        String host = req.header("Host");
        String base = host == null ? server.url() : "http://" + host;
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return StubServer.Response.json(200, json.replace(SERVER_PLACEHOLDER, base));
    }
}
