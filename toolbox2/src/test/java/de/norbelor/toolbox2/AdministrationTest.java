/*
 * Integration tests that drive a running ToolBox over HTTP, as the admin or as a given user. They
 * check that plain and secret configuration are stored, and walk through the user lifecycle.
 * ToolBox.start in @BeforeAll has to run before any request. Each test then checks results through
 * the API and, for secrets, by reading the stored files.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.common.enums.ConfigType;
import de.norbelor.toolbox2.common.tables.VariableTable;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdministrationTest {

    @BeforeAll
    static void start() throws Exception {
        ToolBox.start();
    }

    /**
     * Returns only the status of a token request made with the given credentials. The tests expect
     * 200 when the password is accepted and 401 when it is not.
     */
    private static int login(String user, String password) throws Exception {
        return ToolBox.send(ToolBox.PORT, "GET", "/api/v1/Login/GetToken", null, user, password).statusCode();
    }

    @Test
    void plainConfigIsMergedAndSecretsAreStoredEncryptedPerType() throws Exception {
        // Saving plain config merges into the existing file: the posted clinic.name is added, and
        // the existing server.port of 4001 still comes back.
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/Configuration/Plain/Save",
                "{\"configType\": \"RHECORD\", \"config\": {\"clinic.name\": \"Rheumazentrum Testhausen\"}}").statusCode());
        String plain = ToolBox.asAdmin("GET", "/api/v1/Configuration/Plain/Get/RHECORD", null).body();
        assertTrue(plain.contains("\"clinic.name\":\"Rheumazentrum Testhausen\"") && plain.contains("\"server.port\":\"4001\""), plain);

        // Secrets are saved per type, RHECORD and TOOLBOX separately. Reading each back gives the
        // plain values, while the last two asserts check that the files on disk do not hold them
        // as plain text.
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/Configuration/Secret/Save",
                "{\"type\": \"RHECORD\", \"properties\": {\"rhecord.secret\": \"rhecord-value\"}}").statusCode());
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/Configuration/Secret/Save",
                "{\"type\": \"TOOLBOX\", \"properties\": {\"licenceKey\": \"RXYPP-9XMPK-VYXYA-BV5UY-H8YVY-4WYAH\"}}").statusCode());
        assertEquals("{\"type\":\"RHECORD\",\"properties\":{\"rhecord.secret\":\"rhecord-value\"}}",
                ToolBox.asAdmin("GET", "/api/v1/Configuration/Secret/Get/RHECORD", null).body());
        assertTrue(ToolBox.asAdmin("GET", "/api/v1/Configuration/Secret/Get/TOOLBOX", null).body()
                .contains("\"licenceKey\":\"RXYPP-9XMPK-VYXYA-BV5UY-H8YVY-4WYAH\""));
        assertFalse(Files.readString(ConfigType.RHECORD.getSecretPath()).contains("rhecord-value"));
        assertFalse(Files.readString(VariableTable.TOOLBOX_SECRETS).contains("RXYPP"));
    }

    @Test
    void usersAreCreatedChangedAndDeletedButNeverTwiceOrByThemselves() throws Exception {
        String max = "{\"userName\": \"max\", \"password\": \"%s\"}";
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/Administration/User/Create", String.format(max, "first-password-1")).statusCode());
        assertEquals(200, login("max", "first-password-1"));
        // Creating the same name a second time answers 409 instead of overwriting the user.
        assertEquals(409, ToolBox.asAdmin("POST", "/api/v1/Administration/User/Create", String.format(max, "first-password-1")).statusCode());

        // The admin's change replaces the password, so the old one fails with 401. Then max
        // changes their own password using the current credentials.
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/Administration/User/Change", String.format(max, "second-password-2")).statusCode());
        assertEquals(401, login("max", "first-password-1"));
        HttpResponse<String> own = ToolBox.send(ToolBox.PORT, "POST", "/api/v1/Administration/Password/Change",
                "{\"password\": \"third-password-3\"}", "max", "second-password-2");
        assertEquals(204, own.statusCode());
        assertEquals(401, login("max", "second-password-2"));
        assertEquals(200, login("max", "third-password-3"));

        // A user deleting themselves is refused with 400. Only the admin's delete succeeds, after
        // which max can no longer log in.
        assertEquals(400, ToolBox.send(ToolBox.PORT, "DELETE", "/api/v1/Administration/User/Delete/max", null, "max", "third-password-3").statusCode());
        assertEquals(204, ToolBox.asAdmin("DELETE", "/api/v1/Administration/User/Delete/max", null).statusCode());
        assertEquals(401, login("max", "third-password-3"));
    }
}
