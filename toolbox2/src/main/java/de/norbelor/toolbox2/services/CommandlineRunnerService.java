package de.norbelor.toolbox2.services;

import de.norbelor.toolbox2.common.beanbasket.BackUpPath;
import de.norbelor.toolbox2.common.enums.DatabaseType;
import de.norbelor.toolbox2.common.helper.PasswordCreator;

import info.norbelor.rhecord.Logger;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;

import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * All commands share one ProcessBuilder. Its command and environment carry over between calls, so
 * each method sets both again before start().
 */
@Service
@Validated
@Builder
@Setter
@AllArgsConstructor
public class CommandlineRunnerService {

  // dependencies

  public ConfigService configService;

  private Logger logger;

  private ProcessBuilder processBuilder;

  // methods

  public String changeDatabaseDefaultPassword() throws InterruptedException, IOException {

    String newPassword = PasswordCreator.generatePassword();

    // Build the command
    String command =
        String.format("psql -U postgres -c \"ALTER USER postgres WITH PASSWORD '%s';\"", newPassword);
    processBuilder.command("cmd.exe", "/c", command);

    // Set the PGPASSWORD environment variable for authentication
    Map<String, String> environment = processBuilder.environment();
    // This overwrites any PGPASSWORD left in the shared environment by an earlier call.
    environment.put("PGPASSWORD", "<DEFAULT_PG_PASSWORD>");

    // Execute the process
    Process process = processBuilder.start();

    // Wait for the process to finish
    int exitCode = process.waitFor();

    if (exitCode == 0) {
      logger.info("Password changed successfully.");
    } else {
      logger.warning("Failed to change the password. Exit code: " + exitCode);
      // A null return means the password was not changed. Callers must not store or use it.
      return null;
    }

    return newPassword;

  }

  public boolean checkDatabaseForDefaultPassword() {

    // Build the command
    final String checkCommand = "psql -U postgres -c \"\\du\"";
    processBuilder.command("cmd.exe", "/c", checkCommand);

    // Set the PGPASSWORD environment variable for authentication
    Map<String, String> environment = processBuilder.environment();
    environment.put("PGPASSWORD", "<DEFAULT_PG_PASSWORD>");

    try {

      // Execute the process
      Process process = processBuilder.start();

      // Wait for the process to finish
      int exitCode = process.waitFor();

      if (exitCode == 0) {

        // Read the output
        try (

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
          // The exit code is checked first, so this only runs when psql logged in with the default
          // PGPASSWORD. Any output line naming the postgres role then counts as the default
          // password being in use.
          boolean isDefaultPassword = reader.lines()
              .anyMatch(line -> line.contains("postgres"));

          if (isDefaultPassword) {
            logger.warning("Default password '<DEFAULT_PG_PASSWORD>' is set for PostgreSQL user 'postgres'.");
            return true;
          } else {
            return false;
          }
        }
      } else {
        logger.warning("Failed to check the password. Exit code: " + exitCode);
        // A non-zero exit is reported as an exception, not as false, so callers can tell "not
        // default" apart from "could not check".
        throw new IllegalStateException("Unable to check password");
      }

    } catch (IOException | InterruptedException e) {
      logger.severe("An error occurred while checking the password: " + e.getMessage(), e);
      throw new RuntimeException(e);
    }

  }

  /**
   * A failed dump is logged and thrown as an IOException, as is a failure to prepare the output
   * folder or file.
   */
  public void backupDatabase(@NotNull final DatabaseType databaseType) throws IOException {
    String databaseName = databaseType.getDatabaseName();
    // LocalDate.toString gives yyyy-MM-dd, so the file name has the form
    // "yyyy-MM-dd_<databaseName>.sql". A second backup on the same day targets the same file.
    String backUpName = LocalDate.now() + "_" + databaseName + ".sql";
    final Path path = BackUpPath.getBackUpPath(databaseType);
    dumpDatabase(databaseName, path.resolve(backUpName).toFile().getAbsolutePath());
  }

  /**
   * backUpName is given without the ".sql" extension, which is added here.
   */
  public void restoreDatabase(
      @NotBlank final String backUpName,
      @NotNull final DatabaseType databaseType) throws IOException {
    String databaseName = databaseType.getDatabaseName();

    final Path path = BackUpPath.getBackUpPath(databaseType).toAbsolutePath().normalize();
    final Path scriptPath = path.resolve(backUpName + ".sql").normalize();
    // Both paths are normalized before the check, so a name like "../x" resolves outside the
    // folder and is rejected. A name that resolves to the folder itself is rejected too. The
    // ".sql" suffix is appended before resolving.
    if (!scriptPath.startsWith(path) || scriptPath.equals(path)) {
      throw new IllegalArgumentException("Backup name must refer to a file inside the backup folder");
    }
    executeSqlScript(scriptPath.toFile().getAbsolutePath(), databaseName);
  }

  private void executeSqlScript(@NotBlank final String scriptFilePath,
      @NotBlank final String databaseName) throws IOException {
    try {

      // Set the PGPASSWORD environment variable for authentication (without using -W)
      Map<String, String> environment = processBuilder.environment();
      // The configured password replaces whatever the default-password methods put here. Looking
      // it up may run those methods on the shared builder, so the command is set after it.
      environment.put("PGPASSWORD", configService.getPgPassword(this));

      // Build the command to execute the SQL script
      processBuilder.command("psql", "-U", "postgres", "-d", databaseName, "-f", scriptFilePath);

      // Execute the process, its errors merged into its output for this run only
      Process process = processBuilder.redirectErrorStream(true).start();
      processBuilder.redirectErrorStream(false);

      // psql's output is read to its end, so a script printing more than a pipe holds cannot
      // block it
      process.getInputStream().transferTo(OutputStream.nullOutputStream());

      // Wait for the process to finish
      int exitCode = process.waitFor();

      if (exitCode == 0) {
        logger.info("SQL script executed successfully. Data imported into the database.");

      } else {
        logger.warning("Failed to execute SQL script. Exit code: " + exitCode);
        throw new IOException("Failed to execute SQL script. Exit code: " + exitCode);
      }

    } catch (Exception e) {
      logger.severe("An error occurred while executing the SQL script: " + e.getMessage(), e);
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      // A failed restore reaches the caller instead of passing as a success.
      throw new IOException("The SQL script could not be executed: " + e.getMessage(), e);
    }
  }

  private void dumpDatabase(
      @NotBlank final String databaseName,
      @NotBlank final String outputFilePath) throws IOException {

    // clean output path
    Files.createDirectories(Path.of(outputFilePath).getParent());
    // The parent folders are created first so pg_dump can write the file. Deleting an old file
    // means a same-day backup replaces it rather than mixing with it.
    Files.deleteIfExists(Path.of(outputFilePath));

    try {
      // Build the pg_dump command with --clean and --if-exists options
      String dumpCommand = String.format(
          "pg_dump -U postgres -F p --clean --if-exists -f \"%s\" %s",
          outputFilePath,
          databaseName);

      // Set the PGPASSWORD environment variable for authentication (without using -w); set before
      // the command, as looking it up may run other commands on the shared builder.
      Map<String, String> environment = processBuilder.environment();
      environment.put("PGPASSWORD", configService.getPgPassword(this));
      processBuilder.command("cmd.exe", "/c", dumpCommand);

      // Execute the process
      Process process = processBuilder.start();

      // Wait for the process to finish
      int exitCode = process.waitFor();

      // Handle the result
      if (exitCode == 0) {
        logger.info("Database dump successful. File saved to: " + outputFilePath);

      } else {
        logger.warning("Database dump failed. Exit code: " + exitCode);
        throw new IOException("Database dump failed. Exit code: " + exitCode);
      }

    } catch (Exception e) {
      logger.severe("An error occurred while creating the database dump: " + e.getMessage(), e);
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      // A failed backup reaches the caller instead of passing as a success.
      throw new IOException("The database dump could not be created: " + e.getMessage(), e);
    }
  }

}
