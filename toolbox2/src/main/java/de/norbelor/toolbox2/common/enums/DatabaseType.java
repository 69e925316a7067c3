/*
 * Maps each database kind to its name from VariableTable; BackUpPath maps each to its backup
 * directory.
 */
package de.norbelor.toolbox2.common.enums;

import de.norbelor.toolbox2.common.tables.VariableTable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum DatabaseType {
  FHIR(VariableTable.FHIR_DATABASE_NAME),
  USER(VariableTable.USER_DATABASE_NAME);

  private final String databaseName;
}
