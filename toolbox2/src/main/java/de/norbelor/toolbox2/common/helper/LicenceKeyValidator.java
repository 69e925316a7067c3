/*
 * Accepts only 35-character strings made of six blocks of five allowed characters separated by
 * single hyphens.
 */
package de.norbelor.toolbox2.common.helper;

import de.norbelor.toolbox2.common.annotations.IgnoreCoverage;
import de.norbelor.toolbox2.common.tables.VariableTable;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

@IgnoreCoverage(reason = "Validator will be tested in context")
public class LicenceKeyValidator implements ConstraintValidator<LicenceKey, String> {


  @Override
  public boolean isValid(
      final String value, final ConstraintValidatorContext context) {
    // Six blocks of five plus five hyphens give 6*5+5 = 35, so any other length fails early.
    if (null == value || value.isBlank() || 35 != value.length()) {
      return false;
    }
    int blocks = 0;
    int blockSize = 0;
    for (int i = 0; i < value.length(); i++) {
      String actual = String.valueOf(value.charAt(i));
      if (actual.equals("-")) {
        // A hyphen closes a block, which must then hold exactly five characters; a leading or
        // doubled hyphen finds zero and fails.
        if (5 != blockSize) {
          return false;
        }
        blockSize = 0;
        blocks++;
      } else {
        if (!checkChar(actual)) {
          return false;
        }
        blockSize++;
      }
    }
    // The last block has no trailing hyphen, so it is counted here. Its size is not rechecked, but
    // once five hyphens have passed, the 35-character length forces it to five.
    if (6 != ++blocks) {
      return false;
    }
    return true;
  }

  /**
   * Compares one character at a time against VALID_LICENCE_CHARACTERS, case-sensitively.
   */
  private boolean checkChar(final String actual) {
    for (char expectedChar : VariableTable.VALID_LICENCE_CHARACTERS) {
      String expected = String.valueOf(expectedChar);
      if (expected.equals(actual)) {
        return true;
      }
    }
    return false;
  }
}
