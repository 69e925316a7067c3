/*
 * Adapts a User to Spring Security's UserDetails: it gives the stored password hash as the
 * password, the name as the user name, and no authorities. The account-status methods are not
 * overridden, so UserDetails' defaults apply.
 */
package de.norbelor.toolbox2.model.entity;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The security view of a toolbox user; every user has the same rights.
 */
@RequiredArgsConstructor
public class ContextUserDetails implements UserDetails {

    private final User user;

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // An empty list means no roles. Only rules that ask for authentication alone can admit
        // these users.
        return List.of();
    }

    @Override
    public String getPassword() {
        // This is the encoder's hash, which the authentication provider compares against the
        // submitted password.
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getName();
    }
}
