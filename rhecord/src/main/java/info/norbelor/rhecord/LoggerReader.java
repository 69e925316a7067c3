/*
 * Turns a log file written by Logger back into readable form: convert loads a JSON table and every
 * log line, and in each line swaps the hashed dotted path for names found in that table. The regex
 * starts right after the "00" that ends the +0200 offset and stops lazily at the first "L", the
 * line marker, since hex hashes hold no L. Names come from a depth-first search that matches each
 * hash segment against "hash" fields at or below the previous match.
 */
package info.norbelor.rhecord;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoggerReader {
    final Pattern regex;
    final String filePath;
    final String jsonPath;

    private static LoggerReader INSTANCE;

    public LoggerReader(String jsonPath, String filePath) {
        this.jsonPath = jsonPath;
        final String pattern = "00::(.*?)L";
        regex = Pattern.compile(pattern);
        this.filePath = filePath;
    }

    /**
     * Only the first call's paths are kept; later arguments are ignored.
     */
    public static LoggerReader getInstance(String jsonPath, String filePath) {
        if (null == INSTANCE) {
            INSTANCE = new LoggerReader(jsonPath, filePath);
        }
        return INSTANCE;
    }

    public List<String> readLogFile() throws IOException {
        List<String> lines = new ArrayList<>();


        // Reads the whole file into memory with the default charset; a missing file throws
        // IOException.
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {

            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }

        return lines;
    }

    private String getPath(String input) {
        Matcher matcher = regex.matcher(input);
        if (matcher.find()) {
            return matcher.group(1);
        }
        // For lines without the pattern, such as header lines; no hash matches it, and replace
        // leaves the line unchanged because its regex finds nothing either.
        return "PatternNotFound";
    }

    private String replace(String inputString, String replacementText) {
        Matcher matcher = regex.matcher(inputString);
        // Replaces the hashed path with the resolved names, taken literally, so a "$" of an inner
        // class stays as it is; when nothing matched, foundPath is empty and the path collapses to
        // "00::L".
        return matcher.replaceFirst("00::" + Matcher.quoteReplacement(replacementText) + "L");
    }

    public String convert() throws IOException {

        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(new File(jsonPath));

        List<String> lines = readLogFile();
        String logs = "";

        for (String line : lines) {
            // E.g. "...+0200::61.C21L7::msg" with JSON
            // {"hash":"61","name":"a","c":[{"hash":"C21","name":"ab"}]} becomes
            // "...+0200::a.abL7::msg"; an empty file yields "".
            logs += findPath(rootNode, line) + "\n";
        }
        return logs;
    }

    private String findPath(JsonNode jsonRoot, String hash) {

        List<String> hashPath = List.of(getPath(hash).split("\\."));

        List<String> currentPath = new ArrayList<>();
        StringBuilder foundPath = new StringBuilder();

        findPathRecursive(jsonRoot, hashPath, currentPath, foundPath);

        return replace(hash, foundPath.toString());

    }

    /**
     * currentPath is a stack of matched names and foundPath the result, both shared through the
     * whole recursion.
     */
    private static void findPathRecursive(
            JsonNode currentNode,
            List<String>
                    targetHash,
            List<String>
                    currentPath,
            StringBuilder
                    foundPath
    ) {
        // The first full match wins; the same chain elsewhere in the JSON is not appended again.
        if (!foundPath.isEmpty()) {
            return;
        }
        if (currentNode.isObject()) {
            JsonNode hashValue = currentNode.path("hash");
            if (hashValue.isTextual() && hashValue.textValue().equals(targetHash.get(0))) {
                // The name is removed again once this node is searched, so a partial match that
                // fails leaves no stale name in front of a later full match.
                currentPath.add(currentNode.path("name").asText());
                if (targetHash.size() == 1) {
                    foundPath.append(String.join(".", currentPath));
                    currentPath.remove(currentPath.size() - 1);
                    return;
                } else {
                    // Recurses on the same node, not its children, so the next hash is first
                    // tested against this node's own hash, then searched through its fields, as
                    // "C21" is found in array c in the example.
                    findPathRecursive(currentNode, targetHash.subList(1, targetHash.size()), currentPath, foundPath);
                    currentPath.remove(currentPath.size() - 1);
                }
            } else {
                // Fields are searched in document order; values that are neither objects nor
                // arrays end their branch.
                Iterator<String> fieldNames = currentNode.fieldNames();
                while (fieldNames.hasNext()) {
                    String fieldName = fieldNames.next();
                    JsonNode fieldValue = currentNode.get(fieldName);
                    findPathRecursive(fieldValue, targetHash, currentPath, foundPath);
                }
            }
        } else if (currentNode.isArray()) {
            for (int i = 0; i < currentNode.size(); i++) {
                JsonNode arrayElement = currentNode.get(i);
                findPathRecursive(arrayElement, targetHash, currentPath, foundPath);
            }
        }
    }

}
