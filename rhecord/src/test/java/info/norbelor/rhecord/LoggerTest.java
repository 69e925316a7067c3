/*
 * Logs through Logger into a temporary folder. It then writes by hand a map.json of package, class
 * and method hashes and checks that LoggerReader.convert replaces the hashed path in an entry with
 * dotted names. The map hashes come from the local hash helper, so the tests pass only if they
 * agree with what Logger writes. Logger's path is static, so each test sets it before logging.
 */
package info.norbelor.rhecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

    private static String hash(String name) {
        // %02x prints the int hashCode as unsigned hex with at least two digits. For example, 10
        // gives "0A" and -1 gives "FFFFFFFF".
        return String.format("%02x", name.hashCode()).toUpperCase();
    }

    @Test
    void writesTheDailyFileAndConvertsItsHashesBackToNames(@TempDir Path dir) throws Exception {
        Logger.setPath(dir.toString());
        new Logger("GUID-1", "10.0.0.7", "eb09970d", "5432", "Windows 11", "22631").info("hello");

        // The log file is named after the current date, as LocalDate.toString gives it.
        Path logFile = dir.resolve(LocalDate.now() + ".log");
        List<String> lines = Files.readAllLines(logFile);
        // Pins the header layout: the GUID is on the second line and the fourth constructor
        // argument appears as DatabasePort on the fifth line.
        assertEquals("GUID: GUID-1", lines.get(1));
        assertEquals("DatabasePort: 5432", lines.get(4));
        String entry = lines.get(lines.size() - 1);
        assertTrue(entry.startsWith("Info::") && entry.endsWith("::hello"), entry);

        String method = "writesTheDailyFileAndConvertsItsHashesBackToNames";
        Path map = dir.resolve("map.json");
        // Nesting: packages hold children packages, the last package holds classes, and classes
        // hold functions; each node has a hash and a name.
        Files.writeString(map, "{\"packages\": [{\"hash\": \"" + hash("info") + "\", \"name\": \"info\", \"children\": ["
                + "{\"hash\": \"" + hash("norbelor") + "\", \"name\": \"norbelor\", \"children\": ["
                + "{\"hash\": \"" + hash("rhecord") + "\", \"name\": \"rhecord\", \"classes\": ["
                + "{\"hash\": \"" + hash("LoggerTest") + "\", \"name\": \"LoggerTest\", \"functions\": ["
                + "{\"hash\": \"" + hash(method) + "\", \"name\": \"" + method + "\"}]}]}]}]}]}");

        List<String> converted = new LoggerReader(map.toString(), logFile.toString()).convert().lines().toList();
        // Lines without a hashed path, like the header, stay as they are.
        assertEquals(lines.get(1), converted.get(1));
        // Expects the hashed path to become package.Class.method, followed by L and a line number,
        // while the rest of the entry is kept.
        assertTrue(converted.get(converted.size() - 1)
                .matches("Info::.*00::info\\.norbelor\\.rhecord\\.LoggerTest\\." + method + "L\\d+::hello"),
                converted.get(converted.size() - 1));
    }

    /**
     * Its binary name is LoggerTest$Inner, so the map entry must use that name, dollar sign
     * included.
     */
    static class Inner {
        void log(Logger logger) {
            logger.info("inner");
        }
    }

    @Test
    void aNameComesFromItsFirstFullMatchAndKeepsItsDollarSign(@TempDir Path dir) throws Exception {
        Logger.setPath(dir.toString());
        new Inner().log(new Logger("GUID-1", "10.0.0.7", "eb09970d", "5432", "Windows 11", "22631"));

        // Two modules list the package, only the second holds the class, and a third repeats it.
        String module = "{\"hash\": \"" + hash("info") + "\", \"name\": \"info\", \"children\": [{\"hash\": \"" + hash("norbelor")
                + "\", \"name\": \"norbelor\", \"children\": [{\"hash\": \"" + hash("rhecord") + "\", \"name\": \"rhecord\", \"classes\": [%s]}]}]}";
        String inner = "{\"hash\": \"" + hash("LoggerTest$Inner") + "\", \"name\": \"LoggerTest$Inner\", \"functions\": [{\"hash\": \""
                + hash("log") + "\", \"name\": \"log\"}]}";
        Path map = dir.resolve("map.json");
        // Three modules: the first has the package but only a Logger class, and the second and
        // third both hold Inner. Conversion must skip the first and take the second.
        Files.writeString(map, "{\"packages\": [" + String.format(module, "{\"hash\": \"" + hash("Logger") + "\", \"name\": \"Logger\"}")
                + ", " + String.format(module, inner) + ", " + String.format(module, inner) + "]}");

        List<String> converted = new LoggerReader(map.toString(), dir.resolve(LocalDate.now() + ".log").toString()).convert().lines().toList();
        // The $ is escaped because the expected text goes into a regular expression.
        assertTrue(converted.get(converted.size() - 1)
                .matches("Info::.*00::info\\.norbelor\\.rhecord\\.LoggerTest\\$Inner\\.logL\\d+::inner"),
                converted.get(converted.size() - 1));
    }
}
