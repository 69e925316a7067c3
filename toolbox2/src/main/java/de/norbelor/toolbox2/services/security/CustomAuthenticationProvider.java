package de.norbelor.toolbox2.services.security;

import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Adds a step after the normal password check: the raw login password is turned into the key that
 * decrypts the user's master key.
 */
public class CustomAuthenticationProvider extends DaoAuthenticationProvider {

    private SecurityContextService securityContextService;

    public CustomAuthenticationProvider(final PasswordEncoder passwordEncoder, final SecurityContextService securityContextService) {
        super(passwordEncoder);
        this.securityContextService = securityContextService;
    }

    @Override
    public Authentication authenticate(final Authentication authentication) throws AuthenticationException {
        // Runs first, so a failed login throws before any key is derived.
        final Authentication authenticated = super.authenticate(authentication);
        try {
            this.securityContextService.setMasterKey(authentication.getCredentials().toString());
        } catch (Exception exception) {
            // Crypto exceptions are checked exceptions, and authenticate may only throw
            // AuthenticationException, so they are wrapped as unchecked.
            throw new RuntimeException(exception);
        }
        return authenticated;
    }
}
