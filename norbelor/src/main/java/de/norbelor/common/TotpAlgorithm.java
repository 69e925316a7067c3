/*
 * Lists the supported TOTP hash choices, each mapped to the standard JCA HMAC algorithm name that
 * getValue returns.
 */
package de.norbelor.common;

public enum TotpAlgorithm {
  SHA1("HmacSHA1"),
  SHA256("HmacSHA256"),
  SHA512("HmacSHA512");

  private final String value;

  TotpAlgorithm(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
