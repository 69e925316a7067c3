/*
 * Exposes system-level operations: shutting down with a numeric code, listing local network
 * addresses, probing whether a port can be bound, and setting up the database. Each handler calls
 * one SystemService method and wraps the result in a response. Only shutdown catches exceptions;
 * the other handlers let them propagate to Spring's error handling.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.common.tables.EndpointTable;
import de.norbelor.toolbox2.services.SystemService;

import info.norbelor.rhecord.Logger;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.net.SocketException;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping ( EndpointTable.SYSTEM_ENDPOINT )
@Validated
@AllArgsConstructor
@Builder
public class SystemController
{
    // Used only by shutdown to record failures.
    private Logger logger;
    private SystemService systemService;

    // The method returns void, so Spring answers 200 with an empty body even when the shutdown
    // call fails. A non-numeric path segment fails conversion to int before this method runs.
    @Operation(description = EndpointTable.SHUTDOWN_DESCRIPTION)
    @Parameter(name = "shutdownCode", allowEmptyValue = false, required = true)
    @GetMapping("Shutdown/{shutdownCode}")
    public void shutdown(@PathVariable final int shutdownCode)
    {
        try
        {
            systemService.shutdown(shutdownCode);
        }
        catch (Exception e)
        {
            // The exception is logged and swallowed; the caller cannot tell from the response that
            // the shutdown failed.
            logger.severe(e.getMessage(), e);
        }
    }

	 @Operation ( description = "Returns a list of locally reachable network addresses from all interfaces" )
	 @GetMapping( "GetLocalNetworkAddresses")
	 public ResponseEntity<Set<String>> getLocalNetworkAddresses() throws SocketException
	 {
		 // A SocketException from the address lookup is not caught and propagates to Spring's
		 // error handling.
		 return ResponseEntity.ok( systemService.getLocalAddresses());
	 }

	 @Operation ( description = "Returns a list of locally reachable network addresses from all interfaces" )
	 @Parameter( name = "port", required = true )
	 @ApiResponse (
		responseCode = "200",
		content = @Content (
			schema = @Schema (
				requiredMode = Schema.RequiredMode.REQUIRED,
				implementation = PortAvailibilityCheckResponse.class
			)
		)
	 )
	 @GetMapping( "CanBindPort")
	 public ResponseEntity<PortAvailibilityCheckResponse> canBindPort( @RequestParam final int port )
	 {
		 // The boolean is wrapped in a record so the body is a JSON object such as
		 // {"available":true} rather than a bare value.
		 return ResponseEntity.ok( new PortAvailibilityCheckResponse(systemService.canPortBind( port ) ) );
	 }

	 @Operation (
		description = "Setup the database with the given information"
	)
	 @RequestBody (
		required = true,
		content = @Content (
			schema = @Schema (
				requiredMode = Schema.RequiredMode.REQUIRED,
				implementation = SystemService.CreateDBInfos.class
			)
		)
	)
	 @ApiResponse (
		responseCode = "200",
		content = @Content (
			schema = @Schema (
				requiredMode = Schema.RequiredMode.REQUIRED
			)
		)
	)
	 @PostMapping ( "SetupDatabase" )
	 public ResponseEntity<Void> setupDatabase (
		 @org.springframework.web.bind.annotation.RequestBody final SystemService.CreateDBInfos infos
	)
	 {
		 // Any exception from setupDB propagates; the 200 is sent only after it returns normally.
		 systemService.setupDB( infos );

		 return ResponseEntity.ok().build();
	 }

	// Single-field response body for canBindPort.
	public record PortAvailibilityCheckResponse ( boolean available ){}
}
