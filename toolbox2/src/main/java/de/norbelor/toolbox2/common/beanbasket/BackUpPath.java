/*
 * Fixed backup directories, each a child of backup under the install path, and two lookups that
 * map a backup type or a database type to its directory. The paths are computed once when the
 * class loads and are only resolved, not created on disk.
 */
package de.norbelor.toolbox2.common.beanbasket;

import de.norbelor.toolbox2.common.enums.BackUpType;
import de.norbelor.toolbox2.common.enums.DatabaseType;
import de.norbelor.toolbox2.common.tables.VariableTable;

import java.nio.file.Path;

public final class BackUpPath {
  private BackUpPath() {}

  public static final Path backupRoot = VariableTable.RHECORD_INSTALL_PATH.resolve("backup");
  public static final Path userBackUpPath = backupRoot.resolve("user");
  public static final Path userDatabaseBackUpPath = backupRoot.resolve("userDatabase");
  public static final Path fhirDatabaseBackUpPath = backupRoot.resolve("fhirDatabase");
  public static final Path configBackUpPath = backupRoot.resolve("config");
  public static final Path secretsBackUpPath = backupRoot.resolve("secrets");

  public static Path getBackUpPath(final BackUpType type) {
    return switch (type) {
      case USER -> userBackUpPath;
      case USER_DATABASE -> userDatabaseBackUpPath;
      case FHIR_DATABASE -> fhirDatabaseBackUpPath;
      case CONFIG -> configBackUpPath;
      case SECRETS -> secretsBackUpPath;
      // Reached only by a constant without a case above; all five current BackUpType constants are
      // covered.
      default -> throw new IllegalArgumentException("unknown BackUpPath.");
    };
  }

  /**
   * Maps USER to the user database directory, not to userBackUpPath.
   */
  public static Path getBackUpPath(final DatabaseType databaseType) {
    return switch (databaseType) {
      case USER -> userDatabaseBackUpPath;
      case FHIR -> fhirDatabaseBackUpPath;
      default -> throw new IllegalArgumentException("unknown BackUpPath.");
    };
  }
}
