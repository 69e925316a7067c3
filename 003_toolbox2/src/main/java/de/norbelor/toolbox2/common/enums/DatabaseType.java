package de.norbelor.toolbox2.common.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum DatabaseType {
  /**
   * The name of the database behind each type.
   */
  FHIR("rhecordfhir"),
  USER("rhecordcommon");

  private final String databaseName;
}
