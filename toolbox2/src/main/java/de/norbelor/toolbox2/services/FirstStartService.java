/*
 * Drives the clinic's first start: registration with the licence server and the stored
 * registration and onboarding state. initRegistration sends the request with the public key from
 * KeyService; finishRegistration posts the finalization, decrypts a successful reply and maps the
 * HTTP status to a result or an exception, marking the clinic REGISTERED only on 200. The state
 * lives in one properties file under the toolbox base path, mirrored in a static Properties that
 * all instances share. Each getter and setter first reloads the file into that table, and each
 * setter then rewrites the whole file.
 */
package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.beanbasket.ServerConfiguration;
import de.norbelor.toolbox2.common.enums.RestOperationPartner;
import de.norbelor.toolbox2.contoller.OnboardingStep;
import de.norbelor.toolbox2.model.records.ClinicRegistrationFinalResponse;
import de.norbelor.toolbox2.model.records.ClinicRegistrationFinalizationRequest;
import de.norbelor.toolbox2.model.records.ClinicRegistrationSlotResponse;
import de.norbelor.toolbox2.model.records.StartRegistrationRequest;
import de.norbelor.toolbox2.services.security.SecurityContextService;
import de.norbelor.utility.CryptoUtils;

import info.norbelor.rhecord.Logger;
import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import javax.naming.ServiceUnavailableException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.LockedException;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Builder
@Service
@Validated
@AllArgsConstructor
public class FirstStartService {

    /**
     * Resolved once when the class loads; loadFirstStartProperties creates the file but not its
     * folder, so the toolbox base path must already exist.
     */
    private final static Path firstStartConfigPath = ConfigurableApplication.TOOLBOX.getBasePath().resolve("firstStartConfig.properties");
    /**
     * Static, so all instances share one table; Properties.load merges into it without clearing,
     * so a key missing from the file keeps its in-memory value and is written back by the next
     * setter.
     */
    private final static Properties firstStartProperties = new Properties();
    private final ServerConfiguration serverConfiguration;
    private final Logger logger;
    @Setter
    private CommandlineRunnerService commandlineRunnerService;
    @Setter
    private FileService fileService;
    @Setter
    private ObjectMapper objectMapper;
    @Setter
    private SecurityContextService securityContextService;
    @Setter
    private CryptoUtils cryptoUtils = new CryptoUtils();
    @Setter
    private KeyService keyService;
    @Setter
    private SendRequestService sendRequestService;

    private static final String REGISTRY_BASE_PATH = "HKLM\\Software\\RheCORD\\";
    private static final String REGISTRY_PATH_KEY = "RegistrationStatus";

    public ClinicRegistrationSlotResponse initRegistration(@NotNull @Valid final StartRegistrationRequest request) throws IOException {
        final String base64EncodedPublicKey = this.keyService.getBase64EncodedPublicKey();
        try {
            // Any failure of the send, checked or not, is logged and rethrown wrapped in
            // RuntimeException, so callers lose the original exception type.
            return this.sendRequestService.initiateRegistration(request, base64EncodedPublicKey);
        } catch (Exception e) {
            this.logger.severe(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    public ClinicRegistrationFinalResponse finishRegistration(@NotNull @Valid final ClinicRegistrationFinalizationRequest request) throws IOException, ServiceUnavailableException {

        final ResponseEntity<String> objectResponseEntity;
        final String plainBody;
        try {
            // The slot id is parsed as a UUID before sendPost runs and inside the try, so a
            // malformed id ends as a wrapped RuntimeException without any request being sent.
            objectResponseEntity = this.sendRequestService.sendPost(
                    request,
                    RestOperationPartner.LICENCE_SERVER,
                    this.serverConfiguration.getLicenseServerURL() + "/clinic/finalizeRegistration",
                    UUID.fromString(request.registrationSlotId())
            );
            // Only 2xx replies are decrypted and verified; other statuses get an empty body, which
            // no branch below reads because each one except OK throws.
            if (objectResponseEntity.getStatusCode().is2xxSuccessful()) {
                plainBody = this.sendRequestService.startDecryptionAndVerification(objectResponseEntity, RestOperationPartner.LICENCE_SERVER);
            } else {
                plainBody = "";
            }
        } catch (Exception e) {
            this.logger.severe(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        // Only 200 counts as success: another 2xx such as 201 is decrypted above but reaches
        // default and throws InternalError, while 400 and 403 give IllegalArgumentException, 409
        // LockedException and 500 ServiceUnavailableException.
        final HttpStatus httpStatus = HttpStatus.valueOf(objectResponseEntity.getStatusCode().value());
        switch (httpStatus) {
            case OK -> {
                final ClinicRegistrationFinalResponse clinicRegistrationFinalResponse = this.objectMapper.readValue(plainBody, ClinicRegistrationFinalResponse.class);
                // The status is stored only after the body has parsed, so a reply that does not
                // map onto ClinicRegistrationFinalResponse throws and leaves the clinic
                // unregistered.
                setRegistrationStatus(RegistrationStatus.REGISTERED);
                return clinicRegistrationFinalResponse;
            }
            case BAD_REQUEST -> {
                final String message = "An invalid request was send to the server, it may contains a typo in the licenceKey or password.";
                this.logger.info(message);
                throw new IllegalArgumentException(message);
            }
            case FORBIDDEN -> {
                final String message = "An invalid request was send to the server, the provided registration code was not valid.";
                this.logger.info(message);
                throw new IllegalArgumentException(message);
            }
            case CONFLICT -> {
                final String message = "This licence is not mend to finalize a registration.";
                this.logger.info(message);
                throw new LockedException(message);
            }
            case INTERNAL_SERVER_ERROR -> {
                final String message = "Their was some internal error on the server, please userName Example Vendor for further assistance.";
                this.logger.warning(message);
                throw new ServiceUnavailableException(message);
            }
            default ->
                    {
                        final String message = "An unpredicted response was returned, please userName Example Vendor for further assistance.";
                        this.logger.warning(message);
                        throw new InternalError(message);
                    }
        }
    }

    public RegistrationStatus getRegistrationStatus() throws IOException {
        loadFirstStartProperties();
        // A missing key defaults to NOT_REGISTERED; stored text that is not a constant name makes
        // valueOf throw IllegalArgumentException.
        return RegistrationStatus.valueOf(firstStartProperties.getProperty(
                FirstStartConfigPropertyKey.REGISTRATION_STATUS.name(),
                RegistrationStatus.NOT_REGISTERED.name()));
    }

    /**
     * Setters load the file before they write it, so the keys it holds, from an earlier run too,
     * are kept.
     */
    private void setRegistrationStatus(final RegistrationStatus registrationStatus) throws IOException {
        loadFirstStartProperties();
        firstStartProperties.setProperty(
                FirstStartConfigPropertyKey.REGISTRATION_STATUS.name(),
                registrationStatus.name());
        writeFirstStartProperties();
    }

    public Boolean getOnboardingStatus() throws IOException {
        loadFirstStartProperties();
        // Boolean.valueOf gives true only for "true" in any letter case; an absent key or any
        // other text reads as false.
        return Boolean.valueOf(firstStartProperties.getProperty(
                FirstStartConfigPropertyKey.ONBOARDING_STATUS.name(),
                Boolean.FALSE.toString())
        );
    }

    public void setOnboardingStatus(Boolean onboardingStatus) throws IOException {
        loadFirstStartProperties();
        firstStartProperties.setProperty(
                FirstStartConfigPropertyKey.ONBOARDING_STATUS.name(),
                onboardingStatus.toString());
        writeFirstStartProperties();
    }

    public void setOnboardingStep(OnboardingStep onboardingStep) throws IOException {
        loadFirstStartProperties();
        firstStartProperties.setProperty(
                FirstStartConfigPropertyKey.ONBOARDING_STEP.name(),
                String.valueOf(onboardingStep.step()));
        writeFirstStartProperties();
    }

    public OnboardingStep getOnboardingStep() throws IOException {
        loadFirstStartProperties();
        // Onboarding starts at step 1 when no step is stored; a stored value that is not an
        // integer makes parseInt throw NumberFormatException.
        return new OnboardingStep(
                Integer.parseInt(
                        firstStartProperties.getProperty(
                                FirstStartConfigPropertyKey.ONBOARDING_STEP.name(), "1")
                )
        );
    }

    private void writeFirstStartProperties() throws IOException {
        // With no options, newOutputStream creates or truncates, so the file is replaced by the
        // full in-memory table; the null comment leaves only the timestamp line above the entries.
        try (final OutputStream outputStream = Files.newOutputStream(firstStartConfigPath)) {
            firstStartProperties.store(outputStream, null);
        }
    }

    private void loadFirstStartProperties() throws IOException {
        // Creating an empty file on first use lets the read below succeed, so on a fresh install
        // the getters return their defaults.
        if (!Files.exists(firstStartConfigPath)) {
            Files.createFile(firstStartConfigPath);
        }
        try (final InputStream inputStream = Files.newInputStream(firstStartConfigPath)) {
            firstStartProperties.load(inputStream);
        }
    }

    /**
     * Keys are stored under the constant names, so renaming a constant hides any value saved under
     * the old name.
     */
    private enum FirstStartConfigPropertyKey {
        REGISTRATION_STATUS, ONBOARDING_STATUS, ONBOARDING_STEP
    }

    /**
     * Also stored by name(), and getRegistrationStatus turns that text back into a constant with
     * valueOf.
     */
    public enum RegistrationStatus {
        NOT_REGISTERED, REGISTERED
    }

}
