// Stand-ins for the servers these machines lack, each on its own localhost port:
// - 4810 the licence server: refuses every request with 403, whatever it is sent;
// - 4811 the update mirror: serves the files of the mirror folder given as first argument, and
//   ToolBox.jar.SHA512 holding the SHA-512 of toolbox/latest/ToolBox.jar as it was at start;
// - 4812 the ClinicServer: /Check/Online answers {"version": ...};
// - 4813 the FHIR server: /metadata answers a capability statement with software.version.
// Run: java stubs/servers/StubServers.java stubs/mirror
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

public class StubServers {
    static final String CLINIC_SERVER_VERSION = "2.0.3";
    static final String FHIR_SERVER_VERSION = "2.0.1";
    static final String REFUSAL = "Licence server stand-in: this request is refused.";

    public static void main(String[] args) throws Exception {
        Path mirror = Path.of(args.length > 0 ? args[0] : "stubs/mirror").toAbsolutePath();
        Path jar = mirror.resolve("toolbox/latest/ToolBox.jar");
        String jarHash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(jar)));

        serve(4810, exchange -> {
            exchange.getRequestBody().readAllBytes();
            send(exchange, 403, "text/plain", REFUSAL.getBytes(StandardCharsets.UTF_8));
        });
        serve(4811, exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/toolbox/latest/ToolBox.jar.SHA512")) {
                send(exchange, 200, "text/plain", (jarHash + "  ToolBox.jar\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = mirror.resolve(path.substring(1)).normalize();
            if (!file.startsWith(mirror) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (file.equals(jar)) {
                sendSlowly(exchange, Files.readAllBytes(file));
            } else {
                send(exchange, 200, "text/plain", Files.readAllBytes(file));
            }
        });
        serve(4812, exchange -> send(exchange, 200, "application/json",
                ("{\"version\": \"" + CLINIC_SERVER_VERSION + "\"}").getBytes(StandardCharsets.UTF_8)));
        serve(4813, exchange -> send(exchange, 200, "application/fhir+json",
                ("{\"resourceType\": \"CapabilityStatement\", \"status\": \"active\", \"kind\": \"instance\", "
                        + "\"software\": {\"name\": \"RheCORD FHIR\", \"version\": \"" + FHIR_SERVER_VERSION + "\"}}")
                        .getBytes(StandardCharsets.UTF_8)));
        System.out.println("Stand-in servers listen on localhost:4810-4813");
    }

    interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    static void serve(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handler.handle(exchange);
            }
        });
        server.start();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            exchange.getResponseBody().write(body);
        }
    }

    /** The installer goes out in ten slices a tenth of a second apart, as over a slow line. */
    static void sendSlowly(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        int slice = Math.max(1, (body.length + 9) / 10);
        for (int offset = 0; offset < body.length; offset += slice) {
            out.write(body, offset, Math.min(slice, body.length - offset));
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
