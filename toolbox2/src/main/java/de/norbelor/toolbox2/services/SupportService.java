package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.beanbasket.ServerConfiguration;
import de.norbelor.toolbox2.common.enums.RestOperationPartner;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.records.ClinicDto;
import de.norbelor.toolbox2.model.records.ClinicState;
import de.norbelor.toolbox2.model.records.ClinicStateRequest;
import de.norbelor.toolbox2.model.records.ClinicUpdatePublicKeyRequest;
import de.norbelor.toolbox2.model.records.LicenceStateRecord;
import de.norbelor.toolbox2.model.records.LocalServerUpdateOrder;
import de.norbelor.toolbox2.model.records.LogFileRequest;

import info.norbelor.rhecord.Logger;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;

import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * A class that can contact the licence server,
 * check if the clinic has a valid licence (shutting down if not),
 * update the public key,
 * send in log files and trigger an update if necessary.
 */
@Service
@Validated
@AllArgsConstructor
@Setter
@Builder
public class SupportService {

	private final ServerConfiguration serverConfiguration;
	private FileService fileService;
	private KeyService keyService;
	private ConfigService configService;
	private SendRequestService sendRequestService;
	private Logger logger;
	private ObjectMapper objectMapper;
	private SystemService systemService;


	/**
	 * A method that checks what state the set clinic currently is in.
	 * The licence states and the update order of the received state are parsed, which can trigger a shutdown of this server.
	 * @return The clinic state received from the licence server.
	 * @throws RuntimeException - if errors occurred during contacting the license server
	 */
	public ClinicState checkClinicState() {
		// getState wraps every failure in a RuntimeException, so only a non-OK status reaches the
		// else branch below.
		ResponseEntity<String> answer = getState();
		HttpStatusCode statusCode = answer.getStatusCode();
		if (statusCode.equals(HttpStatus.OK)) {
			logger.info("Clinic state check successful.");
			// The body is decrypted and verified before it is deserialized; a failure in either
			// step becomes a RuntimeException.
			ClinicState clinicState = (ClinicState) extractObject(answer, RestOperationPartner.LICENCE_SERVER, ClinicState.class);
			// Runs before the state is returned, so the licence and update checks may shut the
			// server down before the caller gets a value.
			parseState(clinicState);
			return clinicState;
		} else {
			logger.warning("Could not check clinic state, received: " + statusCode.value());
			throw new RuntimeException("Could not check clinic state, received: " + statusCode.value());
		}

	}

	/**
	 * A method to update the public key on the server. Will throw errors on invalid request or exceptions.
	 */
	public void updatePublicKey() throws IOException {
		UUID clinicId = configService.getClinicId();
		ClinicUpdatePublicKeyRequest request = new ClinicUpdatePublicKeyRequest(clinicId, keyService.getBase64EncodedPublicKey());
		ResponseEntity<Object> objectResponseEntity = sendRequestService.updatePublicKey(request);
		// Only 204 counts as success; 400 raises IllegalArgumentException and every other status
		// raises IllegalStateException.
		if(objectResponseEntity.getStatusCode().equals(HttpStatus.BAD_REQUEST)) {
			String message = "Invalid public key received.";
			logger.warning(message);
			throw new IllegalArgumentException(message);
		}
		else if(!objectResponseEntity.getStatusCode().equals(HttpStatus.NO_CONTENT)) {
			String message = "Unable to update public key.";
			logger.warning(message);
			throw new IllegalStateException(message);
		}
	}

	/**
	 * A method to send in the given logFiles.
	 * @param filenames The name of the logFiles that should be sent in.
	 * @throws IOException Thrown if a log file cannot be read.
	 */
	public void sendInLogFile(@NotEmpty final Set<@NotBlank String> filenames) throws IOException {
		UUID clinicId = configService.getClinicId();

		boolean success = true;

		for(String filename : filenames) {
			// Each name gets ".log" appended, so callers pass names without the extension.
			Path logPath = VariableTable.LOG_PATH.resolve(filename + VariableTable.LOG_EXTENSION);
			// Both paths are normalized before comparing, so a name containing ".." that resolves
			// outside LOG_PATH is rejected before anything is read.
			if (!logPath.toAbsolutePath().normalize().startsWith(VariableTable.LOG_PATH.toAbsolutePath().normalize())) {
				logger.warning("Invalid log file name: " + filename);
				// Rejection throws at once, so files earlier in the set have already been sent
				// while later ones are skipped.
				throw new IllegalArgumentException("Invalid log file name: " + filename);
			}

			String logContent = fileService.readFile(logPath);
			// The content is read as text and re-encoded as UTF-8 before Base64, so the request
			// carries only ASCII.
			LogFileRequest logFileRequest = new LogFileRequest(clinicId, Base64.getEncoder().encodeToString(logContent.getBytes(StandardCharsets.UTF_8)));

			ResponseEntity<Object> response = sendRequestService.sendInLogFile(logFileRequest);

			// A failed upload does not stop the loop; the remaining files are still sent, and a
			// single exception is thrown at the end.
			if (!response.getStatusCode().equals(HttpStatus.NO_CONTENT)) {
				logger.info("Unable to send logFile: " + logPath.toAbsolutePath());
				success = false;
			}
		}
		if(!success) {
			logger.info("Unable to send logFiles, see previous logs!");
			throw new IllegalStateException("Unable to send logFile.");
		}
	}

	private void parseUpdateOrder(@NotNull @Valid final ClinicState state) {
		LocalServerUpdateOrder order = state.updateOrder();
		if (!order.stillAllowedToStart()) {
			logger.warning("Server version outdated and unsave, shutting down");
			// Exit code -3 means the version is no longer allowed to start; -1 in
			// parseAllLicenceState means there is no valid licence.
			systemService.shutdown(-3);
		}
		String serverVersion = sendRequestService.getServerVersion();
		if (state.updateRequired()) {
			logger.info("System needs an update, current version: "+ serverVersion +", required version: " + order.currentVersion() + ". Update due until: "+order.updateUntil());
			// The update order is forwarded only when updateRequired is set; an outdated but still
			// allowed version keeps running.
			sendRequestService.sendUpdateOrder(order);
		}
	}

	private void parseState(@NotNull @Valid final ClinicState clinicState) {

		// check all licences and shutdown if no active licence is existing
		Set<@NotNull @Valid LicenceStateRecord> licenceStateRecords = clinicState.licenceStates();
		// The licence check runs first, so a shutdown for a missing licence happens before the
		// update order is looked at.
		parseAllLicenceState(licenceStateRecords);
		parseUpdateOrder(clinicState);
	}

	private void parseAllLicenceState(
			@NotEmpty final Set<@NotNull @Valid LicenceStateRecord> licenceStateRecords) {
		ResponseEntity<Object> answer = sendRequestService.updateLicenceStates(licenceStateRecords);
		HttpStatusCode statusCode = answer.getStatusCode();
		// Any status other than 204, including transport-level error codes, is treated as having
		// no valid licence and triggers a shutdown.
		if (statusCode.equals(HttpStatus.NO_CONTENT)) {
			logger.info("Licence state update successful.");
		}
		else {
			logger.warning("This server has no valid active licence, starting shutdown process.");
			systemService.shutdown(-1);
		}
	}

	private Object extractObject(@NotNull final ResponseEntity<String> answer, @NotNull RestOperationPartner partner, @NotNull final Class target) {
		try {
			String plain = sendRequestService.startDecryptionAndVerification(answer, partner);
			return objectMapper.readValue(plain, target);
		} catch (Exception e) {
			logger.warning(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	private ResponseEntity<String> getState() {
		try {
			ClinicDto clinicDto = configService.getClinicData();
			String serverVersion = sendRequestService.getServerVersion();
			ClinicStateRequest clinicStateRequest = new ClinicStateRequest(clinicDto, serverVersion);

			// The clinic identifier must be a valid UUID string; otherwise UUID.fromString throws,
			// and that is wrapped as a RuntimeException.
			return sendRequestService.sendPost(clinicStateRequest, RestOperationPartner.LICENCE_SERVER, serverConfiguration.getLicenseServerURL() + "/clinic/checkstate", UUID.fromString(clinicDto.identifier()));
		} catch (Exception e) {
			logger.warning(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}


}
