/*
 * Loads the logging-in user from FileService and remembers it for the request. It derives a key
 * from the password and later uses that key to decrypt and cache the user's master key. Calls must
 * come in order: loadUserByUsername (or setUser), then setMasterKey (or setKey), then
 * getMasterKey.
 */
package de.norbelor.toolbox2.services.security;

import de.norbelor.toolbox2.common.annotations.IgnoreCoverage;
import de.norbelor.toolbox2.model.entity.ContextUserDetails;
import de.norbelor.toolbox2.model.entity.User;
import de.norbelor.toolbox2.services.FileService;
import de.norbelor.utility.CryptoUtils;

import jakarta.validation.constraints.NotBlank;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.web.context.annotation.RequestScope;

/**
 * Holds the user, key and master key of one request; every request authenticates anew, so each
 * gets its own instance.
 */
@Service
@RequestScope
public class SecurityContextService implements UserDetailsService {

    private FileService fileService;

    /**
     * Cache for the decrypted master key. It stays null until getMasterKey or
     * setMasterKeyForTesting fills it.
     */
    private String masterKey = null;

    private CryptoUtils cryptoUtils = new CryptoUtils();

    private User user = null;

    /**
     * Key derived from the password. It decrypts the encrypted master key stored in user.
     */
    private String key = null;

    public SecurityContextService(final FileService fileService) {
        this.fileService = fileService;
    }

    @Override
    public UserDetails loadUserByUsername(@NotBlank String username) throws UsernameNotFoundException {
        try {
            // Stored so that getUser and getMasterKey in the same request see the authenticated
            // account. Both IOException and IllegalArgumentException are reported as
            // UsernameNotFoundException.
            this.user = this.fileService.loadUser(username);
        } catch (IOException | IllegalArgumentException io) {
            throw new UsernameNotFoundException(io.getMessage());
        }
        return new ContextUserDetails(this.user);
    }

    public String getMasterKey() throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        // Decrypts only once per instance. Later calls return the cached value without touching
        // user or key. The first call needs both user and key already set.
        if (null == this.masterKey) {
            this.masterKey = this.cryptoUtils.deCryptAesMessage(this.user.getMasterKey(), this.key);
        }
        return this.masterKey;
    }

    @IgnoreCoverage(reason = "Default implementation of Getter/setter do not need coverage")
    private String getPassword() {
        return (String) SecurityContextHolder.getContext().getAuthentication().getCredentials();
    }

    @IgnoreCoverage(reason = "Default implementation of Getter/setter do not need coverage")
    public void setMasterKey(final String password) throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        // Stores only the derived key; decryption waits until getMasterKey is called.
        this.key = this.cryptoUtils.createKeyFromPassword(password);
    }

    public void setMasterKeyForTesting(final String key) {
        // Fills the cache directly, so getMasterKey returns this value without needing a user or
        // key.
        this.masterKey = key;
    }

    @IgnoreCoverage(reason = "Default implementation of Getter/setter do not need coverage")
    public User getUser() {
        return this.user;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    public void setCryptoUtils(final CryptoUtils cryptoUtils) {
        this.cryptoUtils = cryptoUtils;
    }

    public void setKey(final String key) {
        this.key = key;
    }
}
