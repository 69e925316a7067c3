/*
 * Reports update information and changelogs for a service and controls an update download. The
 * lookup handlers turn the Optional results of UpdateService into 200 or 404. The download
 * handlers read the static running flag and progress that UpdateService exposes, so every request
 * sees the same download state. The progress endpoint is meant to be polled after startDownload.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.model.SystemService;
import de.norbelor.toolbox2.services.UpdateService;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("/Update")
@AllArgsConstructor
public class UpdateController
{
    private final UpdateService updateService;

    /**
     * The path segment is converted to SystemService before the call. An empty Optional from the
     * service gives 404.
     */
    @ApiResponses ( value =
       {
          @ApiResponse ( responseCode = "200", content = @Content( schema = @Schema( implementation = UpdateInformationDTO.class, requiredMode = Schema.RequiredMode.REQUIRED ) ) ),
          @ApiResponse ( responseCode = "404" )
       }
    )
    @GetMapping ( value = "/Information/{service}" )
    public ResponseEntity<UpdateInformationDTO> getUpdateInformation( @PathVariable final SystemService service )
    {
        return updateService.getUpdateInformation( service )
           .map( ResponseEntity::ok )
           .orElse( ResponseEntity.notFound().build() );
    }

    /**
     * A request without the version query parameter is rejected by Spring with 400 before the
     * method runs.
     */
    @Parameter(name = "version", required = true )
    @ApiResponses ( value =
       {
          @ApiResponse ( responseCode = "200" ),
          @ApiResponse ( responseCode = "404" )
       }
    )
    @GetMapping ( value = "/Changelog/{service}" )
    public ResponseEntity<ChangelogDTO> getChangelog( @PathVariable final SystemService service, @RequestParam final String version )
    {
        return updateService.getChangelog( service, version )
           .map( ResponseEntity::ok )
           .orElse( ResponseEntity.notFound().build() );
    }

    /**
     * Will start the download of the update.
     *
     * @return 200 if download started, 409 if it is already running
     */
    @ApiResponses ( value =
       {
          @ApiResponse ( responseCode = "201", description = "The download has been started." ),
          @ApiResponse ( responseCode = "409", description = "The download is already running." )
       }
    )
    @GetMapping ( value = "/StartDownload" )
    public ResponseEntity<Void> startDownload()
    {
        // The check and the start are separate steps, so two requests arriving together can both
        // pass this check; startDownload then starts only one download.
        if ( UpdateService.isDownloadRunning() )
        {
            // 409 tells the caller that a download is already in progress and none was started.
            return ResponseEntity.status( HttpStatus.CONFLICT ).build();
        }
        // This call is reached only after the running flag read false.
        updateService.startDownload();

        // The body is empty; the client follows the download through the progress endpoint.
        return ResponseEntity.ok().build();
    }

    /**
     * @return 200 if download is running or finished, 404 otherwise
     */
    @ApiResponses ( value =
       {
          @ApiResponse ( responseCode = "200", content = @Content ( schema = @Schema( implementation = DownloadProgressDTO.class, requiredMode = Schema.RequiredMode.REQUIRED ) ) ),
          @ApiResponse ( responseCode = "404", description = "The download is not running." )
       }
    )
    @GetMapping (value = "/DownloadProgress" )
    public ResponseEntity<DownloadProgressDTO> getDownloadProgress()
    {
        // The running flag is read before the progress, so a download finishing between the two
        // reads is reported with its final progress.
        final boolean running = UpdateService.isDownloadRunning();
        // Not final because it is only read here; progress is a value on the 0 to 100 scale, where
        // 100 means done.
        double progress = UpdateService.getDownloadProgress();

        // Not running with progress 40 gives 404; not running with exactly 100 gives 200 with 100;
        // running with 40 gives 200 with 40. The exact comparison with 100d means a finished
        // download counts only if its stored progress is exactly 100.
        if ( !running && progress != 100d )
        {
            return ResponseEntity.notFound().build();
        }

        return ResponseEntity.ok( new DownloadProgressDTO( progress ) );
    }

    /**
     * Both versions may be null when unknown, which the NOT_REQUIRED schema marks reflect.
     */
    public record UpdateInformationDTO (
        @Schema ( requiredMode = Schema.RequiredMode.NOT_REQUIRED )
        String currentVersion,

        @Schema ( requiredMode = Schema.RequiredMode.NOT_REQUIRED )
        String latestVersion )
    {
    }

    public record ChangelogDTO ( String version, String changelog )
    {
    }

    /**
     * Progress as a number on the 0 to 100 scale checked above.
     */
    public record DownloadProgressDTO ( double progress )
    {
    }
}
