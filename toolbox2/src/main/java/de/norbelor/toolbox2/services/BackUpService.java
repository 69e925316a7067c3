package de.norbelor.toolbox2.services;

import de.norbelor.toolbox2.common.beanbasket.BackUpPath;
import de.norbelor.toolbox2.common.enums.BackUpType;
import de.norbelor.toolbox2.common.enums.ConfigType;
import de.norbelor.toolbox2.common.enums.DatabaseType;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.records.BackUpRequest;
import de.norbelor.toolbox2.model.records.BackUpRequestDatabase;
import de.norbelor.toolbox2.model.records.BackUpRequestPlainConfig;
import de.norbelor.toolbox2.model.records.BackUpRequestSecrets;
import de.norbelor.toolbox2.model.records.BackUpRequestToolboxUser;
import de.norbelor.toolbox2.model.records.BackUpRestorationRequest;
import de.norbelor.toolbox2.model.records.ConfigBackUpRestorationRequest;
import de.norbelor.toolbox2.model.records.DatabaseRestoreRequest;

import info.norbelor.rhecord.Logger;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;

import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * A service to create Backups of various location stored on server.
 */
@Service
@Builder
@Setter
@AllArgsConstructor
@Validated
public class BackUpService {
    /**
     * an instance of {@link FileService}
     */
    private FileService fileService;
    /**
     * for logging.
     */
    private Logger logger;
    /**
     * for running backups.
     */
    private CommandlineRunnerService commandlineRunnerService;

    /**
     * Creates a backup based on the type provided.
     *
     * @param backUpRequest the request to do a backup.
     * @throws IOException if any io operation threw the exception.
     */
    public void backUpFactory(@NotNull final BackUpRequest backUpRequest) throws IOException {
        final BackUpType backUpType = backUpRequest.getBackupType();
        // The type selects which request subclass is cast to; a request whose type does not match
        // its class fails with ClassCastException.
        switch (backUpType) {
            case USER -> {
                final BackUpRequestToolboxUser backupRequest = (BackUpRequestToolboxUser) backUpRequest;
                // When backUpAllUsers is true the username set is ignored.
                if (backupRequest.backUpAllUsers()) {
                    backUpAllUserData();
                } else {
                    backUpUser(backupRequest.usernames());
                }
            }
            case CONFIG -> {
                final BackUpRequestPlainConfig backupRequest = (BackUpRequestPlainConfig) backUpRequest;
                backUpConfig(backupRequest.configTypes());
            }
            case SECRETS -> {
                final BackUpRequestSecrets backupRequest = (BackUpRequestSecrets) backUpRequest;
                backUpSecrets(backupRequest.configTypes());
            }
            case FHIR_DATABASE, USER_DATABASE -> {
                final BackUpRequestDatabase backupRequest = (BackUpRequestDatabase) backUpRequest;
                backUpDatabase(backupRequest.databaseType());
            }
            // Reached only by BackUpType values not listed above; the request is logged and
            // rejected.
            default -> {
                final String message = "Unknown backUpType received.";
                this.logger.warning(message);
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Transfers all user front end configuration files into a restorable backup into the Back Up Directory.
     *
     * @throws IOException if any io operation threw the exception.
     */
    public void backUpAllUserData() throws IOException {
        // Every file in the user repository is copied, each with its own dated name.
        final Set<Path> allFileNames = this.fileService.getAllFileNames(VariableTable.USER_REPO_PATH);
        createBackUp(allFileNames, BackUpType.USER);
    }

    /**
     * Backups the user configuration for specific users.
     *
     * @param userNames a set of usernames to be backed up.
     * @throws IOException if any io operation threw the exception.
     */
    public void backUpUser(@NotEmpty final Set<@NotBlank String> userNames) throws IOException {
        final Set<Path> allFileNames = this.fileService.getAllFileNames(VariableTable.USER_REPO_PATH);
        final Set<Path> toBackUp = new HashSet<>();
        for (final Path path : allFileNames) {
            // A file matches a user when its name without extension equals the username exactly
            // and case-sensitively.
            final String name = this.fileService.removeExtention(path);
            if (contains(userNames, name)) {
                toBackUp.add(path);
            }
        }
        // If no file matches, the set is empty and nothing is copied.
        createBackUp(toBackUp, BackUpType.USER);
    }

    /**
     * Backups a list of ConfigTypes.
     * @param configTypes the ConfigTypes in question
     * @throws IOException in case any back up fails.
     */
    public void backUpConfig(@NotEmpty final Set<ConfigType> configTypes)throws IOException {
        for (final ConfigType type : configTypes){
            // The config type name is the prefix, so backups of different types stay distinct on
            // the same day.
            createBackUp(getConfigPath(type).toAbsolutePath(), BackUpType.CONFIG, type.name());
        }
    }
    /**
     * Backups the secrets for a list of ConfigTypes.
     * @param configTypes the ConfigTypes in question
     * @throws IOException in case any back up fails.
     */
    public void backUpSecrets(@NotEmpty final Set<ConfigType> configTypes) throws IOException {
        for (final ConfigType type : configTypes){
            // Secrets use the same naming as plain configuration but land in the SECRETS backup
            // directory.
            createBackUp(getSecretPath(type).toAbsolutePath(), BackUpType.SECRETS, type.name());
        }
    }

    /**
     * Get the back up names of all saved back ups.
     * @param backUpType the type to look for.
     * @return a set of back up names as strings with the extension cleaned out.
     */
    public Set<String> getBackUpNames(@NotNull final BackUpType backUpType) {
        final Path destinationDirectory = BackUpPath.getBackUpPath(backUpType);
        final Set<String> allFileNamesAsString = fileService.getAllFileNamesAsString(destinationDirectory);

        final Set<String> cleanedNames = new HashSet<>();

        for (final String fileName : allFileNamesAsString) {
            // Duplicate names that differ only by extension collapse into one entry because the
            // result is a set.
            cleanedNames.add(this.fileService.removeExtention(Path.of(fileName)));
        }

        return cleanedNames;
    }

    /**
     * Saves a backup of a given database.
     *
     * @param databaseType the db type to be saved.
     * @throws IOException if any io operation threw the exception.
     */
    public void backUpDatabase(@NotNull final DatabaseType databaseType) throws IOException {
        this.commandlineRunnerService.backupDatabase(databaseType);
    }

    /**
     * Restores a back up from a given restore request.
     *
     * @param backUpRestorationRequest the restore request with {@link BackUpType} and filename.
     * @throws IOException if any io operation threw the exception.
     */
    public void restoreBackUp(@NotNull @Valid final BackUpRestorationRequest backUpRestorationRequest) throws IOException {
        final BackUpType backUpType = backUpRestorationRequest.getBackupType();
        // Database restores are passed to the command-line runner; other types are copied file to
        // file.
        switch (backUpType) {
            case USER -> restoreUser(backUpRestorationRequest.getFilename());
            case CONFIG -> restorePlainConfig((ConfigBackUpRestorationRequest) backUpRestorationRequest);
            case SECRETS -> restoreSecrets((ConfigBackUpRestorationRequest) backUpRestorationRequest);
            case FHIR_DATABASE, USER_DATABASE -> restoreDatabase((DatabaseRestoreRequest) backUpRestorationRequest);
            // Reached only by BackUpType values not covered above.
            default -> {
                this.logger.warning("unknown backup type received.");
                throw new IllegalArgumentException("unknown backup type");
            }
        }
    }

    /**
     * Restores a database from a saved backUp
     * @param databaseRestoreRequest the request to do so.
     * @throws IOException in case of io problems during restore
     */
    private void restoreDatabase(@NotNull final DatabaseRestoreRequest databaseRestoreRequest) throws IOException {
        this.commandlineRunnerService.restoreDatabase(databaseRestoreRequest.filename(), databaseRestoreRequest.databaseType());
    }

    /**
     * Restores the Secret configuration to an existing backup.
     *
     * @param configBackUpRestorationRequest the filename is not null and refers to an existing backup.
     * The ConfigType is not null.
     * @throws IOException if any io operation threw the exception.
     */
    private void restoreSecrets(@NotNull final ConfigBackUpRestorationRequest configBackUpRestorationRequest) throws IOException {
        // The request filename comes without extension, matching getBackUpNames, which strips it;
        // ".json" is appended back here.
        final String srcFile = configBackUpRestorationRequest.getFilename() + ".json";
        final Path srcPath = resolveWithin(BackUpPath.getBackUpPath(BackUpType.SECRETS), srcFile);

        final Path destination = getSecretPath(configBackUpRestorationRequest.configType());

        this.fileService.saveFileWithNewName(srcPath, destination);
    }

    /**
     * Restores the Plain configuration to an existing backup.
     *
     * @param configBackUpRestorationRequest the filename is not null and refers to an existing backup.
     *                                 The ConfigType is not null.
     * @throws IOException if any io operation threw the exception.
     */
    private void restorePlainConfig(@NotBlank final ConfigBackUpRestorationRequest configBackUpRestorationRequest) throws IOException {
        // Plain configuration backups are looked up with ".properties", unlike secrets and user
        // backups, which use ".json".
        final String srcFile = configBackUpRestorationRequest.getFilename() + ".properties";
        final Path srcPath = resolveWithin(BackUpPath.getBackUpPath(BackUpType.CONFIG), srcFile);

        final Path destination = getConfigPath(configBackUpRestorationRequest.configType());

        this.fileService.saveFileWithNewName(srcPath, destination);
    }

    /**
     * Restores a file to the User Configuration directory from a backup.
     * !CAUTION! This restoration only works if the filename was not changed by the user. There is a prefix before the actual file name.
     *
     * @param filename the filename is not null and is the full name to the back up.
     * @throws IOException if any io operation threw the exception.
     */
    private void restoreUser(@NotBlank final String filename) throws IOException {
        // The backup file name is expected to look like "<date>_<user>"; taking index 1 keeps only
        // the user part. A name without "_" throws ArrayIndexOutOfBoundsException, and a user name
        // that itself contains "_" is cut at its first one.
        final String targetFileName = filename.split("_")[1] + VariableTable.USER_FILE_EXTENSION;
        final Path sourceDirectory = BackUpPath.getBackUpPath(BackUpType.USER);
        // Both source and target go through resolveWithin, so a name holding ".." or an absolute
        // path cannot leave the backup or user directory.
        this.fileService.saveFileWithNewName(resolveWithin(sourceDirectory, filename + VariableTable.USER_FILE_EXTENSION),
                resolveWithin(VariableTable.USER_REPO_PATH, targetFileName));
    }

    /**
     * Resolves a file name against a directory and makes sure the result stays inside that directory.
     *
     * @param directory the base directory.
     * @param fileName  the file name to resolve.
     * @return the resolved path inside the directory.
     */
    private Path resolveWithin(@NotNull final Path directory, @NotBlank final String fileName) {
        // Normalizing the base first is needed so that startsWith compares like with like; an
        // un-normalized base containing "." or ".." would fail the check for valid names.
        final Path base = directory.toAbsolutePath().normalize();
        final Path resolved = base.resolve(fileName).normalize();
        // Rejecting a result equal to the base stops names such as "." or "x/.." from resolving to
        // the directory itself.
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            this.logger.warning("invalid backup file name received.");
            throw new IllegalArgumentException("invalid backup file name");
        }
        return resolved;
    }

    /**
     * Internal creation of a backup in the backup directory.
     *
     * @param pathSet a set of paths to object to add to the backup.
     * @param type    the types of back up to be created.
     * @throws IOException if any io operation threw the exception.
     */
    private void createBackUp(@NotEmpty final Set<@NotNull Path> pathSet, @NotNull final BackUpType type) throws IOException {
        for (final Path path : pathSet) {
            createBackUp(path, type, null);
        }
    }

    /**
     * Creates and saves a new backup in the backup directory.
     *
     * @param path the path to the old stored item.
     * @param type the type of the backup
     * @param prefix an optional prefix placed after the date, may be null.
     * @throws IOException if any io operation threw the exception.
     */
    private void createBackUp(@NotNull final Path path, @NotNull final BackUpType type, final String prefix) throws IOException {
        // The current date prefixes the file name to tell backups apart.
        final String filePrefix;
        if(prefix != null) {
            // With a prefix the date is glued directly to it, e.g. 2024-01-31 and "FHIR" give
            // "2024-01-31FHIR_", so the file becomes "2024-01-31FHIR_app.properties" with no
            // separator between date and prefix.
            filePrefix = LocalDate.now() + prefix + "_";
        }else{
            // Without a prefix the name becomes "<date>_<original name>", e.g.
            // "2024-01-31_max.json"; restoreUser relies on this single "_" split.
            filePrefix = LocalDate.now() + "_";
        }

        final Path destinationDirectory = BackUpPath.getBackUpPath(type);
        final String fileName = path.getFileName().toString();

        // Backups of the same file made on the same day resolve to the same destination, so at
        // most one per file per day is kept under a given name.
        final Path destinationPath = destinationDirectory.resolve(filePrefix + fileName);

        this.fileService.saveFileWithNewName(path, destinationPath);
    }

    /**
     * Gets the secret path of a given type.
     *
     * @param type the type in question.
     * @return the path to the secrets file in question.
     */
    private Path getSecretPath(final ConfigType type) {
        return type.getSecretPath();
    }

    /**
     * Gets the path of the current configuration.
     *
     * @param configType the type in question.
     * @return the Path to the already determined directory for configuration file.
     */
    private Path getConfigPath(final ConfigType configType) {
        return configType.getPath();
    }

    /**
     * Helper method to check if the set of file names contains the one provided in search.
     *
     * @param userNames a set of usernames, mostly derived from the file names in {@link VariableTable#USER_REPO_PATH}.
     * @param search    the name to be searched for.
     * @return true if the set userNames contains the name in search.
     */
    private boolean contains(@NotEmpty final Set<@NotBlank String> userNames, @NotBlank final String search) {
        // A linear scan with equals, giving the same result as Set.contains for these strings.
        for (final String userName : userNames) {
            if (search.equals(userName)) {
                return true;
            }
        }
        return false;
    }
}
