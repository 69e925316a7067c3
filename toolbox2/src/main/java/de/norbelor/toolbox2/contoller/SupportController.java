/*
 * Exposes the support endpoints: a clinic state check, a public key update and the upload of named
 * log files. Each handler passes its work to the injected SupportService and turns the outcome
 * into an HTTP response. An IllegalArgumentException from the service becomes a 400 with its
 * message, logged at info level. Any other exception becomes a 500 with its message, logged at
 * severe level together with the exception. None of the handlers keep state between calls; the
 * class holds only the logger and the service.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.common.tables.EndpointTable;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.records.ClinicState;
import de.norbelor.toolbox2.services.SupportService;

import info.norbelor.rhecord.Logger;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoints for fetch information about the clinic state like licence status.<br>
 * Furthermore allows it to just update public key for the clinic.<br>
 * It is also possible to send error logs to the central licence server for evaluation
 */
@Validated
@RestController
@RequestMapping(EndpointTable.SUPPORT_ENDPOINT)
@AllArgsConstructor
@Builder
@Setter
public class SupportController
{
    /**
     * Receives severe entries with the exception for unexpected failures, and info entries with
     * only the message for IllegalArgumentException cases.
     */
    private Logger logger;

    /**
     * Every endpoint in this controller delegates to this service; the controller only maps its
     * results and exceptions to status codes.
     */
    private SupportService supportService;

    /**
     * Answers 200 with whatever checkClinicState returns, serialized as JSON; the documented
     * ClinicState schema describes that object.
     */
    @Operation( description = EndpointTable.CHECK_STATE_DESCRIPTION )
    @ApiResponses ( value = {
        @ApiResponse (
            responseCode = "200",
            description = "Task successful.",
            content = @Content (
                mediaType   = MediaType.APPLICATION_JSON_VALUE,
                schema      = @Schema( implementation = ClinicState.class, requiredMode = Schema.RequiredMode.REQUIRED ),
                examples    = {
                    @ExampleObject(
                        name = "Clinic State example, update required.",
                        value = EndpointTable.EXAMPLE_CLINIC_STATE_UPDATE_TRUE
                    ),
                    @ExampleObject(
                        name = "Clinic State example, update NOT required.",
                        value = EndpointTable.EXAMPLE_CLINIC_STATE_UPDATE_FALSE
                    )
                }
            ),
            headers      = {}
        ),
        @ApiResponse (
            responseCode = "500",
            description = VariableTable.INTERNAL_ERROR_DOC,
            content = @Content()
        )
    })
    @GetMapping ( value = "CheckState")
    public ResponseEntity<?> checkClinicState ( )
    {
        try
        {
            return ResponseEntity.ok( supportService.checkClinicState() );
        }
        catch ( Exception e )
        {
            // The exception message is both logged and sent back as the 500 body, so a null
            // message gives an empty body.
            logger.severe( e.getMessage(), e );
            return ResponseEntity.internalServerError().body( e.getMessage() );
        }
    }

    /**
     * A plain GET with no parameters triggers the update; the key itself is not part of the
     * request.
     */
    @Operation( description = EndpointTable.DESCRIPTION_PUBLIC_KEY_UPDATE )
    @ApiResponses ( value = {
        @ApiResponse (
            responseCode = "204",
            description = "Task successful.",
            content = @Content ( )
        ),
        @ApiResponse (
            responseCode = "400",
            description = "An invalid public key was received.",
            content = @Content ( )
        ),
        @ApiResponse (
            responseCode = "500",
            description = VariableTable.INTERNAL_ERROR_DOC,
            content = @Content()
        )
    })
    @GetMapping ( value = "UpdatePublicKey")
    public ResponseEntity<?> updatePublicKey ()
    {
        try
        {
            supportService.updatePublicKey();

            return ResponseEntity.noContent().build();
        }
        catch ( IllegalArgumentException e )
        {
            // IllegalArgumentException is treated as a rejected key rather than a server fault, so
            // it is logged without a stack trace and answered with 400. Java requires this
            // narrower catch to come before the general Exception catch.
            logger.info( e.getMessage() );
            return ResponseEntity.badRequest().body( e.getMessage() );
        }
        catch ( Exception e )
        {
            logger.severe( e.getMessage(), e );
            return ResponseEntity.internalServerError().body( e.getMessage() );
        }
    }

    @Operation ( description =  """
        This allows the user to send logfiles to the licence server, to be evaluated and may help with further support and fix bugs."""
    )
    @RequestBody ( required = true,
        description = "A list of file names to send, must not contain a file extension.",
        content = @Content (
            array = @ArraySchema (
                minItems = 1,
                uniqueItems = true,
                schema = @Schema(
                    implementation  = String.class,
                    requiredMode    = Schema.RequiredMode.REQUIRED
                )
            ),
            examples= @ExampleObject(
                name = "Filenames",
                value = EndpointTable.EXAMPLE_LOG_FILES
            )
        )
    )
    @ApiResponses ( value = {
        @ApiResponse (
            responseCode = "204",
            description = "Task successful.",
            content = @Content ()
        ),
        @ApiResponse (
            responseCode = "500",
            description = VariableTable.INTERNAL_ERROR_DOC,
            content = @Content()
        )
    })
    @PostMapping ( value = "SendLog" )
    public ResponseEntity<?> sendLogFiles (
        @org.springframework.web.bind.annotation.RequestBody @NotEmpty
        final Set<@NotBlank String> filenames
    )
    {
        try
        {
            // The set is handed over as received, with no trimming or renaming of the names.
            supportService.sendInLogFile ( filenames );

            return ResponseEntity.noContent().build();
        }
        catch ( IllegalArgumentException e )
        {
            // This 400 path is not listed among the documented responses above.
            logger.info( e.getMessage() );
            return ResponseEntity.badRequest().body( e.getMessage() );
        }
        catch ( Exception e )
        {
            logger.severe( e.getMessage(), e );
            return ResponseEntity.internalServerError().body( e.getMessage() );
        }
    }
}
