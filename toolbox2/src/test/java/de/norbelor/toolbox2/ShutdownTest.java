/*
 * Starts a second ToolBox in its own JVM on port 4093, waits until it serves its API docs, and
 * asks it to shut down. The test then checks that the process ends and that the database service
 * is left stopped. The in-process ToolBox sets up the database first, so a database service exists
 * for the shutdown to stop.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.services.ServiceManager;
import de.norbelor.toolbox2.services.SystemService;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ShutdownTest {

    @Test
    void shutdownStopsTheRheCordServicesAndEndsTheToolBox() throws Exception {
        ToolBox.start();
        ToolBox.setupDatabase();
        // A ToolBox of its own, as its exit ends the process it runs in.
        int port = 4093;
        Process toolBox = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Toolbox2Application.class.getName(), "--server.port=" + port)
                .inheritIO().start();
        try {
            // Retries every 200 ms while the connection fails; the assertion fails after 300
            // tries, about a minute, or as soon as the child process has died.
            for (int tries = 0; ; tries++) {
                try {
                    ToolBox.send(port, "GET", "/v3/api-docs", null, null, null);
                    break;
                } catch (IOException notYet) {
                    assertTrue(tries < 300 && toolBox.isAlive(), "the ToolBox did not start");
                    Thread.sleep(200);
                }
            }
            try {
                // The password is read from the same credentials file that the in-process ToolBox
                // uses.
                ToolBox.send(port, "GET", "/api/v1/System/Shutdown/0", null, "admin", ToolBox.adminPassword());
            } catch (IOException answerCutOff) {
                // The ToolBox may go down before it answers.
            }
            assertTrue(toolBox.waitFor(20, TimeUnit.SECONDS), "the ToolBox is still running");
            assertEquals(ServiceManager.ServiceState.STOPPED_STATE, ServiceManager.getServiceState(SystemService.DB_SERVICE_NAME));
        } finally {
            // Kills the child if it is still alive, for example after a failed assertion, so it
            // does not outlive the test run.
            toolBox.destroyForcibly();
        }
    }
}
