/*
 * Drives the running ToolBox over HTTP against the local servers started from stubs/servers, and
 * checks how the registration, support, version and update endpoints report those servers'
 * answers. The @BeforeAll hook starts the ToolBox and then those servers, and keeps the path of
 * the copied mirror folder, which the update test edits. Each test sends its requests as admin
 * through ToolBox.asAdmin. The update test polls with awaitStatus, because the download runs in
 * the background and its state only shows on later requests.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.common.tables.VariableTable;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RemoteServersTest {

    /**
     * Absolute path of target/mirror, the copy that the mirror server serves; set in start, and
     * changed by the update test to break the published hash.
     */
    private static Path mirror;

    @BeforeAll
    static void start() throws Exception {
        // ToolBox.start and startStandInServers do their work only on the first call, so every
        // test class in this JVM shares one ToolBox and one set of servers.
        ToolBox.start();
        mirror = ToolBox.startStandInServers();
    }

    @Test
    void registrationReachesTheRefusingLicenceServerUnlessValidationRejectsIt() throws Exception {
        // A well-formed request reaches the licence server, and the ToolBox answers its 403
        // refusal with a 500 whose body carries that server's message.
        HttpResponse<String> init = ToolBox.asAdmin("POST", "/api/v1/FirstStart/InitRegistration",
                "{\"licenceKey\": \"RXYPP-9XMPK-VYXYA-BV5UY-H8YVY-4WYAH\", \"email\": \"praxis@clinic.example\", \"password\": \"ADEFGMN456TUVW\"}");
        assertEquals(500, init.statusCode());
        assertTrue(init.body().contains("403: Licence server stand-in: this request is refused."), init.body());
        // Only the last character of the key differs from the request above, and this one is
        // answered with 400 instead of 500.
        assertEquals(400, ToolBox.asAdmin("POST", "/api/v1/FirstStart/InitRegistration",
                "{\"licenceKey\": \"RXYPP-9XMPK-VYXYA-BV5UY-H8YVY-4WYA1\", \"email\": \"praxis@clinic.example\", \"password\": \"ADEFGMN456TUVW\"}").statusCode());

        // A template with one %s for the slot id, so the same body can be sent with a full UUID
        // and with a shortened one.
        String finalization = "{\"registrationSlotId\": \"%s\", \"registrationCode\": 486901, \"clinicName\": \"Rheumazentrum Testhausen\", \"customerIdentifier\": \"123456M3\"}";
        HttpResponse<String> finish = ToolBox.asAdmin("POST", "/api/v1/FirstStart/FinalizeRegistration",
                String.format(finalization, "E90411A9-0FE8-428B-A678-2111EC10289E"));
        // With a full UUID as slot id, the refusal comes back as 500 with the fixed message below.
        assertEquals(500, finish.statusCode());
        assertEquals("An invalid request was send to the server, the provided registration code was not valid.", finish.body());
        // The slot id cut to its first eight characters is answered with 400.
        assertEquals(400, ToolBox.asAdmin("POST", "/api/v1/FirstStart/FinalizeRegistration", String.format(finalization, "E90411A9")).statusCode());
    }

    @Test
    void supportRequestsReachTheRefusingLicenceServerAndLogNamesStayInTheLogFolder() throws Exception {
        // Stores a licence key as a TOOLBOX secret so the support calls below have a key to send;
        // the response of this call is not checked.
        ToolBox.asAdmin("POST", "/api/v1/Configuration/Secret/Save",
                "{\"type\": \"TOOLBOX\", \"properties\": {\"licenceKey\": \"RXYPP-9XMPK-VYXYA-BV5UY-H8YVY-4WYAH\"}}");
        HttpResponse<String> state = ToolBox.asAdmin("GET", "/api/v1/Support/CheckState", null);
        assertEquals(500, state.statusCode());
        // The licence server's refusal appears in the body only as its status number.
        assertEquals("Could not check clinic state, received: 403", state.body());

        HttpResponse<String> publicKey = ToolBox.asAdmin("GET", "/api/v1/Support/UpdatePublicKey", null);
        assertEquals(500, publicKey.statusCode());
        assertEquals("Unable to update public key.", publicKey.body());

        // The name sent to SendLog next is today's date, the same name checked here, so SendLog is
        // given an existing file.
        assertTrue(Files.exists(VariableTable.LOG_PATH.resolve(LocalDate.now() + ".log")));
        HttpResponse<String> log = ToolBox.asAdmin("POST", "/api/v1/Support/SendLog", "[\"" + LocalDate.now() + "\"]");
        assertEquals(500, log.statusCode());
        assertEquals("Unable to send logFile.", log.body());
        // A name that climbs out with ../ is answered with 400, and the message repeats the
        // refused input.
        HttpResponse<String> traversal = ToolBox.asAdmin("POST", "/api/v1/Support/SendLog", "[\"../x\"]");
        assertEquals(400, traversal.statusCode());
        assertEquals("Invalid log file name: ../x", traversal.body());
    }

    @Test
    void clinicServerVersionsComeFromTheServersInTheClinicServerConfig() throws Exception {
        // Both values are what the servers named in the CLINIC_SERVER configuration report, and
        // they are compared as exact JSON.
        assertEquals("{\"version\":\"2.0.3\"}", ToolBox.asAdmin("GET", "/api/v1/SystemService/ClinicServerVersion", null).body());
        assertEquals("{\"version\":\"2.0.1\"}", ToolBox.asAdmin("GET", "/api/v1/SystemService/ClinicServerPersistenceVersion", null).body());

        String setBase = "{\"values\": {\"proxy.target-local-base\": \"%s\"}}";
        // Pointing proxy.target-local-base at localhost:1 makes the version lookup answer 404.
        ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/CLINIC_SERVER", String.format(setBase, "http://localhost:1"));
        try {
            assertEquals(404, ToolBox.asAdmin("GET", "/api/v1/SystemService/ClinicServerVersion", null).statusCode());
        } finally {
            // Runs in finally so the later tests still reach the servers even if the assertion
            // fails; it assumes localhost:4812 was the configured value.
            ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/CLINIC_SERVER", String.format(setBase, "http://localhost:4812"));
        }
    }

    @Test
    void theUpdateIsDownloadedWhenItsHashMatchesTheMirrors() throws Exception {
        // The whole JSON must match exactly, so a change in the mirror's data or in the version
        // that the ToolBox reports as current breaks this line.
        assertEquals("{\"currentVersion\":\"eb09970d\",\"latestVersion\":\"2.1.0\"}", ToolBox.asAdmin("GET", "/Information/TOOLBOX", null).body());
        assertTrue(ToolBox.asAdmin("GET", "/Changelog/TOOLBOX?version=2.1.0", null).body().startsWith("{\"version\":\"2.1.0\",\"changelog\":\"ToolBox 2.1.0"));

        // The first call answers 200; polling until a later call answers 409 shows that another
        // start is now refused, and progress is then polled until it reads exactly 100.0.
        assertEquals(200, ToolBox.asAdmin("GET", "/StartDownload", null).statusCode());
        assertEquals(409, awaitStatus("/StartDownload", 409).statusCode());
        assertEquals("{\"progress\":100.0}", awaitStatus("/DownloadProgress", 200, "{\"progress\":100.0}").body());

        // A changed file no longer matches the hash the mirror published.
        Files.writeString(mirror.resolve("toolbox/latest/ToolBox.jar"), "changed", StandardOpenOption.APPEND);
        // Starting again is accepted with 200; with the jar changed, progress ends in a 404 whose
        // body does not hold 100.
        assertEquals(200, ToolBox.asAdmin("GET", "/StartDownload", null).statusCode());
        HttpResponse<String> end = awaitStatus("/DownloadProgress", 404);
        assertFalse(end.body().contains("100"));
    }

    /**
     * Polls up to 200 times with a 20 ms pause, about 4 seconds in all, until the status matches
     * and, if a body is given, the response equals body[0] exactly; any further body arguments are
     * ignored. If nothing matched it returns the last response, so the caller's assertion shows
     * what was actually answered.
     */
    private static HttpResponse<String> awaitStatus(String path, int status, String... body) throws Exception {
        HttpResponse<String> response = null;
        for (int tries = 0; tries < 200; tries++) {
            response = ToolBox.asAdmin("GET", path, null);
            if (response.statusCode() == status && (body.length == 0 || body[0].equals(response.body()))) {
                break;
            }
            Thread.sleep(20);
        }
        return response;
    }
}
