package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.services.KeyService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartAndLoginTest {

    @BeforeAll
    static void start() throws Exception {
        ToolBox.start();
    }

    @Test
    void firstStartWritesConfigAndAdminAndServesTheApiDocs() throws Exception {
        assertTrue(Files.readString(VariableTable.CONFIG_PATH).contains("server.port=4000"));
        assertTrue(Files.exists(VariableTable.USER_REPO_PATH.resolve("admin.json")));
        HttpResponse<String> docs = ToolBox.send(ToolBox.PORT, "GET", "/v3/api-docs", null, null, null);
        assertEquals(200, docs.statusCode());
        assertTrue(docs.body().contains("/api/v1/Login/GetToken") && docs.body().contains("/Firewall/UpdateFirewallRule"));
    }

    @Test
    void theRightPasswordGetsATokenSignedByTheClinicAndAWrongOneIsRefused() throws Exception {
        assertEquals(401, ToolBox.send(ToolBox.PORT, "GET", "/api/v1/Login/GetToken", null, "admin", "wrong password").statusCode());

        HttpResponse<String> token = ToolBox.asAdmin("GET", "/api/v1/Login/GetToken", null);
        assertEquals(200, token.statusCode());
        assertTrue(token.body().startsWith("eyJhbGciOiJSUzUxMiJ9."));
        Claims claims = Jwts.parser().verifyWith(new KeyService().getPublicKey()).build()
                .parseSignedClaims(token.body()).getPayload();
        assertEquals("admin", claims.getSubject());
    }
}
