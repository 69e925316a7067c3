/*
 * Integration tests for the first-start onboarding state, the port and network checks, the widget
 * endpoint reached through a path with a double slash, and the dev-profile redirect. Onboarding
 * values live in firstStartConfig.properties under the toolbox base path. The tests read that file
 * directly to see what was kept, and move the widgets file aside to imitate a fresh install.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.common.tables.VariableTable;

import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FirstStartAndSystemTest {

    @BeforeAll
    static void start() throws Exception {
        ToolBox.start();
    }

    @Test
    void onboardingStateIsKeptInTheFirstStartConfig() throws Exception {
        // What an earlier run stored stays when a setter comes before any getter.
        Path firstStart = ConfigurableApplication.TOOLBOX.getBasePath().resolve("firstStartConfig.properties");
        // Step 5 is written straight to disk. Once the status has been set it must still be there,
        // so the setter merges into the stored file instead of replacing it.
        Files.writeString(firstStart, "ONBOARDING_STEP=5\n");
        assertEquals(200, ToolBox.asAdmin("POST", "/api/v1/FirstStart/SetOnboarding", "false").statusCode());
        assertTrue(Files.readString(firstStart).contains("ONBOARDING_STEP=5"));

        // A fresh install reports NOT_REGISTERED as a JSON string, hence the quotes.
        assertEquals("\"NOT_REGISTERED\"", ToolBox.asAdmin("GET", "/api/v1/FirstStart/RegistrationStatus", null).body());
        assertEquals(200, ToolBox.asAdmin("POST", "/api/v1/FirstStart/SetOnboarding", "true").statusCode());
        assertEquals("true", ToolBox.asAdmin("GET", "/api/v1/FirstStart/IsOnboardingCompleted", null).body());
        assertEquals(200, ToolBox.asAdmin("POST", "/api/v1/FirstStart/SetOnboardingStep", "{\"step\": 3}").statusCode());
        assertEquals("{\"step\":3}", ToolBox.asAdmin("GET", "/api/v1/FirstStart/OnboardingStep", null).body());

        String kept = Files.readString(firstStart);
        // Both keys end up in the same file: the status from SetOnboarding and the step from
        // SetOnboardingStep, with 3 replacing the earlier 5.
        assertTrue(kept.contains("ONBOARDING_STATUS=true") && kept.contains("ONBOARDING_STEP=3"), kept);
    }

    @Test
    void portsInUseCannotBeBound() throws Exception {
        int free;
        // Port 0 lets the OS pick a free port. The socket is closed before the check, so that port
        // reports true, while ToolBox.PORT is held by the running app and reports false.
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        assertEquals("{\"available\":true}", ToolBox.asAdmin("GET", "/api/v1/System/CanBindPort?port=" + free, null).body());
        assertEquals("{\"available\":false}", ToolBox.asAdmin("GET", "/api/v1/System/CanBindPort?port=" + ToolBox.PORT, null).body());
        assertEquals(200, ToolBox.asAdmin("GET", "/api/v1/System/GetLocalNetworkAddresses", null).statusCode());
    }

    @Test
    void aWidgetChangedThroughTheDoubleSlashPathIsKeptOnDisk() throws Exception {
        // A fresh install without a widgets file has no widgets.
        Path widgetsFile = VariableTable.RHECORD_INSTALL_PATH.resolve("widgets.json");
        // The file is moved back in finally, so the empty-install check cannot leave the real
        // widgets missing for the asserts that follow.
        Path aside = Files.move(widgetsFile, widgetsFile.resolveSibling("widgets.aside"));
        try {
            assertEquals("[]", ToolBox.asAdmin("GET", "/api/v1//Widgets/Widget", null).body());
        } finally {
            Files.move(aside, widgetsFile);
        }
        assertTrue(ToolBox.asAdmin("GET", "/api/v1//Widgets/Widget", null).body().contains("\"id\":\"FHIR_SERVER\""));
        HttpResponse<String> put = ToolBox.asAdmin("PUT", "/api/v1//Widgets/Widget",
                "{\"id\": \"DATABASE\", \"display\": \"Database\", \"inputs\": {\"port\": \"54339\"}}");
        assertEquals(200, put.statusCode());
        // The PUT is checked in the file itself, where the widget is stored as compact JSON with
        // id, display and inputs in that order.
        String widgets = Files.readString(widgetsFile);
        assertTrue(widgets.contains("{\"id\":\"DATABASE\",\"display\":\"Database\",\"inputs\":{\"port\":\"54339\"}}"), widgets);
    }

    @Test
    void theDevProfileRedirectsToTheDevServer() throws Exception {
        // Starts a second application on port 4092 with the dev profile. Its request is answered
        // with a 302 to the same path and query on localhost:4200.
        Toolbox2Application.main(new String[]{"--server.port=4092", "--spring.profiles.active=dev"});
        HttpResponse<String> redirect = ToolBox.send(4092, "GET", "/foo?x=1", null, "admin", ToolBox.adminPassword());
        assertEquals(302, redirect.statusCode());
        assertEquals("http://localhost:4200/foo?x=1", redirect.headers().firstValue("Location").orElseThrow());
    }
}
