/*
 * Reads, writes and deletes Windows registry values by running the REG command-line tool through
 * cmd. Reads parse REG QUERY's text output and return an empty Optional whenever no value line
 * matches or the process cannot be run. Writes and deletes check only REG's exit code and throw on
 * a non-zero result. All members are static.
 */
package info.norbelor.rhecord.core.internal.service;

import java.io.IOException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegistryService {
    /**
     * Matches a REG QUERY value line of four spaces, name, four spaces, type, four spaces and
     * data, and captures the data as "value"; for example "    ConfigPath    REG_SZ    C:\x"
     * yields "C:\x", while a name containing spaces does not match.
     */
    private static final Pattern REG_COMMAND_OUTPUT_PATTERN =
            Pattern.compile("^ {4}(?<key>\\S+) {4}\\S+ {4}(?<value>.+)");
    private static final String REGISTRY_BASE_PATH = "HKLM\\Software\\STAR Healthcare Management\\RheCORD\\";

    public static final String REGISTRY_CONFIG_KEY = "ConfigPath";
    /**
     * Format a subkey name into this to get a full key path below the base path.
     */
    public static final String REGISTRY_APPLICATION_FORMAT = REGISTRY_BASE_PATH + "%s";

    private RegistryService() {
    }

    public static Optional<String> readFromRegistry(String path, String value) {
        try {
            // The path is quoted so that a key containing spaces stays a single argument to REG.
            String[] command = new String[]{"cmd", "/c", "REG", "QUERY", "\"" + path + "\"", "/v", value};

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Process process = processBuilder.start();
            // The exit code is ignored, so a missing key or value surfaces only as output without
            // a matching line.
            process.waitFor();

            // Bytes are decoded with the platform default charset.
            String output = new String(process.getInputStream().readAllBytes());

            // Useful REG QUERY output will be found on line 2 (counting from 0).
            Optional<String> outputLine = output.lines().skip(2).findFirst();
            if (outputLine.isEmpty())
                return Optional.empty();

            Matcher matcher = REG_COMMAND_OUTPUT_PATTERN.matcher(outputLine.get());
            if (!matcher.find())
                return Optional.empty();

            return Optional.of(matcher.group("value"));
        } catch (IOException | InterruptedException exception) {
            // Any launch failure or interruption is reported as an absent value rather than an
            // exception; an interruption stays flagged on the thread for the caller to see.
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return Optional.empty();
        }
    }

    public static void writeToRegistry(String path, String value, String data)
            throws IOException, InterruptedException {
        // The /f flag makes REG overwrite an existing value without prompting.
        String[] command = new String[]{"cmd", "/c", "REG", "ADD", "\"" + path + "\"", "/v", value, "/d", data, "/f"};

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = processBuilder.start();
        int returnCode;

        try {
            returnCode = process.waitFor();
        } catch (InterruptedException exception) {
            throw new InterruptedException("Der Schreibvorgang zum registry wurde unterbrochen.");
        }

        // Any non-zero exit from REG, such as a refused write, becomes an IOException.
        if (returnCode != 0)
            throw new IOException("Windows-Registry konnte nicht bearbeitet werden.");
    }

    public static void deleteFromRegistry(String path, String value) throws IOException, InterruptedException {
        String[] command = new String[]{"cmd", "/c", "REG", "DELETE", "\"" + path + "\"", "/v", value, "/f"};

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = processBuilder.start();
        int returnCode;

        try {
            returnCode = process.waitFor();
        } catch (InterruptedException exception) {
            throw new InterruptedException("Der Löschvorgang im registry wurde unterbrochen.");
        }

        // As with writes, a non-zero exit, which includes deleting a value that does not exist, is
        // reported as an IOException.
        if (returnCode != 0)
            throw new IOException("Windows-Registry konnte nicht bearbeitet werden.");
    }
}
