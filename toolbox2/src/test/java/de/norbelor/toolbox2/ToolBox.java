/*
 * Shared harness for the tests in this package: it starts the ToolBox in the test JVM, sets up its
 * database, launches the servers from stubs/servers, and sends HTTP requests with or without Basic
 * authentication. Each start method is static synchronized and checks a flag or field first, so
 * test classes running in one JVM share a single instance. Requests go through one shared
 * HttpClient. asAdmin reads the admin password from the credentials file on each call and passes
 * it to send.
 */
package de.norbelor.toolbox2;

import de.norbelor.toolbox2.services.ServiceManager;
import de.norbelor.toolbox2.services.SystemService;
import de.norbelor.toolbox2.services.UserService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.stream.Stream;

/**
 * The ToolBox as a user starts it, through Toolbox2Application.main, once for all tests, on the
 * stand-in installation that the build seeded; and requests to it as a user sends them.
 */
final class ToolBox {
    /**
     * Port of the in-process ToolBox; ShutdownTest runs its own ToolBox on another port, so the
     * two do not clash.
     */
    static final int PORT = 4091;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * Concatenated unquoted into the SetupDatabase JSON, so it must be a number; if PGPORT is
     * unset, the JSON holds the word null.
     */
    static final String DATABASE_PORT = System.getenv("PGPORT");
    static final String DATABASE_PASSWORD = "s3cret pass";
    /**
     * Set only after main returns, so if main throws, the flag stays false and the next call tries
     * again.
     */
    private static boolean started;
    private static boolean databaseReady;
    private static Process standInServers;

    private ToolBox() {
    }

    static synchronized void start() throws IOException {
        if (!started) {
            // main runs in this JVM, so the ToolBox shares static state such as VariableTable and
            // ServiceManager with the tests that read them directly.
            Toolbox2Application.main(new String[]{"--server.port=" + PORT});
            started = true;
        }
    }

    /**
     * SetupDatabase once for all tests, on the port that psql and pg_dump are pointed at (PGPORT),
     * and the server started again where a test stopped it; it is stopped when the tests end.
     */
    static synchronized void setupDatabase() throws Exception {
        if (!databaseReady) {
            // With PGPORT set to 5432, the port part of the body reads "port": 5432, with no
            // quotes around the number.
            HttpResponse<String> setup = asAdmin("POST", "/api/v1/System/SetupDatabase", "{\"password\": \"" + DATABASE_PASSWORD
                    + "\", \"port\": " + DATABASE_PORT + ", \"databaseName\": \"rhecordcommon\"}");
            if (setup.statusCode() != 200) {
                throw new IllegalStateException("SetupDatabase answered " + setup.statusCode() + ": " + setup.body());
            }
            // Added only once, on the first successful setup, so the database service is stopped
            // once when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ServiceManager.stopService(SystemService.DB_SERVICE_NAME)));
            databaseReady = true;
        } else if (ServiceManager.getServiceState(SystemService.DB_SERVICE_NAME) != ServiceManager.ServiceState.RUNNING_STATE) {
            ServiceManager.startService(SystemService.DB_SERVICE_NAME);
        }
    }

    /**
     * The HTTP stand-ins of stubs/servers, once for all tests, with the mirror serving a copy of
     * stubs/mirror in target/mirror that tests may change.
     */
    static synchronized Path startStandInServers() throws Exception {
        // Computed on every call, so later calls return the same path without copying again.
        Path mirror = Path.of("target", "mirror").toAbsolutePath();
        if (standInServers == null) {
            // Files.walk yields each directory before its contents, so a directory exists before
            // files are copied into it; REPLACE_EXISTING resets any file that an earlier run
            // changed.
            try (Stream<Path> files = Files.walk(Path.of("..", "stubs", "mirror"))) {
                for (Path file : files.toList()) {
                    // Relativizing against the source root maps, for example,
                    // ../stubs/mirror/toolbox/latest/ToolBox.jar to
                    // target/mirror/toolbox/latest/ToolBox.jar.
                    Path copy = mirror.resolve(Path.of("..", "stubs", "mirror").relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(copy);
                    } else {
                        Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // Runs StubServers.java as a single source file with the same JDK's java launcher, and
            // passes the mirror folder as its argument.
            standInServers = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    Path.of("..", "stubs", "servers", "StubServers.java").toString(), mirror.toString()).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(standInServers::destroy));
            // Retries every 200 ms until port 4813 accepts a connection; after more than 100
            // failures, about 20 seconds, the last connection error is thrown.
            for (int tries = 0; ; tries++) {
                try (Socket ignored = new Socket("localhost", 4813)) {
                    break;
                } catch (IOException notYet) {
                    if (tries > 100) {
                        throw notYet;
                    }
                    Thread.sleep(200);
                }
            }
        }
        return mirror;
    }

    static String adminPassword() {
        try {
            // Read again on every call, and the whole file content, as read, is the password.
            return Files.readString(UserService.DEFAULT_ADMIN_CREDENTIALS_PATH);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static HttpResponse<String> asAdmin(String method, String path, String json) throws Exception {
        return send(PORT, method, path, json, "admin", adminPassword());
    }

    /**
     * A null user sends no Authorization header; otherwise the header is Basic plus the Base64 of
     * user:password in UTF-8, for example admin and pw give Basic YWRtaW46cHc=.
     */
    static HttpResponse<String> send(int port, String method, String path, String json, String user, String password) throws Exception {
        // A null json sends no body, yet Content-Type is set to application/json either way.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        if (user != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        // Blocks until the whole body is read as a string; connection failures surface as
        // IOException, which ShutdownTest catches to wait for startup.
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
