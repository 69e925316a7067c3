/*
 * Lists widgets and updates a single widget through WidgetService. Both handlers declare
 * IOException, so failures in the service propagate to Spring's error handling rather than being
 * mapped here.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.model.widget.Widget;
import de.norbelor.toolbox2.services.WidgetService;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.io.IOException;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController()
@RequestMapping ( value = "/api/v1//Widgets/" )
public class WidgetController
{
    private final WidgetService widgetService;

    // The only constructor, so Spring uses it to inject the service.
    public WidgetController ( final WidgetService widgetService )
    {
        this.widgetService = widgetService;
    }

    // The list from the service is returned as the 200 body. The documented 500 depends on how
    // Spring handles the propagated IOException.
    @ApiResponses( {
        @ApiResponse( responseCode = "200", description = "Fetched widgets successfully." ),
        @ApiResponse( responseCode = "500", description = "If the widgets could not be retrieved." )
    } )
    @GetMapping( value ="Widget" )
    public ResponseEntity<List<Widget>> getWidgets () throws IOException
    {
        return ResponseEntity.ok( widgetService.getWidgets() );
    }

      @ApiResponses( {
         @ApiResponse( responseCode = "200", description = "Widget updated successfully." ),
         @ApiResponse( responseCode = "500", description = "If the widget could not be updated." )
      } )
    @RequestBody( required = true, content = @Content( schema = @Schema( implementation = Widget.class, requiredMode = Schema.RequiredMode.REQUIRED ) ) )
    @PutMapping("Widget")
    public ResponseEntity<Widget> updateWidget(@org.springframework.web.bind.annotation.RequestBody final Widget widget ) throws IOException
    {
        // An IOException here propagates, so no 200 is sent for a failed update.
        widgetService.updateWidget( widget );
        // The body echoes the widget as received in the request, not a value read back from the
        // service.
        return ResponseEntity.ok( widget );
    }
}
