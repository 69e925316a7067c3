/*
 * REST endpoints that hand backup requests to BackUpService. Create and restore read a JSON body
 * whose "type" property selects the record class before @Valid checks it, and both answer 204.
 * Listing returns the service's names for a BackUpType read from the path. IOExceptions from the
 * service propagate.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.common.enums.BackUpType;
import de.norbelor.toolbox2.common.tables.EndpointTable;
import de.norbelor.toolbox2.model.records.BackUpRequest;
import de.norbelor.toolbox2.model.records.BackUpRestorationRequest;
import de.norbelor.toolbox2.services.BackUpService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import jakarta.validation.Valid;

import java.io.IOException;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Creates, lists and restores the backups of users, configs, secrets and databases.
 */
@RestController
@RequestMapping(EndpointTable.BACKUP_ENDPOINT)
@Validated
@AllArgsConstructor
public class BackupController {

    private BackUpService backUpService;

    @Operation(description = EndpointTable.DESCRIPTION_CREATE_BACKUP)
    @ApiResponse(responseCode = "204")
    @PostMapping(EndpointTable.CREATE)
    public ResponseEntity<Void> createBackUp(@RequestBody @Valid final BackUpRequest backUpRequest) throws IOException {
        // For example, {"type":"USER_DATABASE","databaseType":"FHIR"} becomes a
        // BackUpRequestDatabase whose getBackupType is FHIR_DATABASE. That record derives its type
        // from databaseType, not from the "type" property.
        backUpService.backUpFactory(backUpRequest);
        return ResponseEntity.noContent().build();
    }

    @Operation(description = EndpointTable.DESCRIPTION_RESTORE_BACKUP)
    @ApiResponse(responseCode = "204")
    @PostMapping(EndpointTable.RESTORE)
    public ResponseEntity<Void> restoreBackUp(@RequestBody @Valid final BackUpRestorationRequest backUpRestorationRequest) throws IOException {
        // For restoration, "type" is an existing, visible property, so its value also reaches the
        // record and is not used only for choosing it.
        backUpService.restoreBackUp(backUpRestorationRequest);
        return ResponseEntity.noContent().build();
    }

    @Operation(description = EndpointTable.DESCRIPTION_BACKUP_NAMES)
    @GetMapping(EndpointTable.NAMES + "/{backUpType}")
    public ResponseEntity<Set<String>> getBackUpNames(@PathVariable final BackUpType backUpType) {
        return ResponseEntity.ok(backUpService.getBackUpNames(backUpType));
    }
}
