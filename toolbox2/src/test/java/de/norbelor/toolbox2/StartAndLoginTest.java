/*
 * Checks the ToolBox's first start and its login endpoint: the files written at start, the served
 * API docs, and the JWT that GetToken returns for HTTP Basic credentials. Tokens are judged by
 * their subject after their signature is verified with the public key from KeyService. One test
 * logs two users in at the same time to check that each gets a token for itself.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.services.KeyService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartAndLoginTest {

    @BeforeAll
    static void start() throws Exception {
        ToolBox.start();
    }

    @Test
    void firstStartWritesConfigAndAdminAndServesTheApiDocs() throws Exception {
        // The config written at first start holds port 4000, while this ToolBox serves on PORT,
        // which is passed on the command line.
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
        // A fixed check on the token's first segment, so any change to the token's header fails
        // here.
        assertTrue(token.body().startsWith("eyJhbGciOiJSUzUxMiJ9."));
        assertEquals("admin", subject(token));
    }

    @Test
    void usersLoggingInAtOnceEachGetTheirOwnToken() throws Exception {
        // Creates a second user for the concurrent logins; it is deleted in finally so a later run
        // can create it again.
        ToolBox.asAdmin("POST", "/api/v1/Administration/User/Create", "{\"userName\": \"eva\", \"password\": \"eva-password-1\"}");
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            List<Future<String>> admin = new ArrayList<>();
            List<Future<String>> eva = new ArrayList<>();
            // Eight logins per user are queued on an eight-thread pool, alternating between the
            // users so that their requests overlap.
            for (int i = 0; i < 8; i++) {
                admin.add(pool.submit(() -> subject(ToolBox.asAdmin("GET", "/api/v1/Login/GetToken", null))));
                eva.add(pool.submit(() -> subject(ToolBox.send(ToolBox.PORT, "GET", "/api/v1/Login/GetToken", null, "eva", "eva-password-1"))));
            }
            for (int i = 0; i < 8; i++) {
                // get waits for each login; a subject belonging to the other user would show
                // tokens mixed up between concurrent requests.
                assertEquals("admin", admin.get(i).get());
                assertEquals("eva", eva.get(i).get());
            }
        } finally {
            pool.shutdown();
            ToolBox.asAdmin("DELETE", "/api/v1/Administration/User/Delete/eva", null);
        }
    }

    /**
     * parseSignedClaims throws if the signature does not match the public key from KeyService, so
     * a token signed with any other key fails the calling test instead of returning a subject.
     */
    private static String subject(HttpResponse<String> token) throws Exception {
        Claims claims = Jwts.parser().verifyWith(new KeyService().getPublicKey()).build()
                .parseSignedClaims(token.body()).getPayload();
        return claims.getSubject();
    }
}
