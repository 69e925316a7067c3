/*
 * Holds shared crypto constants: RSA, AES and SHA-256 algorithm names plus key sizes in bits, with
 * a private constructor that prevents instances.
 */
package de.norbelor.common;

public final class VariableTable {
  private VariableTable() {}
  public static final String RSA = "RSA";
  public static final String AES_ALGORITHM = "AES";
  public static final int RSA_SIZE = 4096;
  public static final int AES_KEY_SIZE = 256;
  public static final String HASH_ALGORITHM = "SHA-256";
}
