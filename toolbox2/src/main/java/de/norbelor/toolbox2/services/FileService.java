/*
 * Wraps java.nio file access for the toolbox: user records kept as JSON files in the user
 * repository directory, plain text files, Properties configs and recursive directory scans. The
 * user methods build their paths through resolveUserFile, which keeps every user path inside the
 * repository and turns a bad name into IllegalArgumentException, and they read and write JSON with
 * the shared ObjectMapper. loadConfig returns a file's properties or, when the file is absent,
 * builds defaults by ConfigType and stores them, so later calls read that file. createDirectories,
 * checkIfAppCanWriteInDirectory and the two scans catch IOException; the other methods pass it on.
 */
package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.annotations.IgnoreCoverage;
import de.norbelor.toolbox2.common.enums.ConfigType;
import de.norbelor.toolbox2.common.helper.PasswordCreator;
import de.norbelor.toolbox2.common.tables.LogMessageTable;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.entity.User;

import info.norbelor.rhecord.Logger;

import jakarta.validation.constraints.NotBlank;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.springframework.stereotype.Service;

@Builder
@AllArgsConstructor
@Service
public class FileService {

    /**
     * Gets info messages for rejected user names and severe ones for caught I/O errors;
     * createDefaultConfig also reads its GUIID into new configs.
     */
    private Logger logger;
    private ObjectMapper objectMapper;

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public User loadUser(@NotBlank final String username) throws IOException {
        final Path path = resolveUserFile(username);
        // The existence check makes a missing user fail with the same IllegalArgumentException
        // that resolveUserFile raises for a name outside the repository, not with the IOException
        // the read would throw, so callers cannot tell the two cases apart.
        if (!path.toFile().exists()) {
        	this.logger.info(LogMessageTable.UNABLE_TO_FIND + "user");
        	throw new IllegalArgumentException("Unknown username presented."); 
        }
        String json = readFile(path);
        return this.objectMapper.readValue(json, User.class);
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public String readFile(@NotBlank final Path path) throws IOException {
        // Without creation, a missing file makes Files.readString throw NoSuchFileException, which
        // is an IOException.
        return readFile(path, false);
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public String readFile(@NotBlank final Path path, final boolean createIfNotExists) throws IOException {
        // A missing file is created empty and "" returned without reading; an existing file is
        // read whole as UTF-8 even when createIfNotExists is true.
        if (!path.toFile().exists() && createIfNotExists) {
            Files.writeString(path, "");
            this.logger.info("Created empty file at " + path);
            return "";
        }
        return Files.readString(path);
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public void createOrUpdateUserFile(final User user) throws IOException {
        final Path path = resolveUserFile(user.getName());
        // Both branches leave only the new JSON in the file: writeString's default options create
        // or truncate, and CREATE with TRUNCATE_EXISTING does the same for an existing file.
        if (!path.toFile().exists()) {
            Files.writeString(path, this.objectMapper.writeValueAsString(user));
        } else {
            Files.writeString(
                    path,
                    this.objectMapper.writeValueAsString(user),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING
            );
        }
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public boolean checkIfObjectExists(@NotBlank final Path path) {
        return Files.exists(path);
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public void createDirectories(@NotBlank final Path path) {
        // Failures are logged and swallowed, so the caller gets no signal; checkIfObjectExists can
        // confirm the directory afterwards.
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            logger.severe(e.getMessage(), e);
        }
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public void writePasswordToFile(@NotBlank final Path path, @NotBlank final String content) throws IOException {
        Files.writeString(path, content);
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public void deleteUserFile(@NotBlank final String userName) throws IOException {
        final Path path = resolveUserFile(userName);
        // A user without a file is not an error here; only names outside the repository throw.
        Files.deleteIfExists(path);
    }

    private Path resolveUserFile(final String userName) {
        // Both paths are made absolute and normalized before the comparison, so a name such as
        // "../other" resolves above the repository, fails startsWith and is refused like an
        // unknown user, while "guest" gives base/guest plus USER_FILE_EXTENSION.
        final Path base = VariableTable.USER_REPO_PATH.toAbsolutePath().normalize();
        final Path path = base.resolve(userName + VariableTable.USER_FILE_EXTENSION).normalize();
        // A name that normalizes to the directory itself is refused too, so a user path always
        // names an entry inside it.
        if (!path.startsWith(base) || path.equals(base)) {
            this.logger.info(LogMessageTable.UNABLE_TO_FIND + "user");
            throw new IllegalArgumentException("Unknown username presented.");
        }
        return path;
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public boolean checkIfAppCanWriteInDirectory(@NotBlank final String pathValue) {
        // The probe name is joined by string concatenation, so pathValue needs a trailing
        // separator: "/data/" probes /data/test.txt, but "/data" probes /datatest.txt.
        final Path path = Path.of(pathValue + "test.txt");
        // New random content on each call means a test file left by an earlier run cannot pass the
        // read-back comparison.
        final String expectedContent = PasswordCreator.generatePassword();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, expectedContent);
            final String actualContent = Files.readString(path);
            if(!actualContent.equalsIgnoreCase(expectedContent)){
                return false;
            }
            Files.deleteIfExists(path);
        } catch (IOException e) {
            logger.severe("Cant write to directory, check permissions!\n" + e.getMessage(), e);
            return false;
        }
        return true;
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public Set<Path> getAllFileNames(final Path directory) {
        // Subdirectories are walked recursively and only non-directory entries are collected; each
        // recursive call catches its own errors, so an unreadable subdirectory adds nothing while
        // its siblings are still listed.
        final Set<Path> files = new HashSet<>();
        try (final Stream<Path> stream = Files.list(directory)) {
            stream.forEach(path -> {
                if (Files.isDirectory(path)) {
                    files.addAll(getAllFileNames(path));
                } else {
                    files.add(path);
                }
            });
        } catch (IOException e) {
            // an unreadable or missing directory yields an empty set
        }
        return files;
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public Set<String> getAllFileNamesAsString(final Path directory) {
        // Only bare file names are kept, so equal names in different folders merge: a/x.txt and
        // a/b/x.txt give the single entry "x.txt".
        final Set<String> files = new HashSet<>();
        try (final Stream<Path> stream = Files.list(directory)) {
            stream.forEach(path -> {
                if (Files.isDirectory(path)) {
                    files.addAll(getAllFileNamesAsString(path));
                } else {
                    files.add(path.getFileName().toString());
                }
            });
        } catch (IOException e) {
            // an unreadable or missing directory yields an empty set
        }
        return files;
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public void saveFileWithNewName(final Path source, final Path target) throws IOException {
        // Missing parent folders of the target are created first, and REPLACE_EXISTING lets the
        // copy overwrite a file already there.
        Files.createDirectories(target.getParent());
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    public String removeExtention(final Path path) {
        // The regex strips the last dot and what follows it, provided at least one non-dot
        // character follows: "report.tar.gz" becomes "report.tar", while "README" and "file." stay
        // unchanged.
        return path.getFileName().toString().replaceFirst("[.][^.]+$", "");
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public void saveConfig(final Properties properties, final Path path) throws IOException {
        // Parent folders are created so a config can be saved to a new location; Properties.store
        // writes comment lines, including the current time, above the entries.
        Files.createDirectories(path.getParent());
        try (final FileOutputStream outputStream = new FileOutputStream(path.toFile())) {
            properties.store(outputStream, "");
        }
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public Properties loadConfig(@NotBlank final Path path, final ConfigType configType) throws IOException {
        if (Files.exists(path)) {
            return loadConfigFromFile(path);
        } else {
            return createDefaultConfig(path, configType);
        }
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    public void overWriteFile(final Path path, final String config) throws IOException {
        // CREATE with TRUNCATE_EXISTING both creates a missing file and discards all earlier
        // content of an existing one.
        Files.writeString(path, config, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    private Properties createDefaultConfig(final Path path, final ConfigType configType) throws IOException {
        final Properties properties;
        // Only TOOLBOX and RHECORD have defaults; any other ConfigType throws before anything is
        // written.
        switch (configType) {
            case TOOLBOX -> properties = VariableTable.getToolboxDefaultConfig();
            case RHECORD -> properties = VariableTable.getRhecordDefaultConfig();
            default -> throw new IllegalArgumentException("unknown config type received!");
        }
        // The clinic key is filled from the logger's GUIID, and the set is saved at once, so the
        // next loadConfig for this path reads the file instead of building defaults again.
        properties.setProperty(VariableTable.CLINIC_KEY, this.logger.GUIID);
        saveConfig(properties, path);
        return properties;
    }

    @IgnoreCoverage(reason = "This just calls a default implementation from system, that's already tested.")
    private Properties loadConfigFromFile(@NotBlank final Path path) throws IOException {
        final Properties properties = new Properties();
        try (final FileInputStream inputStream = new FileInputStream(path.toFile())) {
            properties.load(inputStream);
        }
        return properties;
    }

}
