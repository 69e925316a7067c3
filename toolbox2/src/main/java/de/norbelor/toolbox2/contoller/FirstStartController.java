/*
 * Serves the first-start endpoints: clinic registration with the licence server, and the
 * onboarding flag and step. Registration takes two calls. initRegistration asks FirstStartService
 * for a registration slot and returns only its id, which the API docs say is needed for
 * finalizing. finalizeRegistration then returns the service's full result. Both registration
 * handlers turn any exception into a logged warning and a 500 response whose body is the exception
 * message. The onboarding getters and setters pass values straight through and let IOException
 * propagate.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.common.tables.EndpointTable;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.records.ClinicRegistrationFinalResponse;
import de.norbelor.toolbox2.model.records.ClinicRegistrationFinalizationRequest;
import de.norbelor.toolbox2.model.records.StartRegistrationRequest;
import de.norbelor.toolbox2.services.FirstStartService;

import info.norbelor.rhecord.Logger;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(EndpointTable.FIRST_START_ENDPOINT)
@Validated
@Builder
@AllArgsConstructor
@Tag(name = "FirstStartController", description = """
    This controller is intended for uses during the first start of the toolbox to set some basic setting and actions.""")
public class FirstStartController {

	/**
	 * The logger is used only by the two registration handlers, to record exceptions before they
	 * are turned into 500 responses.
	 */
	private Logger logger;
	private FirstStartService firstStartService;

	@Operation(description = """
		This endpoint is used to initialize the registration of the clinic(server) at the licence server.
		<p>
		    For this following information are neccessary:
		    <ol>
		        <li><b>licence key:</b>  a licence key provided by ORBIT or the VLKR, look like AAAAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAA* </li>
		        <li><b>email:</b> a vliad email the clinic can be contacted at, this will be used to send an activation key and for support verification.</li>
		        <li><b>password:</b> a password* contained with the licence information, for initial encryption.</li>
		    </ol>
		</p>
		* valid characters and numbers:ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789"""
	)
	@RequestBody(
		required = true,
		content = @Content(
			schema = @Schema(implementation = StartRegistrationRequest.class, requiredMode = RequiredMode.REQUIRED),
			examples = @ExampleObject(
				name = "example for init registration request",
				value = """
					{
					    "licenceKey": "AAAAA-AAAAA-AAAAA-AAAAA-AAAAA-AAAAA",
					    "email": "test@mail.com,",
					    "password": "ADEFGMN456TUVW"
					}
					"""
			)
		)
	)
	@ApiResponses({
		@ApiResponse(
			responseCode = "200",
			description = "Task successful, returns the id of the registration slot, this is needed for finalizing the registration and will not be stored in the local server.",
			content = @Content(
				mediaType = "text/plain",
				schema = @Schema(
					requiredMode = RequiredMode.REQUIRED,
					description = "The Registration Slot ID."
				),
				examples = @ExampleObject(
					name = "uuid example",
					value = VariableTable.UUID_EXAMPLE
				)
			)),
		@ApiResponse(
			responseCode = "400",
			description = "Malformed request received.",
			content = @Content),
		@ApiResponse(
			responseCode = "500",
			description = VariableTable.INTERNAL_ERROR_DOC,
			content = @Content)
	})
	@PostMapping(EndpointTable.INIT_REGISTRATION)
	public ResponseEntity<?> initRegistration(@org.springframework.web.bind.annotation.RequestBody @NotNull @Valid StartRegistrationRequest request) {
		// @NotNull and @Valid are checked by Spring before this body runs, so validation failures
		// never reach this catch. They are answered by Spring's own error handling instead.
		try {
			// Only the slot id is kept from the service result, and it is upper-cased, so a
			// lower-case id from the service reaches the client in capitals.
			return ResponseEntity.ok(firstStartService.initRegistration(request).registrationSlotId().toUpperCase());
		} catch (Exception e) {
			// If the exception carries no message, both the log text and the 500 body are null.
			logger.warning(e.getMessage(), e);
			return ResponseEntity.internalServerError().body(e.getMessage());
		}
	}

	@Operation(description = EndpointTable.FINALIZE_REGIS_DESCRIPTION)
	@RequestBody(
		required = true,
		content = @Content(
			schema = @Schema(implementation = ClinicRegistrationFinalizationRequest.class, requiredMode = RequiredMode.REQUIRED)
		)
	)
	@ApiResponses({
		@ApiResponse(
			responseCode = "200",
			description = "Task successful.",
			content = @Content(
				schema = @Schema(implementation = ClinicRegistrationFinalResponse.class)
			)),
		@ApiResponse(
			responseCode = "400",
			description = "Malformed request received.",
			content = @Content),
		@ApiResponse(
			responseCode = "500",
			description = VariableTable.INTERNAL_ERROR_DOC,
			content = @Content)
	})
	@PostMapping(EndpointTable.FINALIZE_REGISTRATION)
	public ResponseEntity<?> finalizeRegistration(@org.springframework.web.bind.annotation.RequestBody @NotNull @Valid ClinicRegistrationFinalizationRequest request) {
		try {
			// Unlike initRegistration, the whole service result is returned as the body, with no
			// reshaping.
			return ResponseEntity.ok(firstStartService.finishRegistration(request));
		} catch (Exception e) {
			logger.warning(e.getMessage(), e);
			return ResponseEntity.internalServerError().body(e.getMessage());
		}
	}

	@ApiResponse(responseCode = "200", content = @Content(
		schema = @Schema(implementation = FirstStartService.RegistrationStatus.class, requiredMode = RequiredMode.REQUIRED)
	))
	@GetMapping("RegistrationStatus")
	public ResponseEntity<FirstStartService.RegistrationStatus> getRegistrationStatus() throws IOException {
		// The registration status is read from the service on each call, and nothing is cached in
		// this controller.
		return ResponseEntity.ok(firstStartService.getRegistrationStatus());
	}

	@ApiResponse(responseCode = "200", content = @Content(
		schema = @Schema(implementation = Boolean.class, requiredMode = RequiredMode.REQUIRED)
	))
	@GetMapping("IsOnboardingCompleted")
	public ResponseEntity<Boolean> isOnboardingComplete() throws IOException {
		return ResponseEntity.ok(firstStartService.getOnboardingStatus());
	}

	@ApiResponse(responseCode = "200")
	@RequestBody(required = true, content = @Content(
		schema = @Schema(implementation = Boolean.class, requiredMode = RequiredMode.REQUIRED)
	))
	@PostMapping("SetOnboarding")
	public ResponseEntity<Void> setOnboarding(@org.springframework.web.bind.annotation.RequestBody final Boolean onboarding) throws IOException {
		// The body is a bare JSON true or false. Because @RequestBody is required by default,
		// Spring rejects a request with no body before this line.
		firstStartService.setOnboardingStatus(onboarding);
		// Success is 200 with an empty body, whereas the configuration saves answer 204.
		return ResponseEntity.ok().build();
	}

	@ApiResponse(responseCode = "200", content = @Content(
		schema = @Schema(implementation = OnboardingStep.class, requiredMode = RequiredMode.REQUIRED)
	))
	@GetMapping("OnboardingStep")
	public ResponseEntity<OnboardingStep> getOnboardingStep() throws IOException {
		// The step comes back as an object wrapping a number, for example {"step": 3}, not as a
		// bare integer.
		return ResponseEntity.ok(firstStartService.getOnboardingStep());
	}

	@ApiResponse(responseCode = "200")
	@RequestBody(required = true, content = @Content(
		schema = @Schema(implementation = OnboardingStep.class, requiredMode = RequiredMode.REQUIRED)
	))
	@PostMapping("SetOnboardingStep")
	public ResponseEntity<Void> setOnboardingStep(@org.springframework.web.bind.annotation.RequestBody final OnboardingStep onboardingStep) throws IOException {
		// The client sends the same object shape that OnboardingStep returns, and the service
		// stores it as given.
		firstStartService.setOnboardingStep(onboardingStep);
		return ResponseEntity.ok().build();
	}
}
