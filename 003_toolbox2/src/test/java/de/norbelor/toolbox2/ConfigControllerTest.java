package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.services.UserService;

import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import java.net.http.HttpResponse;
import java.nio.file.Files;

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
        assertTrue(clinicServer.body().contains("\"proxy.target-local-base\":\"http://localhost:4812\""), clinicServer.body());

        HttpResponse<String> set = ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/CLINIC_SERVER_PERSISTENCE",
                "{\"values\": {\"server.port\": \"4102\"}}");
        assertTrue(set.body().contains("\"server.port\":\"4102\""), set.body());
        assertTrue(Files.readString(ConfigurableApplication.CLINIC_SERVER_PERSISTENCE.getConfigPath()).contains("server.port=4102"));

        String nginxBefore = Files.readString(ConfigurableApplication.NGINX.getConfigPath());
        set = ToolBox.asAdmin("POST", "/api/v1/Configuration/SetConfiguration/NGINX", "{\"values\": {\"HTTPS_PORT\": \"8443\"}}");
        assertTrue(set.body().contains("\"HTTPS_PORT\":\"8443\""), set.body());
        assertEquals(nginxBefore.replace("listen 443 ssl;", "listen 8443 ssl;"), Files.readString(ConfigurableApplication.NGINX.getConfigPath()));
    }

    @Test
    void anUnknownApplicationIsABadRequestAndTheCredentialsPathIsAbsolute() throws Exception {
        assertEquals(400, ToolBox.asAdmin("GET", "/api/v1/Configuration/GetConfiguration/FOO", null).statusCode());
        assertEquals(UserService.DEFAULT_ADMIN_CREDENTIALS_PATH.toAbsolutePath().toString(),
                ToolBox.asAdmin("GET", "/api/v1/Configuration/GetDefaultCredentialsPath", null).body());
    }
}
