/*
 * Starts, stops, restarts and queries operating system services, and reports the clinic server and
 * persistence versions. The service handlers read the service from the request and call static
 * ServiceManager methods with that service's name. The injected SystemService instance is used
 * only for the two version lookups, whose Optional results map to 200 or 404. No state is kept
 * between requests.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.model.SystemServiceDTO;
import de.norbelor.toolbox2.services.ServiceManager;
import de.norbelor.toolbox2.services.SystemService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/SystemService")
@AllArgsConstructor
public class SystemServiceController
{
    /**
     * Only the version endpoints use this instance; the service control endpoints go through
     * ServiceManager's static methods.
     */
    private final SystemService systemService;

    /**
     * The name passed on comes from systemServiceDTO.service(); if the body omits the service,
     * that call returns null and getServiceName throws a NullPointerException.
     */
    @RequestBody ( required = true, content = @Content( schema = @Schema ( implementation = SystemServiceDTO.class, requiredMode = Schema.RequiredMode.REQUIRED ) ) )
    @ApiResponse(responseCode = "200", content = @Content(schema = @Schema(requiredMode = Schema.RequiredMode.REQUIRED, implementation =  ServiceManager.ExitCode.class)) )
    @PostMapping ( "StartService" )
    public ResponseEntity<ServiceManager.ExitCode> startService(@org.springframework.web.bind.annotation.RequestBody final SystemServiceDTO systemServiceDTO )
    {
        ServiceManager.ExitCode exitCode = ServiceManager.startService( systemServiceDTO.service().getServiceName() );

        // Any exit code other than SUCCESS is reported as a 500 whose body is that exit code, so
        // callers can see why the start failed.
        if ( exitCode != ServiceManager.ExitCode.SUCCESS )
        {
            return ResponseEntity.internalServerError().body( exitCode);
        }

        return ResponseEntity.ok(exitCode);
    }

    /**
     * Same mapping as startService: SUCCESS gives 200, any other exit code gives 500 with the code
     * as the body.
     */
    @RequestBody ( required = true, content = @Content( schema = @Schema ( implementation = SystemServiceDTO.class, requiredMode = Schema.RequiredMode.REQUIRED ) ) )
    @ApiResponse(responseCode = "200", content = @Content(schema = @Schema(requiredMode = Schema.RequiredMode.REQUIRED, implementation =  ServiceManager.ExitCode.class)))
    @PostMapping ( "StopService" )
    public ResponseEntity<ServiceManager.ExitCode> stopService( @org.springframework.web.bind.annotation.RequestBody final SystemServiceDTO systemServiceDTO )
    {
        ServiceManager.ExitCode exitCode = ServiceManager.stopService( systemServiceDTO.service().getServiceName() );

        if ( exitCode != ServiceManager.ExitCode.SUCCESS )
        {
            return ResponseEntity.internalServerError().body(exitCode);
        }

        return ResponseEntity.ok(exitCode);
    }

    @RequestBody ( required = true, content = @Content( schema = @Schema ( implementation = SystemServiceDTO.class, requiredMode = Schema.RequiredMode.REQUIRED ) ) )
    @ApiResponse(responseCode = "204"  )
    @PostMapping ( "RestartService" )
    public ResponseEntity<Void> restartService(@org.springframework.web.bind.annotation.RequestBody final SystemServiceDTO systemServiceDTO )
    {
        // Nothing from this call is inspected, so the response is 204 whenever restartService
        // returns without throwing.
        ServiceManager.restartService( systemServiceDTO.service().getServiceName() );

        return ResponseEntity.noContent().build();
    }

    /**
     * Spring converts the path segment into the model's SystemService type; a segment it cannot
     * convert fails before this method runs. The service state is returned as the 200 body.
     */
    @ApiResponse(responseCode = "200", content = @Content(schema = @Schema(requiredMode = Schema.RequiredMode.REQUIRED, implementation =  ServiceManager.ServiceState.class)) )
    @GetMapping ( "ServiceStatus/{systemServiceDTO}" )
    public ResponseEntity<ServiceManager.ServiceState> serviceStatus(@PathVariable final de.norbelor.toolbox2.model.SystemService systemServiceDTO )
    {
        return ResponseEntity.ok( ServiceManager.getServiceState( systemServiceDTO.getServiceName() ) );
    }

    @Operation( description = "Returns the version of the clinic server if available" )
    @ApiResponses( {
        @ApiResponse(
            responseCode = "200",
            description = "The version of the clinic server",
            content = @Content ( schema = @Schema ( requiredMode = Schema.RequiredMode.REQUIRED, implementation = VersionResponse.class ) )
        ),
        @ApiResponse( responseCode = "404", description = "The clinic server is not available" )
    }
    )
    @GetMapping ( "ClinicServerVersion" )
    public ResponseEntity<VersionResponse> getClinicServerVersion()
    {
        // An empty Optional gives 404 with no body. orElseGet builds that response only in the
        // empty case.
        return systemService.getClinicServerVersion()
            .map( ResponseEntity::ok )
            .orElseGet( () -> ResponseEntity.notFound().build() );
    }

    @Operation( description = "Returns the version of the clinic server if available" )
    @ApiResponses( {
        @ApiResponse(
            responseCode = "200",
            description = "The version of the clinic server persistence",
            content = @Content ( schema = @Schema ( requiredMode = Schema.RequiredMode.REQUIRED, implementation = VersionResponse.class ) )
        ),
        @ApiResponse( responseCode = "404", description = "The clinic server is not available" )
    }
    )
    @GetMapping ( "ClinicServerPersistenceVersion" )
    public ResponseEntity<VersionResponse> getClinicServerPersistenceVersion()
    {
        // Same Optional-to-response mapping as the server version, applied to the persistence
        // version.
        return systemService.getClinicServerPersistenceVersion()
            .map( ResponseEntity::ok )
            .orElseGet( () -> ResponseEntity.notFound().build() );
    }

    /**
     * Serialized as an object such as {"version":"..."}.
     */
    public record VersionResponse (
        @Schema ( implementation = String.class, requiredMode = Schema.RequiredMode.REQUIRED )
        @NotBlank
        String version
    )
    {
    }
}
