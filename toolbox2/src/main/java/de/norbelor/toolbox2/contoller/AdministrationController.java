/*
 * Exposes toolbox user administration as REST endpoints. Each endpoint hands its validated body or
 * path value to UserService and answers 204 No Content on success. Some service exceptions become
 * a status code with the exception message as body: an existing user gives 409, an unknown user
 * 404, and an illegal argument on delete 400. Any other exception goes on to Spring's error
 * handling.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.common.tables.EndpointTable;
import de.norbelor.toolbox2.model.records.NewPassword;
import de.norbelor.toolbox2.model.records.UserChangeOrCreateRequest;
import de.norbelor.toolbox2.services.UserService;

import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.Valid;

import java.nio.file.FileAlreadyExistsException;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Administration of the toolbox users: create, update another user, change one's own password,
 * delete.
 */
@RestController
@RequestMapping(EndpointTable.ADMINISTRATION_ENDPOINT)
@Validated
@AllArgsConstructor
public class AdministrationController {

    /**
     * Injected through the Lombok all-args constructor.
     */
    private UserService userService;

    /**
     * The ApiResponses annotations only document the endpoint; the status codes come from the code
     * below.
     */
    @ApiResponses({@ApiResponse(responseCode = "204"), @ApiResponse(responseCode = "409", description = "The user exists already.")})
    @PostMapping(EndpointTable.USER + "/" + EndpointTable.CREATE)
    public ResponseEntity<String> createUser(@RequestBody @Valid final UserChangeOrCreateRequest request) throws Exception {
        try {
            userService.createUser(request);
        } catch (FileAlreadyExistsException e) {
            // The service reports an existing user with FileAlreadyExistsException. Catching it
            // turns that case into 409 instead of a server error.
            return ResponseEntity.status(HttpStatus.CONFLICT).body(e.getMessage());
        }
        return ResponseEntity.noContent().build();
    }

    @ApiResponses({@ApiResponse(responseCode = "204"), @ApiResponse(responseCode = "404", description = "The user is unknown.")})
    @PostMapping(EndpointTable.USER + "/" + EndpointTable.CHANGE)
    public ResponseEntity<String> updateOtherUser(@RequestBody @Valid final UserChangeOrCreateRequest request) throws Exception {
        try {
            userService.updateOtherUser(request);
        } catch (UsernameNotFoundException e) {
            // Only this exception is mapped. Any other failure from the service propagates.
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body(e.getMessage());
        }
        return ResponseEntity.noContent().build();
    }

    @ApiResponse(responseCode = "204")
    @PostMapping(EndpointTable.PASSWORD + "/" + EndpointTable.CHANGE)
    public ResponseEntity<Void> changePassword(@RequestBody @Valid final NewPassword newPassword) throws Exception {
        // Only the new password goes to the service; no user name is taken from the request. No
        // exception is mapped here.
        userService.changePassword(newPassword.password());
        return ResponseEntity.noContent().build();
    }

    @ApiResponses({@ApiResponse(responseCode = "204"), @ApiResponse(responseCode = "400", description = "A user can not delete itself.")})
    @DeleteMapping(EndpointTable.USER + "/" + EndpointTable.DELETE + "/{userName}")
    public ResponseEntity<String> deleteUser(@PathVariable final String userName) throws Exception {
        try {
            userService.deleteUser(userName);
        } catch (IllegalArgumentException e) {
            // Every IllegalArgumentException from deleteUser becomes 400, not only the
            // self-deletion case named in the docs.
            return ResponseEntity.badRequest().body(e.getMessage());
        }
        return ResponseEntity.noContent().build();
    }
}
