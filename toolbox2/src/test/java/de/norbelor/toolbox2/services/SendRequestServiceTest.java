/*
 * Builds a licence-server answer by hand and checks that SendRequestService decrypts it and
 * verifies its signature, and that it rejects a body the signature does not cover. The test swaps
 * the static licence-server public key in VariableTable for the key of a fresh RSA pair and
 * restores it after each test, so later tests see the original key.
 */
package de.norbelor.toolbox2.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.enums.RestOperationPartner;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.utility.CryptoUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

class SendRequestServiceTest {

    /**
     * Captured when the test instance is created, before the test changes the static field, so
     * restoreKey can put it back.
     */
    private final String licenceServerKey = VariableTable.PUB_KEY_LICENCE_SERVER;

    @AfterEach
    void restoreKey() {
        VariableTable.PUB_KEY_LICENCE_SERVER = licenceServerKey;
    }

    @Test
    void anAnswerOfThePartnerIsDecryptedAndItsSignatureChecked() throws Exception {
        KeyService keyService = new KeyService();
        CryptoUtils cryptoUtils = new CryptoUtils();
        // Only the key service, the crypto helper and the ObjectMapper are passed in; the calls
        // below work with the other collaborators left null.
        SendRequestService service = new SendRequestService(null, null, keyService, cryptoUtils, new ObjectMapper(), null, null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair partner = generator.generateKeyPair();
        // Stored as Base64 of the key's X.509 encoding, the form that getEncoded returns for an
        // RSA public key.
        VariableTable.PUB_KEY_LICENCE_SERVER = Base64.getEncoder().encodeToString(partner.getPublic().getEncoded());

        // The answer as the licence server makes it: the AES key for the clinic's public key, the
        // encrypted body signed with the server's private key.
        String aesKey = cryptoUtils.generateAesKey();
        String body = cryptoUtils.enCryptedAesMessage("{\"updateRequired\": false}", aesKey);
        // The info header carries the AES key and a version, encrypted with OAEP SHA-256 for the
        // clinic's public key from KeyService, so the service needs the matching private key to
        // read it.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyService.getPublicKey());
        // The signature covers the encrypted body as UTF-8 bytes, not the plaintext, and is made
        // with the partner's private key.
        Signature signature = Signature.getInstance("SHA512withRSA");
        signature.initSign(partner.getPrivate());
        signature.update(body.getBytes(StandardCharsets.UTF_8));
        HttpHeaders headers = new HttpHeaders();
        headers.set("info", Base64.getEncoder().encodeToString(cipher.doFinal(
                ("{\"aesKey\": \"" + aesKey + "\", \"version\": \"v1.0.0\"}").getBytes(StandardCharsets.UTF_8))));
        headers.set("signature", Base64.getEncoder().encodeToString(signature.sign()));

        assertEquals("{\"updateRequired\": false}", service.startDecryptionAndVerification(
                ResponseEntity.ok().headers(headers).body(body), RestOperationPartner.LICENCE_SERVER));

        // Same headers, but a new body encrypted under the same AES key, so the old signature no
        // longer matches it and SignatureException is expected.
        String otherBody = cryptoUtils.enCryptedAesMessage("{\"updateRequired\": true}", aesKey);
        assertThrows(SignatureException.class, () -> service.startDecryptionAndVerification(
                ResponseEntity.ok().headers(headers).body(otherBody), RestOperationPartner.LICENCE_SERVER));
    }
}
