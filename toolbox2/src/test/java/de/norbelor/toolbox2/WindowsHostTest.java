/*
 * Checks host-level actions of the ToolBox through its API: updating a firewall rule, setting up
 * PostgreSQL as a service and stopping, starting and restarting it, and refusing to start a
 * service that is not installed. Where possible, the effects are read back from outside the
 * ToolBox: the rule file under RHECORD_STUB_STATE, a psql query against the new database, the temp
 * folder, and ServiceManager called directly.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.services.ServiceManager;
import de.norbelor.toolbox2.services.SystemService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WindowsHostTest {

    @BeforeAll
    static void start() throws Exception {
        ToolBox.start();
    }

    /**
     * -tA prints bare values with no header or alignment, and -c runs one statement; stderr is
     * merged so that any error text appears in the assertion message. The output is read fully
     * before waitFor, so psql cannot block on a full pipe.
     */
    private static String psql(String password, String sql) throws Exception {
        ProcessBuilder psql = new ProcessBuilder("psql", "-h", "localhost", "-p", ToolBox.DATABASE_PORT, "-U", "postgres",
                "-d", "rhecordcommon", "-tAc", sql).redirectErrorStream(true);
        // The password goes through PGPASSWORD, so psql does not prompt for it.
        psql.environment().put("PGPASSWORD", password);
        Process process = psql.start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void theProxyRuleGetsTheNewPortAndAnUnknownRuleIsAnError() throws Exception {
        assertEquals("\"SUCCESS\"", ToolBox.asAdmin("POST", "/Firewall/UpdateFirewallRule",
                "{\"ruleName\": \"PROXY\", \"ruleDirection\": \"IN\", \"newPort\": 8443}").body());
        Path rule = Path.of(System.getenv("RHECORD_STUB_STATE"), "firewall", "RheCORDnginx");
        // The new port must appear in the rule file as localport=8443.
        assertTrue(Files.readString(rule).contains("localport=8443"));
        // The stand-in firewall holds RheCORDnginx for inbound traffic only.
        assertEquals("\"ERROR\"", ToolBox.asAdmin("POST", "/Firewall/UpdateFirewallRule",
                "{\"ruleName\": \"PROXY\", \"ruleDirection\": \"OUT\", \"newPort\": 8443}").body());
    }

    @Test
    void theDatabaseIsSetUpAsAServiceThatStopsAndStarts() throws Exception {
        ToolBox.setupDatabase();
        // The count only comes out as 2 if psql can log in with the password given to
        // SetupDatabase and the schema rhecordServerData holds two tables.
        assertEquals("2", psql(ToolBox.DATABASE_PASSWORD,
                "SELECT count(*) FROM information_schema.tables WHERE table_schema = 'rhecordServerData'"));
        // The password file that initdb read is gone.
        List<Path> temporary;
        // Only exact byte equality counts, so a .tmp file that holds the password among other text
        // still passes.
        try (var files = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
            temporary = files.filter(file -> file.toString().endsWith(".tmp") && Files.isRegularFile(file)).toList();
        }
        for (Path file : temporary) {
            try {
                assertFalse(Arrays.equals(ToolBox.DATABASE_PASSWORD.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file)), file.toString());
            } catch (IOException goneOrNotOurs) {
                // Other programs' temp files come and go.
            }
        }
        String status = "/api/v1/SystemService/ServiceStatus/POSTGRES";
        String postgres = "{\"service\": \"POSTGRES\"}";
        // Status answers are JSON strings, hence the quotes inside the expected values.
        assertEquals("\"RUNNING\"", ToolBox.asAdmin("GET", status, null).body());

        assertEquals("\"SUCCESS\"", ToolBox.asAdmin("POST", "/api/v1/SystemService/StopService", postgres).body());
        assertEquals("\"STOPPED\"", ToolBox.asAdmin("GET", status, null).body());
        assertEquals("\"SUCCESS\"", ToolBox.asAdmin("POST", "/api/v1/SystemService/StartService", postgres).body());
        assertEquals("\"RUNNING\"", ToolBox.asAdmin("GET", status, null).body());
        // A service whose name holds the word "state" still shows its state.
        new ProcessBuilder(SystemService.PG_BIN.resolve("pg_ctl.exe").toString(), "register", "-N", "RheCORDStateService",
                "-D", SystemService.DB_DATA_DIR).start().waitFor();
        assertEquals(ServiceManager.ServiceState.RUNNING_STATE, ServiceManager.getServiceState("RheCORDStateService"));
        // Restart answers 204, while Stop and Start answer with a quoted SUCCESS.
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/SystemService/RestartService", postgres).statusCode());
    }

    @Test
    void aServiceThatIsNotInstalledCannotStart() throws Exception {
        // With CLINIC_SERVER reported as NOT_INSTALLED, StartService answers 500 with an ERROR
        // body.
        assertEquals("\"NOT_INSTALLED\"", ToolBox.asAdmin("GET", "/api/v1/SystemService/ServiceStatus/CLINIC_SERVER", null).body());
        var start = ToolBox.asAdmin("POST", "/api/v1/SystemService/StartService", "{\"service\": \"CLINIC_SERVER\"}");
        assertEquals(500, start.statusCode());
        assertEquals("\"ERROR\"", start.body());
    }
}
