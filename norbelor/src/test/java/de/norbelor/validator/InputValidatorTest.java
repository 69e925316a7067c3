/*
 * Pins the limits of InputValidator. Digit counts of 6 and 8 pass and 5 and 9 fail. A string fails
 * when it is null or holds only whitespace.
 */
package de.norbelor.validator;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class InputValidatorTest {

    @Test
    void digitsAreBoundedInclusivelyBySixAndEight() {
        // Only the edges are checked, so a change to the bound comparisons shows up here.
        assertDoesNotThrow(() -> InputValidator.digitValidator(6));
        assertDoesNotThrow(() -> InputValidator.digitValidator(8));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.digitValidator(5));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.digitValidator(9));
    }

    @Test
    void stringsMustHoldMoreThanWhitespace() {
        assertDoesNotThrow(() -> InputValidator.stringValidator("x"));
        assertThrows(IllegalArgumentException.class, () -> InputValidator.stringValidator(null));
        // Two spaces count as empty, so the validator must trim or check for blank text, not just
        // length.
        assertThrows(IllegalArgumentException.class, () -> InputValidator.stringValidator("  "));
    }
}
