/*
 * Checks that a password always gives the same key, that encryption differs on each call yet
 * decrypts back, and that decryption under any other key fails.
 */
package de.norbelor.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.crypto.BadPaddingException;

import org.junit.jupiter.api.Test;

class CryptoUtilsTest {

    private final CryptoUtils cryptoUtils = new CryptoUtils();

    @Test
    void aMessageComesBackWithItsKeyAndFailsWithAnother() throws Exception {
        String key = cryptoUtils.createKeyFromPassword("correct horse battery");
        assertEquals(key, cryptoUtils.createKeyFromPassword("correct horse battery"));

        String cipher = cryptoUtils.enCryptedAesMessage("the master key", key);
        // Differs because each call draws a new IV.
        assertNotEquals(cipher, cryptoUtils.enCryptedAesMessage("the master key", key));
        assertEquals("the master key", cryptoUtils.deCryptAesMessage(cipher, key));

        // Both a generated key and a password-derived key fail at the GCM tag check, which
        // surfaces as a BadPaddingException subclass.
        assertThrows(BadPaddingException.class, () -> cryptoUtils.deCryptAesMessage(cipher, cryptoUtils.generateAesKey()));
        assertThrows(BadPaddingException.class,
                () -> cryptoUtils.deCryptAesMessage(cipher, cryptoUtils.createKeyFromPassword("wrong password")));
    }
}
