/*
 * Integration tests for creating and restoring backups through the REST API. Results are checked
 * on disk and, for the user database, through psql. Backup names are predicted from TODAY plus a
 * suffix: "_anna" for a user, "TOOLBOX_application" for a config, "RHECORD_credentials" for
 * secrets and "_rhecordcommon" for the database dump. Each stored item is changed after its
 * backup, so equal content after restore shows the backup was written back.
 */
package de.norbelor.toolbox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norbelor.toolbox2.common.beanbasket.BackUpPath;
import de.norbelor.toolbox2.common.enums.ConfigType;
import de.norbelor.toolbox2.common.enums.DatabaseType;
import de.norbelor.toolbox2.common.tables.VariableTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BackupTest {

    /**
     * Computed once when the class loads, so every predicted name uses the same day.
     */
    private static final String TODAY = LocalDate.now().toString();

    @BeforeAll
    static void start() throws Exception {
        ToolBox.start();
    }

    private static void create(String request) throws Exception {
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/Backup/Create", request).statusCode());
    }

    private static void restore(String request) throws Exception {
        assertEquals(204, ToolBox.asAdmin("POST", "/api/v1/Backup/Restore", request).statusCode());
    }

    /**
     * Runs one statement as postgres against rhecordcommon. -t and -A give bare unaligned output,
     * so a count comes back as "7000". Stderr is merged into stdout, so an error shows in the
     * exit-code assertion. The output is read fully before waitFor, so psql cannot block on a full
     * pipe.
     */
    private static String psql(String sql) throws Exception {
        Process psql = new ProcessBuilder("psql", "-U", "postgres", "-d", "rhecordcommon", "-tAc", sql).redirectErrorStream(true).start();
        String output = new String(psql.getInputStream().readAllBytes()).trim();
        assertEquals(0, psql.waitFor(), output);
        return output;
    }

    @Test
    void usersConfigsAndSecretsComeBackFromTheirBackups() throws Exception {
        ToolBox.asAdmin("POST", "/api/v1/Administration/User/Create", "{\"userName\": \"anna\", \"password\": \"anna-password-1\"}");
        Path anna = VariableTable.USER_REPO_PATH.resolve("anna.json");
        String savedAnna = Files.readString(anna);
        String savedConfig = Files.readString(ConfigType.TOOLBOX.getPath());
        ToolBox.asAdmin("POST", "/api/v1/Configuration/Secret/Save", "{\"type\": \"RHECORD\", \"properties\": {\"kept\": \"secret\"}}");
        String savedSecrets = Files.readString(ConfigType.RHECORD.getSecretPath());

        // One backup holds anna alone and one holds all users. The name list shows that the second
        // one includes admin.
        create("{\"type\": \"USER\", \"backUpAllUsers\": false, \"usernames\": [\"anna\"]}");
        create("{\"type\": \"USER\", \"backUpAllUsers\": true}");
        create("{\"type\": \"CONFIG\", \"configTypes\": [\"TOOLBOX\"]}");
        create("{\"type\": \"SECRETS\", \"configTypes\": [\"RHECORD\"]}");
        String userBackUps = ToolBox.asAdmin("GET", "/api/v1/Backup/Names/USER", null).body();
        assertTrue(userBackUps.contains("\"" + TODAY + "_anna\"") && userBackUps.contains("\"" + TODAY + "_admin\""), userBackUps);
        assertTrue(ToolBox.asAdmin("GET", "/api/v1/Backup/Names/CONFIG", null).body().contains(TODAY + "TOOLBOX_application"));

        // The password, the config and the secrets file are all changed after their backups, so
        // each equality below can only hold if restore put the backed-up content back.
        ToolBox.asAdmin("POST", "/api/v1/Administration/User/Change", "{\"userName\": \"anna\", \"password\": \"anna-password-2\"}");
        Files.writeString(ConfigType.TOOLBOX.getPath(), "changed=1");
        Files.writeString(ConfigType.RHECORD.getSecretPath(), "changed");
        restore("{\"type\": \"USER\", \"fileName\": \"" + TODAY + "_anna\"}");
        restore("{\"type\": \"CONFIG\", \"fileName\": \"" + TODAY + "TOOLBOX_application\", \"configType\": \"TOOLBOX\"}");
        restore("{\"type\": \"SECRETS\", \"fileName\": \"" + TODAY + "RHECORD_credentials\", \"configType\": \"RHECORD\"}");
        assertEquals(savedAnna, Files.readString(anna));
        assertEquals(savedConfig, Files.readString(ConfigType.TOOLBOX.getPath()));
        assertEquals(savedSecrets, Files.readString(ConfigType.RHECORD.getSecretPath()));
    }

    @Test
    void theUserDatabaseIsDumpedAndReapplied() throws Exception {
        // The database must exist before rows can be inserted and dumped.
        ToolBox.setupDatabase();
        psql("INSERT INTO \"rhecordServerData\".clinic_user (email, display_name) VALUES ('kept@clinic.example', 'Kept')");
        create("{\"type\": \"USER_DATABASE\", \"databaseType\": \"USER\"}");
        // The list must hold exactly one name, so no other USER_DATABASE backup may be in that
        // folder at this point.
        assertEquals("[\"" + TODAY + "_rhecordcommon\"]", ToolBox.asAdmin("GET", "/api/v1/Backup/Names/USER_DATABASE", null).body());

        psql("DELETE FROM \"rhecordServerData\".clinic_user");
        restore("{\"type\": \"USER_DATABASE\", \"backupType\": \"USER_DATABASE\", \"filename\": \"" + TODAY
                + "_rhecordcommon\", \"databaseType\": \"USER\"}");
        assertEquals("kept@clinic.example", psql("SELECT email FROM \"rhecordServerData\".clinic_user"));

        // A script that makes psql print more than a pipe holds is restored all the same.
        StringBuilder settings = new StringBuilder("DELETE FROM \"rhecordServerData\".clinic_setting;\n");
        // 7000 INSERT statements make psql print one line each. The count of 7000 afterwards shows
        // that every one of them ran.
        for (int i = 0; i < 7000; i++) {
            settings.append("INSERT INTO \"rhecordServerData\".clinic_setting VALUES ('setting.").append(i).append("', 'on');\n");
        }
        // The file is written as settings.sql, yet restored under the name "settings". So the
        // restore adds the .sql extension to the given filename.
        Path large = BackUpPath.getBackUpPath(DatabaseType.USER).resolve("settings.sql");
        Files.writeString(large, settings);
        try {
            // assertTimeoutPreemptively runs the restore in another thread and aborts it after one
            // minute, so a restore that hangs fails the test instead of stalling the run.
            assertTimeoutPreemptively(Duration.ofMinutes(1), () -> restore(
                    "{\"type\": \"USER_DATABASE\", \"backupType\": \"USER_DATABASE\", \"filename\": \"settings\", \"databaseType\": \"USER\"}"));
        } finally {
            // The hand-written script is removed even if the restore fails, so the backup folder
            // holds only real dumps again.
            Files.delete(large);
        }
        assertEquals("7000", psql("SELECT count(*) FROM \"rhecordServerData\".clinic_setting"));
        // A backup that is not there is an error, not a restore, and a database that is not there no backup.
        assertEquals(500, ToolBox.asAdmin("POST", "/api/v1/Backup/Restore", "{\"type\": \"USER_DATABASE\", \"backupType\": "
                + "\"USER_DATABASE\", \"filename\": \"1999-01-01_rhecordcommon\", \"databaseType\": \"USER\"}").statusCode());
        // FHIR_DATABASE has not been set up, so creating its backup fails with 500 just like the
        // restore above.
        assertEquals(500, ToolBox.asAdmin("POST", "/api/v1/Backup/Create", "{\"type\": \"FHIR_DATABASE\", \"databaseType\": \"FHIR\"}").statusCode());
    }
}
