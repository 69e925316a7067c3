/*
 * Static argument checks that throw IllegalArgumentException on bad input and otherwise return
 * nothing.
 */
package de.norbelor.validator;

public class InputValidator {
  private static final int MIN_DIGITS_INCLUSIVE = 6;
  private static final int MAX_DIGITS_INCLUSIVE = 8;

  public static void notNull(Object object) {
    if (null == object) throw new IllegalArgumentException("Should not be null!");
  }

  public static void digitValidator(int digits) {
    // Only 6, 7 or 8 pass, so 5 or 9 throws.
    if (digits < MIN_DIGITS_INCLUSIVE || digits > MAX_DIGITS_INCLUSIVE) {
      throw new IllegalArgumentException(
          "Must have between " + MIN_DIGITS_INCLUSIVE + "  and  " + MAX_DIGITS_INCLUSIVE + " digits!");
    }
  }

  public static void stringValidator(String input) {
    // The null check must run first, or isBlank would throw NullPointerException instead.
    notNull(input);
    if (input.isBlank()) throw new IllegalArgumentException("Should not be blank or empty!");
  }
}
