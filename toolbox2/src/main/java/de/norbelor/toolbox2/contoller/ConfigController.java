/*
 * Serves the configuration REST endpoints and hands each request to ConfigService in a single
 * call. There are three groups of endpoints: per-application configuration keyed by a
 * ConfigurableApplication path segment, "plain" configuration keyed by ConfigType and exchanged as
 * raw JSON, and "secret" configuration exchanged as SecretConfig. Reads answer 200 with the
 * service result. Plain and secret saves answer 204 with no body, while the per-application save
 * answers 200 with the stored result. IOException and GeneralSecurityException are not caught here
 * and go to Spring's error handling.
 */
package de.norbelor.toolbox2.contoller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.enums.ConfigType;
import de.norbelor.toolbox2.common.tables.EndpointTable;
import de.norbelor.toolbox2.model.records.SaveConfigRequest;
import de.norbelor.toolbox2.model.records.SecretConfig;
import de.norbelor.toolbox2.model.records.SystemConfigDTO;
import de.norbelor.toolbox2.services.ConfigService;

import info.norbelor.rhecord.Logger;
import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.Valid;

import java.io.IOException;
import java.security.GeneralSecurityException;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(EndpointTable.CONFIGURATION_ENDPOINT)
@Validated
@Builder
@AllArgsConstructor
public class ConfigController {

	private Logger logger;
	/**
	 * Every handler delegates to this service, and the controller itself keeps no configuration
	 * state between requests.
	 */
	private ConfigService configService;
	private ObjectMapper objectMapper;

	/**
	 * Spring converts the path segment to a ConfigurableApplication before the handler runs, so
	 * the service only ever receives a converted value.
	 */
	@Operation(description = "Retrieve the content of the given application")
	@Parameter(name = "application", required = true)
	@ApiResponses(value = {
		@ApiResponse(responseCode = "200", content = @Content(schema = @Schema(requiredMode = RequiredMode.REQUIRED, implementation = SystemConfigDTO.class)))
	})
	@GetMapping("GetConfiguration/{application}")
	public ResponseEntity<SystemConfigDTO> getConfiguration(@PathVariable ConfigurableApplication application) throws IOException {
		return ResponseEntity.ok(configService.getConfiguration(application));
	}

	@Operation(description = "Set the new content of a config for the given application and return the new config")
	@Parameter(name = "application", required = true)
	@RequestBody(required = true, content = @Content(
			schema = @Schema(implementation = SystemConfigDTO.class, requiredMode = RequiredMode.REQUIRED)
		))
	@ApiResponse(responseCode = "200", content = @Content(
		schema = @Schema(requiredMode = RequiredMode.REQUIRED, implementation = SystemConfigDTO.class)
	))
	@PostMapping("SetConfiguration/{application}")
	public ResponseEntity<SystemConfigDTO> setConfiguration(@PathVariable ConfigurableApplication application, @org.springframework.web.bind.annotation.RequestBody SystemConfigDTO systemConfigDTO) throws IOException {
		// The response body is whatever the service returns after saving, not the submitted DTO
		// echoed back.
		return ResponseEntity.ok(configService.setConfiguration(application, systemConfigDTO));
	}

	@Operation(description = "Returns the default credentials present on the file system")
	@ApiResponse(responseCode = "200", content = @Content(
		schema = @Schema(requiredMode = RequiredMode.REQUIRED, implementation = String.class)
	))
	@GetMapping("GetDefaultCredentialsPath")
	public ResponseEntity<String> getDefaultCredentialsPath() {
		// The service returns the path as a plain string, and it is sent unchanged with status
		// 200.
		return ResponseEntity.ok(configService.getDefaultCredentialsPath());
	}

	/**
	 * This calls the ConfigType overload of getConfiguration, which yields JSON rather than the
	 * SystemConfigDTO that the ConfigurableApplication overload returns.
	 */
	@Operation(description = EndpointTable.DESCRIPTION_GET_PLAIN_CONFIG)
	@ApiResponse(responseCode = "200", content = @Content(examples = @ExampleObject(value = EndpointTable.EXAMPLE_GET_PLAIN_ANSWER)))
	@GetMapping(EndpointTable.PLAIN + "/" + EndpointTable.GET + "/{configType}")
	public ResponseEntity<JsonNode> getPlainConfig(@PathVariable ConfigType configType) throws IOException {
		return ResponseEntity.ok(configService.getConfiguration(configType));
	}

	@Operation(description = EndpointTable.DESCRIPTION_SAVE_PLAIN_CONFIG)
	@RequestBody(required = true, content = @Content(examples = @ExampleObject(value = EndpointTable.EXAMPLE_SAVE_CONFIG_REQUEST)))
	@ApiResponse(responseCode = "204")
	@PostMapping(EndpointTable.PLAIN + "/" + EndpointTable.SAVE)
	public ResponseEntity<Void> savePlainConfig(@org.springframework.web.bind.annotation.RequestBody SaveConfigRequest request) throws IOException {
		// The request record is split into its config payload and its ConfigType, and they are
		// passed to the service in that order.
		configService.saveConfigs(request.config(), request.configType());
		return ResponseEntity.noContent().build();
	}

	@Operation(description = EndpointTable.DESCRIPTION_GET_SECRET_CONFIG)
	@ApiResponse(responseCode = "200", content = @Content(schema = @Schema(implementation = SecretConfig.class)))
	@GetMapping(EndpointTable.SECRET + "/" + EndpointTable.GET + "/{configType}")
	public ResponseEntity<SecretConfig> getSecretConfig(@PathVariable ConfigType configType) throws IOException, GeneralSecurityException {
		// Decrypting or loading the secret may throw GeneralSecurityException, which reaches the
		// caller unhandled, just like IOException.
		return ResponseEntity.ok(configService.getSecretConfig(configType));
	}

	@Operation(description = EndpointTable.DESCRIPTION_SAVE_SECRET_CONFIG)
	@RequestBody(required = true, content = @Content(examples = @ExampleObject(value = EndpointTable.EXAMPLE_SECRET_CONFIG)))
	@ApiResponse(responseCode = "204")
	@PostMapping(EndpointTable.SECRET + "/" + EndpointTable.SAVE)
	public ResponseEntity<Void> saveSecretConfig(@org.springframework.web.bind.annotation.RequestBody @Valid SecretConfig secretConfig) throws IOException, GeneralSecurityException {
		configService.saveSecrets(secretConfig);
		return ResponseEntity.noContent().build();
	}
}
