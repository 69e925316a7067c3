/*
 * Two constants naming the remote servers tied to REST operations.
 */
package de.norbelor.toolbox2.common.enums;

public enum RestOperationPartner {
  LICENCE_SERVER,
  COMMUNICATION_SERVER,
}
