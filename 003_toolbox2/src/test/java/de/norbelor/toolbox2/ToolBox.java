package de.norbelor.toolbox2;

import de.norbelor.toolbox2.services.ServiceManager;
import de.norbelor.toolbox2.services.SystemService;
import de.norbelor.toolbox2.services.UserService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The ToolBox as a user starts it, through Toolbox2Application.main, once for all tests, on the
 * stand-in installation that the build seeded; and requests to it as a user sends them.
 */
final class ToolBox {
    static final int PORT = 4091;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    static final String DATABASE_PORT = System.getenv("PGPORT");
    static final String DATABASE_PASSWORD = "s3cret pass";
    private static boolean started;
    private static boolean databaseReady;

    private ToolBox() {
    }

    static synchronized void start() throws IOException {
        if (!started) {
            Toolbox2Application.main(new String[]{"--server.port=" + PORT});
            started = true;
        }
    }

    /**
     * SetupDatabase once for all tests, on the port that psql and pg_dump are pointed at (PGPORT);
     * the server is stopped again when the tests end.
     */
    static synchronized void setupDatabase() throws Exception {
        if (!databaseReady) {
            HttpResponse<String> setup = asAdmin("POST", "/api/v1/System/SetupDatabase", "{\"password\": \"" + DATABASE_PASSWORD
                    + "\", \"port\": " + DATABASE_PORT + ", \"databaseName\": \"rhecordcommon\"}");
            if (setup.statusCode() != 200) {
                throw new IllegalStateException("SetupDatabase answered " + setup.statusCode() + ": " + setup.body());
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ServiceManager.stopService(SystemService.DB_SERVICE_NAME)));
            databaseReady = true;
        }
    }

    static String adminPassword() {
        try {
            return Files.readString(UserService.DEFAULT_ADMIN_CREDENTIALS_PATH);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static HttpResponse<String> asAdmin(String method, String path, String json) throws Exception {
        return send(PORT, method, path, json, "admin", adminPassword());
    }

    static HttpResponse<String> send(int port, String method, String path, String json, String user, String password) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
