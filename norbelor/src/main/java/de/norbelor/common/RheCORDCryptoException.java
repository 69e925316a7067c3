/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package de.norbelor.common;

public class RheCORDCryptoException extends RuntimeException {
  public RheCORDCryptoException(String message) {
    super(message);
  }
}
