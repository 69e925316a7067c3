package de.norbelor.toolbox2.common.helper;

import de.norbelor.toolbox2.common.tables.VariableTable;

import java.security.SecureRandom;

/**
 * Creates random passwords of PASSWORD_CREATION_LENGTH characters that hold at least one upper
 * case letter and one number.
 */
public final class PasswordCreator {

  private static final SecureRandom RANDOM = new SecureRandom();

  private PasswordCreator() {}

  public static String generatePassword() {
    // Indexes 0 and 1 are filled first, so the length must be at least 2. With 32, the other 30
    // characters come from ALL_PW_CHARS.
    final char[] password = new char[VariableTable.PASSWORD_CREATION_LENGTH];
    password[0] = pick(VariableTable.UPPER_CASE_PW_CHARS);
    password[1] = pick(VariableTable.PW_NUMBERS);
    for (int i = 2; i < password.length; i++) {
      password[i] = pick(VariableTable.ALL_PW_CHARS);
    }
    // Shuffle, so the required characters are not always in front.
    for (int i = password.length - 1; i > 0; i--) {
      // j runs from 0 to i inclusive, which keeps every ordering equally likely. With nextInt(i),
      // no character could stay in place.
      final int j = RANDOM.nextInt(i + 1);
      final char swap = password[i];
      password[i] = password[j];
      password[j] = swap;
    }
    return new String(password);
  }

  private static char pick(final String characters) {
    return characters.charAt(RANDOM.nextInt(characters.length()));
  }
}
