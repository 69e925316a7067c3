/*
 * Issues a JWT for the user of the current request. SecurityContextService supplies that user, and
 * JwtTokenService turns it into a token string, which is returned as the 200 body. Key and
 * algorithm exceptions from token creation propagate to Spring's error handling.
 */
package de.norbelor.toolbox2.contoller;

import de.norbelor.toolbox2.common.tables.EndpointTable;
import de.norbelor.toolbox2.services.JwtTokenService;
import de.norbelor.toolbox2.services.security.SecurityContextService;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller to handle the ToolBox login.
 */
@RequestMapping(EndpointTable.LOGIN_ENDPOINT)
@RestController
public class LoginController {

	private final JwtTokenService jwtTokenService;
	private final SecurityContextService securityContextService;

	public LoginController(JwtTokenService jwtTokenService, SecurityContextService securityContextService) {
		this.jwtTokenService = jwtTokenService;
		this.securityContextService = securityContextService;
	}

	@GetMapping("GetToken")
	public ResponseEntity<String> getJwtToken() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		// The user must be resolved from the security context first, because the token is built
		// for that user and no identity comes from the request itself.
		return ResponseEntity.ok(jwtTokenService.getJwtToken(securityContextService.getUser()));
	}
}
