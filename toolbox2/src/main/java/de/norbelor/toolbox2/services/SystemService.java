/*
 * Sets up a local PostgreSQL database by running its command-line tools, ends the application,
 * lists site-local addresses, tests ports and asks the clinic server for its versions. setupDB
 * drives the database in a fixed order: initdb creates the data directory with the password,
 * pg_ctl registers it as a Windows service, the service is started, pg_isready is polled until it
 * answers, psql creates the database, and psql then runs schema.sql. Every tool is found under
 * PG_BIN, which comes from a registry value read once when the class is initialized.
 */
package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.Toolbox2Application;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.contoller.SystemServiceController;

import info.norbelor.rhecord.Logger;
import info.norbelor.rhecord.core.api.config.ConfigurableApplication;
import info.norbelor.rhecord.core.internal.service.RegistryService;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.client.RestClient;
import org.springframework.web.server.ResponseStatusException;

@Service
@Validated
@Builder
@RequiredArgsConstructor
public class SystemService {

    /**
     * Read from the Windows registry during class initialization; if the value is absent, the
     * IllegalStateException makes initialization of the class fail, so none of its members can be
     * used.
     */
    public static final Path POSTGRES_PATH = RegistryService.readFromRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\STAR Healthcare Management\\RheCORD\\Postgres 17", "Path")
            .map(Path::of)
            .orElseThrow(
                    () -> new IllegalStateException("Could not find postgres installation path.")
            );
    public static final Path PG_BIN = POSTGRES_PATH.resolve("bin");
    /**
     * Carries its own surrounding double quotes; it is the parent directory of the PostgreSQL
     * config file, so initdb creates the cluster in the folder whose config file initDB then
     * appends the port to.
     */
    public static final String DB_DATA_DIR = "\"" + ConfigurableApplication.POSTGRES.getConfigPath()
            .getParent()
            .toFile()
            .getAbsolutePath() + "\"";
    /**
     * Name under which pg_ctl registers the data directory as a Windows service and which setupDB
     * then starts.
     */
    public static final String DB_SERVICE_NAME = "RheCORDpg";
    public static final String DB_USER = "postgres";
    public static final String DB_HOST = "localhost";

    private final ConfigService configService;
    private final ObjectMapper objectMapper;
    private final Logger logger;

    /**
     * Built here with RestClient defaults rather than injected, and used only for the
     * clinic-server version calls.
     */
    private final RestClient restClient = RestClient.create();

    /**
     * Registers a hook that stops the RheCORD services when the JVM exits, then ends the ToolBox;
     * shutdownCode is only passed along to the hook.
     */
    public void shutdown(final int shutdownCode) {
        try {
            // The hook body runs only once the JVM starts shutting down; registering it stops
            // nothing by itself.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                logger.info("Running shutdown hook to gracefully shut down the application, exit code: " + shutdownCode);

                try {
                    this.shutdownServices(shutdownCode);

                    logger.info("Shutdown hook execution completed.");
                } catch (final Exception e) {
                    logger.severe(e.getMessage(), e);
                    // System.exit would block inside a shutdown hook, so the JVM is halted.
                    Runtime.getRuntime().halt(VariableTable.SHUTDOWN_ERROR_SHUTTING_DOWN);
                }
            }));

            logger.info("Shutdown hook registered successfully.");
            // Closed from a thread of its own, so closing need not wait for the request that asked.
            new Thread(Toolbox2Application::exit).start();
        } catch (final Exception e) {
            logger.severe(e.getMessage(), e);
            // Reached if registering the hook or starting the exit thread throws; the JVM is then
            // ended directly with the error code.
            System.exit(VariableTable.SHUTDOWN_ERROR_SHUTTING_DOWN);
        }
    }

    /**
     * Stops every RheCORD service but the ToolBox, which goes down by itself.
     */
    private void shutdownServices(final int shutdownCode) {
        // Fully qualified because the model enum shares the simple name SystemService with this
        // class.
        for (final var service : de.norbelor.toolbox2.model.SystemService.values()) {
            if (service != de.norbelor.toolbox2.model.SystemService.TOOLBOX) {
                logger.info("Stopping " + service.getServiceName() + ": " + ServiceManager.stopService(service.getServiceName()));
            }
        }
    }

    /**
     * Gathers the site-local (private-range) addresses of every network interface; loopback and
     * public addresses fail isSiteLocalAddress and are left out, and the set keeps an address
     * found on two interfaces once.
     */
    public Set<String> getLocalAddresses() throws SocketException {
        return NetworkInterface.networkInterfaces()
                .map(NetworkInterface::inetAddresses)
                .flatMap(inetAddressStream -> inetAddressStream.filter(InetAddress::isSiteLocalAddress))
                .map(InetAddress::toString)
                .map(address -> address.substring(1)) // InetAddress::toString prepends a slash
                .collect(Collectors.toSet());
    }

    /**
     * Tests a port by binding a ServerSocket on it and closing it at once; any exception, such as
     * a port in use or an out-of-range value like 70000, yields false, while port 0 binds some
     * free port and yields true.
     */
    public boolean canPortBind(int port) {
        boolean canBind;

        try {
            ServerSocket ignored = new ServerSocket(port);
            canBind = true;
            ignored.close();
        } catch (final Exception __) {
            canBind = false;
        }

        return canBind;
    }

    /**
     * The order is required: the service can start only after initdb created the data directory
     * and pg_ctl registered it, and psql can connect only after pg_isready succeeds. Any
     * exception, including the readiness timeout, becomes an HTTP 500 with a German message, and
     * the steps already done are not rolled back.
     */
    public void setupDB(final CreateDBInfos dbInfos) {
        try {
            // Initialize the db within the db directory
            this.initDB(dbInfos.password(), dbInfos.port());

            // Register service
            this.registerDBService();

            ServiceManager.startService(DB_SERVICE_NAME);
            this.waitForDBReady(dbInfos.port());

            // Create the database to be used
            this.createDB(dbInfos.password(), dbInfos.port(), dbInfos.databaseName());

            // Create the schema from within the installation folder
            this.runSchemaSetup(dbInfos.password(), dbInfos.port(), dbInfos.databaseName());
        } catch (final Exception e) {
            throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Fehler beim Erstellen der Datenbank.", e);
        }
    }

    /**
     * Appends /Check/Online to the proxy.target-local-base setting and reads the version field of
     * the JSON reply; an unreachable server, a non-JSON body or a reply without version (get
     * returns null, so asText throws) all give an empty Optional.
     */
    public Optional<SystemServiceController.VersionResponse> getClinicServerVersion() {
        try {
            final var clinicServerUrl = configService.getConfiguration(ConfigurableApplication.CLINIC_SERVER).values().get("proxy.target-local-base") + "/Check/Online";
            final var responseBody = this.restClient.get()
                    .uri(clinicServerUrl)
                    .header("Accept", "application/json")
                    .retrieve()
                    .body(String.class);

            final var jsonNode = objectMapper.readTree(responseBody);

            return Optional.of(new SystemServiceController.VersionResponse(jsonNode.get("version").asText()));
        } catch (final Exception __) {
            return Optional.empty();
        }
    }

    /**
     * Same pattern against the FHIR base: it asks for metadata as JSON and reads software.version,
     * so a reply with software version 6.4.0 yields 6.4.0; any failure gives an empty Optional.
     */
    public Optional<SystemServiceController.VersionResponse> getClinicServerPersistenceVersion() {
        try {
            final var clinicServerUrl = configService.getConfiguration(ConfigurableApplication.CLINIC_SERVER).values().get("proxy.target-fhir-base") + "/metadata?_format=json";
            final var responseBody = this.restClient.get()
                    .uri(clinicServerUrl)
                    .retrieve()
                    .body(String.class);

            final var jsonNode = objectMapper.readTree(responseBody);

            return Optional.of(new SystemServiceController.VersionResponse(jsonNode.get("software").get("version").asText()));
        } catch (final Exception __) {
            return Optional.empty();
        }
    }

    // HELPER METHODS

    private void initDB(final String password, final int port) throws IOException, InterruptedException {
        final var initDB = PG_BIN.resolve("initdb.exe");
        // The password goes through a temp file because initdb's --pwfile reads it from disk,
        // which keeps it off the command line; the file is deleted once initdb is done.
        final var pwFile = generatePwFile(password);
        final var pw = "\"" + pwFile.getAbsolutePath() + "\"";

        // --no-locale and --encoding=UTF8 fix the cluster to C collation with UTF-8 text
        // regardless of the Windows locale; -U makes postgres the superuser whose password comes
        // from the file.
        final List<String> args = List.of(
                initDB.toFile().getAbsolutePath(),
                "-D", DB_DATA_DIR,
                "-U", DB_USER,
                "--no-locale", "--encoding=UTF8", "--pwfile=" + pw
        );
        try {
            new ProcessBuilder()
                    .command(args)
                    .inheritIO()
                    .start()
                    .waitFor();
        } finally {
            Files.deleteIfExists(pwFile.toPath());
        }

        // Appended after initdb so it lands in the freshly generated config file; PostgreSQL uses
        // the last setting of a key, so this overrides the default port. For port 5433 the text
        // written is exactly port = 5433, with no newline added.
        Files.writeString(ConfigurableApplication.POSTGRES.getConfigPath(), String.format("port = %d", port), StandardOpenOption.APPEND);
    }

    /**
     * Registers the data directory as a Windows service named DB_SERVICE_NAME without starting it;
     * setupDB starts it next.
     */
    private void registerDBService() throws IOException, InterruptedException {
        final var pgCtl = PG_BIN.resolve("pg_ctl.exe");
        final List<String> args = List.of(
                pgCtl.toFile().getAbsolutePath(),
                "register",
                "-D", DB_DATA_DIR,
                "-N", DB_SERVICE_NAME
        );
        new ProcessBuilder()
                .command(args)
                .inheritIO()
                .start()
                .waitFor();
    }

    /**
     * The URL has an empty database path, so psql falls back to the database named after the user,
     * postgres; CREATE DATABASE cannot run inside the database it creates. The statement goes
     * through a temp .sql file passed with -f, deleted afterwards even if psql fails to start.
     */
    private void createDB(final String password, final int port, final String databaseName) throws IOException, InterruptedException {
        final var psql = PG_BIN.resolve("psql.exe");
        // The password is percent-encoded so characters such as @ or : do not break the URI, e.g.
        // p@ss word becomes p%40ss%20word.
        final var connectionUrl = "postgresql://postgres:" + encodeUriComponent(password) + "@" + DB_HOST + ":" + port + "/";

        final var sqlFile = Files.createTempFile(null, ".sql");
        try {
            Files.writeString(sqlFile, "CREATE DATABASE " + quoteIdentifier(databaseName) + ";", StandardCharsets.UTF_8);

            final List<String> args = List.of(
                    psql.toFile().getAbsolutePath(),
                    connectionUrl,
                    "-f",
                    sqlFile.toFile().getAbsolutePath()
            );

            new ProcessBuilder()
                    .command(args)
                    .inheritIO()
                    .start()
                    .waitFor();
        } finally {
            Files.deleteIfExists(sqlFile);
        }
    }

    /**
     * Makes the name a SQL quoted identifier, doubling inner quotes, so my"db becomes "my""db";
     * quoting also keeps case, so MyDb is not folded to mydb.
     */
    private static String quoteIdentifier(final String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * URLEncoder encodes for form data, where a space becomes +; replacing + with %20 gives URI
     * encoding. A literal + in the input was already turned into %2B, so the replacement does not
     * touch it.
     */
    private static String encodeUriComponent(final String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Connects to the new database and runs schema.sql; the relative name resolves against the
     * working directory, set two levels above the PostgreSQL installation path, so a path a\b\c
     * gives a.
     */
    private void runSchemaSetup(final String password, final int port, final String databaseName) throws IOException, InterruptedException {
        final var psql = PG_BIN.resolve("psql.exe");
        final var connectionUrl = "postgresql://postgres:" + encodeUriComponent(password) + "@" + DB_HOST + ":" + port + "/" + encodeUriComponent(databaseName);

        final List<String> args = List.of(
                psql.toFile().getAbsolutePath(),
                connectionUrl,
                "-f",
                "schema.sql"
        );

        new ProcessBuilder()
                .command(args)
                .inheritIO()
                .directory(POSTGRES_PATH.getParent().getParent().toFile())
                .start()
                .waitFor();
    }

    /**
     * Runs pg_isready at most 30 times with a one-second pause after each failed try, so it waits
     * about 30 seconds plus the probes' own time before throwing; exit code 0 means the server
     * accepts connections.
     */
    private void waitForDBReady(final int port) throws IOException, InterruptedException {
        // Wait for the DB to be ready to accept connections
        final var pgIsReady = PG_BIN.resolve("pg_isready.exe").toFile().getAbsolutePath();

        final List<String> args = List.of(
                pgIsReady,
                "-h", DB_HOST,
                "-p", String.valueOf(port),
                "-U", DB_USER
        );
        int tries = 30;
        while (tries-- > 0) {
            final var exitCode = new ProcessBuilder()
                    .command(args)
                    .inheritIO()
                    .start()
                    .waitFor();

            if (exitCode == 0) {
                return;
            }

            Thread.sleep(1000);
        }
        throw new IOException("The database did not become ready in time.");
    }

    /**
     * Generates a temporary password file which contains the desired password
     * for the PostgreSQL database.
     *
     * @param password The desired password for the database
     * @return A temporary file that contains the password
     *
     * @throws IOException If the password file cannot be written
     */
    private File generatePwFile(String password) throws IOException {
        // The caller deletes this temp file once it has been read.
        final var tempFile = Files.createTempFile(null, null);
        // Files.writeString writes UTF-8 with no trailing newline; initdb takes the file's first
        // line as the password.
        Files.writeString(tempFile, password);
        return tempFile.toFile();
    }

    // DTOs

    public record CreateDBInfos(
            @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "The password for the database user") String password,
            @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "The port for the database") int port,
            @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "The name for the database") String databaseName
    ) {
    }

}
