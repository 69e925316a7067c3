/*
 * Integration tests for the configuration endpoints of each configurable application. Values are
 * read over HTTP and set with a values map. Each change is then checked in the answer and on disk,
 * or through the application's own config loader. The NGINX cases compare the whole file before
 * and after, so only the expected lines may change.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.services.UserService;

import info.norbelor.rhecord.core.api.config.ClinicServerConfig;
import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigControllerTest {

    @BeforeAll
    static void start() throws Exception {
        ToolBox.start();
    }

    @Test
    void eachApplicationsFileIsReadAndSetOnDisk() throws Exception {
        HttpResponse<String> clinicServer = ToolBox.asAdmin("GET", "/api/v1/Configuration/GetConfiguration/CLINIC_SERVER", null);
        // Reading returns the file's settings as a JSON map, here including the clinic server's
        // proxy target.
        assertTrue(clinicServer.body().contains("\"proxy.target-local-base\":\"http://localhost:4812\""), clinicServer.body());
        // The ClinicServer's key paths are read under their own names.
        ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/CLINIC_SERVER",
                "{\"values\": {\"key.private\": \"/keys/clinic.key\", \"key.public\": \"/keys/clinic.pub\"}}");
        // A fresh ClinicServerConfig loaded from disk shows that the keys were written under the
        // names that config reads.
        ClinicServerConfig clinicServerConfig = new ClinicServerConfig();
        clinicServerConfig.load();
        assertEquals(Path.of("/keys/clinic.key"), clinicServerConfig.getPrivateKey());
        assertEquals(Path.of("/keys/clinic.pub"), clinicServerConfig.getPublicKey());

        HttpResponse<String> set = ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/CLINIC_SERVER_PERSISTENCE",
                "{\"values\": {\"server.port\": \"4102\"}}");
        assertTrue(set.body().contains("\"server.port\":\"4102\""), set.body());
        // The value lands in the file in properties form, key=value.
        assertTrue(Files.readString(ConfigurableApplication.CLINIC_SERVER_PERSISTENCE.getConfigPath()).contains("server.port=4102"));

        String nginxBefore = Files.readString(ConfigurableApplication.NGINX.getConfigPath());
        set = ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/NGINX", "{\"values\": {\"HTTPS_PORT\": \"8443\"}}");
        assertTrue(set.body().contains("\"HTTPS_PORT\":\"8443\""), set.body());
        // The whole file must equal the old text with only the listen port changed from 443 to
        // 8443.
        assertEquals(nginxBefore.replace("listen 443 ssl;", "listen 8443 ssl;"), Files.readString(ConfigurableApplication.NGINX.getConfigPath()));
        // Each proxy address changes in its own block only, even where one holds the other.
        nginxBefore = Files.readString(ConfigurableApplication.NGINX.getConfigPath());
        ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/NGINX",
                "{\"values\": {\"CLINIC_SERVER_ADDRESS\": \"http://localhost:4000/clinic/\", \"TOOLBOX_ADDRESS\": \"http://localhost:4100/\"}}");
        // The replacements run in order: 4001 becomes 4000/clinic/ first, then the old 4000/ line
        // becomes 4100/. The new clinic line has "clinic/" after "4000/", so the second replace
        // does not match it.
        assertEquals(nginxBefore.replace("proxy_pass http://localhost:4001/;", "proxy_pass http://localhost:4000/clinic/;")
                .replace("proxy_pass http://localhost:4000/;", "proxy_pass http://localhost:4100/;"),
                Files.readString(ConfigurableApplication.NGINX.getConfigPath()));
    }

    @Test
    void anUnknownApplicationIsABadRequestAndTheCredentialsPathIsAbsolute() throws Exception {
        // An application name outside the known set gives 400 rather than a server error.
        assertEquals(400, ToolBox.asAdmin("GET", "/api/v1/Configuration/GetConfiguration/FOO", null).statusCode());
        // The answer is the absolute form of the default credentials path.
        assertEquals(UserService.DEFAULT_ADMIN_CREDENTIALS_PATH.toAbsolutePath().toString(),
                ToolBox.asAdmin("GET", "/api/v1/Configuration/GetDefaultCredentialsPath", null).body());
    }
}
