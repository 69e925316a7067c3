/*
 * Client of the licence server and the communication server. sendPost turns an object into JSON,
 * AES-encrypts it, signs the ciphertext and puts the RSA-wrapped AES key, the signature and an id
 * into headers. startDecryptionAndVerification reverses this for an answer. initiateRegistration
 * instead encrypts with a key derived from the licence password. The four public post wrappers
 * call sendPost for the licence server with a path and the clinic id from ConfigService. exchange
 * is the single point that sends over RestTemplate.
 */
package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.beanbasket.ServerConfiguration;
import de.norbelor.toolbox2.common.enums.HeaderInfoVersion;
import de.norbelor.toolbox2.common.enums.RestOperationPartner;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.contoller.SystemServiceController;
import de.norbelor.toolbox2.model.records.ClinicRegistrationInitializationRequestToLicenceServer;
import de.norbelor.toolbox2.model.records.ClinicRegistrationSlotResponse;
import de.norbelor.toolbox2.model.records.ClinicUpdatePublicKeyRequest;
import de.norbelor.toolbox2.model.records.HeaderInfo;
import de.norbelor.toolbox2.model.records.LicenceStateRecord;
import de.norbelor.toolbox2.model.records.LocalServerUpdateOrder;
import de.norbelor.toolbox2.model.records.LogFileRequest;
import de.norbelor.toolbox2.model.records.StartRegistrationRequest;
import de.norbelor.utility.CryptoUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Client of the licence server. Bodies travel AES-encrypted with a fresh key; that key travels in
 * the header "info", RSA-encrypted for the partner, and the body is signed with the clinic's
 * private key. An error status is handed back as received, never thrown.
 */
@Service
@RequiredArgsConstructor
public class SendRequestService {

    /**
     * The partner must decrypt the header info with this same transformation, and answers are
     * decrypted with it here too.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    /**
     * Used both to sign outgoing bodies with the clinic's private key and to check answers with
     * the partner's public key.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    private final RestTemplate restTemplate;
    private final ServerConfiguration serverConfiguration;
    private final KeyService keyService;
    private final CryptoUtils cryptoUtils;
    private final ObjectMapper objectMapper;
    private final ConfigService configService;
    private final SystemService systemService;

    /**
     * The order is: a fresh AES key, the encrypted JSON body, the key wrapped in HeaderInfo JSON
     * and RSA-encrypted for the partner, then a signature over the encrypted body. id must not be
     * null, because id.toString() runs unconditionally. Only failures while building the request
     * throw; error statuses come back through exchange as responses.
     */
    public ResponseEntity<String> sendPost(final Object body, final RestOperationPartner partner, final String url, final UUID id) throws IOException, GeneralSecurityException {
        final String aesKey = cryptoUtils.generateAesKey();
        final String encryptedBody = cryptoUtils.enCryptedAesMessage(objectMapper.writeValueAsString(body), aesKey);
        final String headerInfo = objectMapper.writeValueAsString(new HeaderInfo(aesKey, HeaderInfoVersion.VERSION_1_0_0));

        final Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getPartnerKey(partner));
        final Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(keyService.getPrivateKey());
        // The signature covers the exact string sent as the body, not the plain JSON. So the
        // receiver can check it before decrypting anything.
        signature.update(encryptedBody.getBytes(StandardCharsets.UTF_8));

        final HttpHeaders headers = new HttpHeaders();
        // RSA output is binary, so it is Base64-encoded to fit into a header. Its plain text is
        // the HeaderInfo JSON holding the AES key and the version.
        headers.set(VariableTable.HEADER_INFO, Base64.getEncoder().encodeToString(cipher.doFinal(headerInfo.getBytes(StandardCharsets.UTF_8))));
        headers.set(VariableTable.HEADER_SIGNATURE, Base64.getEncoder().encodeToString(signature.sign()));
        headers.set(VariableTable.HEADER_ID_KEY, id.toString());
        return exchange(url, encryptedBody, headers);
    }

    /**
     * Reverses sendPost for an answer of the partner: the AES key from the header "info" is
     * decrypted with the clinic's private key, the signature checked with the partner's public key.
     */
    public String startDecryptionAndVerification(final ResponseEntity<String> response, final RestOperationPartner partner) throws IOException, GeneralSecurityException {
        // A missing body counts as empty, so the signature check runs over zero bytes instead of
        // failing on null.
        final String body = response.getBody() == null ? "" : response.getBody();
        final String info = response.getHeaders().getFirst(VariableTable.HEADER_INFO);
        final String signatureHeader = response.getHeaders().getFirst(VariableTable.HEADER_SIGNATURE);
        if (info == null || signatureHeader == null) {
            throw new SignatureException("The answer carries no key or signature.");
        }
        final Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(getPartnerKey(partner));
        signature.update(body.getBytes(StandardCharsets.UTF_8));
        // The check comes before decryption, so a body whose signature fails is never decrypted.
        if (!signature.verify(Base64.getDecoder().decode(signatureHeader))) {
            throw new SignatureException("The signature of the answer does not verify.");
        }
        final Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyService.getPrivateKey());
        // The header holds the AES key encrypted for the clinic's public key. The private key
        // recovers the HeaderInfo JSON, and its key field decrypts the body.
        final HeaderInfo headerInfo = objectMapper.readValue(cipher.doFinal(Base64.getDecoder().decode(info)), HeaderInfo.class);
        return cryptoUtils.deCryptAesMessage(body, headerInfo.key());
    }

    /**
     * The body is encrypted with the key made from the password that came with the licence, the
     * licence key travels in its own header.
     */
    public ClinicRegistrationSlotResponse initiateRegistration(final StartRegistrationRequest request, final String base64EncodedPublicKey) throws IOException, GeneralSecurityException {
        // The same password-derived key encrypts the request and decrypts the answer. So the
        // licence server must derive it from the password tied to the licence key sent in the
        // header.
        final String key = cryptoUtils.createKeyFromPassword(request.password());
        final String body = cryptoUtils.enCryptedAesMessage(objectMapper.writeValueAsString(
                new ClinicRegistrationInitializationRequestToLicenceServer(request.licenceKey(), request.email(), base64EncodedPublicKey)), key);
        final HttpHeaders headers = new HttpHeaders();
        headers.set(VariableTable.HEADER_KEY_LICENCE_KEY, request.licenceKey());
        final ResponseEntity<String> response = exchange(serverConfiguration.getLicenseServerURL() + "/clinic/initRegistration", body, headers);
        // Unlike the post wrappers, this method turns a non-2xx answer into an exception that
        // carries the status and the raw body. For example, a refusal reads "refused the
        // registration with 403: …".
        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new IllegalStateException("The licence server refused the registration with " + response.getStatusCode().value() + ": " + response.getBody());
        }
        return objectMapper.readValue(cryptoUtils.deCryptAesMessage(response.getBody(), key), ClinicRegistrationSlotResponse.class);
    }

    public ResponseEntity<Object> updatePublicKey(final ClinicUpdatePublicKeyRequest request) {
        return post(request, "/clinic/updatePublicKey");
    }

    public ResponseEntity<Object> sendInLogFile(final LogFileRequest request) {
        return post(request, "/clinic/log");
    }

    public ResponseEntity<Object> updateLicenceStates(final Set<LicenceStateRecord> licenceStates) {
        return post(licenceStates, "/clinic/licenceStates");
    }

    public ResponseEntity<Object> sendUpdateOrder(final LocalServerUpdateOrder order) {
        return post(order, "/clinic/updateOrder");
    }

    /**
     * The version the local RheCORD server reports, "unknown" while it can not be reached.
     */
    public String getServerVersion() {
        return systemService.getClinicServerVersion().map(SystemServiceController.VersionResponse::version).orElse("unknown");
    }

    /**
     * Always targets the licence server and sends the clinic id from ConfigService as the id
     * header. The answer is copied into a ResponseEntity<Object> with the same body, headers and
     * status, but it is not verified or decrypted here. Checked exceptions from building the
     * request become IllegalStateException.
     */
    private ResponseEntity<Object> post(final Object body, final String path) {
        try {
            final ResponseEntity<String> response = sendPost(body, RestOperationPartner.LICENCE_SERVER,
                    serverConfiguration.getLicenseServerURL() + path, configService.getClinicId());
            return new ResponseEntity<>(response.getBody(), response.getHeaders(), response.getStatusCode());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("The request to the licence server could not be built: " + e.getMessage(), e);
        }
    }

    /**
     * Sets text/plain on the caller's headers object, so it changes that object. With the default
     * error handler, RestTemplate throws HttpStatusCodeException for 4xx and 5xx. Catching it
     * turns, say, a 404 into a ResponseEntity with status 404 and the error body.
     */
    private ResponseEntity<String> exchange(final String url, final String body, final HttpHeaders headers) {
        headers.setContentType(MediaType.TEXT_PLAIN);
        try {
            return restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
        } catch (HttpStatusCodeException e) {
            return ResponseEntity.status(e.getStatusCode()).headers(e.getResponseHeaders()).body(e.getResponseBodyAsString());
        }
    }

    /**
     * The switch expression covers both enum constants. A new RestOperationPartner therefore will
     * not compile until it gets a key here. The Base64 X.509 constant is decoded on every call.
     */
    private PublicKey getPartnerKey(final RestOperationPartner partner) throws GeneralSecurityException {
        final String key = switch (partner) {
            case LICENCE_SERVER -> VariableTable.PUB_KEY_LICENCE_SERVER;
            case COMMUNICATION_SERVER -> VariableTable.PUB_KEY_COMMUNICATION_SERVER;
        };
        return KeyFactory.getInstance(de.norbelor.common.VariableTable.RSA).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
    }
}
