/*
 * States a licence can be in; the constants carry no data.
 */
package de.norbelor.toolbox2.common.enums;

public enum LicenceState {
  READY,
  IN_USE,
  EXPIRED,
  REVOKED,
  CORRUPTED,
  PENDING,
  DELETE,
  REGISTRATION_STARTED,
}
