/*
 * Encrypts and decrypts UTF-8 text with AES in GCM mode under Base64-encoded keys, which come
 * either from the key generator or from a digest of a password. enCryptedAesMessage draws a fresh
 * IV for each call and puts it in front of the cipher output. deCryptAesMessage splits that IV off
 * again. Both methods use the private cipher factory, so they must agree on IV_LENGTH and
 * TAG_LENGTH_BITS. The SecureRandom is static, so all instances share it.
 */
package de.norbelor.utility;

import de.norbelor.common.RheCORDCryptoException;
import de.norbelor.common.VariableTable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of text with Base64 keys. A cipher text is Base64 of the random IV followed by
 * the AES/GCM output, so a wrong key fails the authentication tag instead of giving garbage.
 */
public class CryptoUtils {
  private static final String TRANSFORMATION = VariableTable.AES_ALGORITHM + "/GCM/NoPadding";
  /**
   * Stored cipher texts begin with exactly this many IV bytes. Changing it makes every existing
   * cipher text unreadable.
   */
  private static final int IV_LENGTH = 12;
  /**
   * The 16-byte tag is appended by doFinal. For example, "the master key" (14 bytes) encrypts to
   * 30 bytes; with the 12-byte IV that is 42 bytes, which is 56 Base64 characters.
   */
  private static final int TAG_LENGTH_BITS = 128;
  private static final SecureRandom RANDOM = new SecureRandom();

  public String generateAesKey() throws NoSuchAlgorithmException {
    KeyGenerator keyGenerator = KeyGenerator.getInstance(VariableTable.AES_ALGORITHM);
    // The encoded raw key bytes are what callers store and later pass back as the Base64 key.
    keyGenerator.init(VariableTable.AES_KEY_SIZE, RANDOM);
    return Base64.getEncoder().encodeToString(keyGenerator.generateKey().getEncoded());
  }

  /**
   * The same password always gives the same key: the HASH_ALGORITHM digest of its UTF-8 bytes.
   */
  public String createKeyFromPassword(String password) throws NoSuchAlgorithmException {
    MessageDigest digest = MessageDigest.getInstance(VariableTable.HASH_ALGORITHM);
    // The key is as long as the digest. Cipher init accepts it only if that length is a valid AES
    // key size of 16, 24 or 32 bytes. A null password throws a NullPointerException here.
    return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
  }

  public String enCryptedAesMessage(String message, String key)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
          BadPaddingException {
    byte[] iv = new byte[IV_LENGTH];
    // GCM needs a unique IV for each encryption under a key. Drawing a new one also makes two
    // encryptions of the same text differ.
    RANDOM.nextBytes(iv);
    byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(message.getBytes(StandardCharsets.UTF_8));
    // Layout: IV bytes first, then the cipher text with the tag at its end.
    return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + cipherText.length).put(iv).put(cipherText).array());
  }

  public String deCryptAesMessage(String cipherMessage, String key)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
          BadPaddingException {
    // Input that is not Base64 throws IllegalArgumentException here, which is not one of the
    // declared exceptions.
    byte[] data = Base64.getDecoder().decode(cipherMessage);
    // This requires at least one byte after the IV. An encrypted empty message is 28 bytes and
    // passes. Inputs of 13 to 27 bytes still fail later, at the tag check.
    if (data.length <= IV_LENGTH) {
      throw new IllegalBlockSizeException("Cipher text is too short.");
    }
    Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH));
    // doFinal checks the tag before returning any text. A wrong key or altered data throws
    // AEADBadTagException, which is a BadPaddingException.
    return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
  }

  private Cipher cipher(int mode, String key, byte[] iv)
      throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
    // A new Cipher is made on each call. A GCM cipher refuses to encrypt twice with the same key
    // and IV, and a Cipher object is not meant to be shared between threads.
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    try {
      // A key of the wrong length is rethrown unchanged. Its catch clause must stay ahead of the
      // GeneralSecurityException clause, which would otherwise wrap it. Other failures, such as a
      // rejected GCM parameter, are wrapped.
      cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), VariableTable.AES_ALGORITHM),
          new GCMParameterSpec(TAG_LENGTH_BITS, iv));
    } catch (InvalidKeyException e) {
      throw e;
    } catch (GeneralSecurityException e) {
      throw new RheCORDCryptoException(e.getMessage());
    }
    return cipher;
  }
}
