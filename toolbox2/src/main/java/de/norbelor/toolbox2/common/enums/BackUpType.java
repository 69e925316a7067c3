/*
 * Kinds of backup; BackUpPath maps each to its own directory.
 */
package de.norbelor.toolbox2.common.enums;

public enum BackUpType {
  USER,
  USER_DATABASE,
  FHIR_DATABASE,
  CONFIG,
  SECRETS
}
