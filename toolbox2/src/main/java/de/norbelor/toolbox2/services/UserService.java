/*
 * Manages user accounts that are stored through FileService. Each stored user holds a password
 * hash and a copy of one shared AES master key, encrypted under a key derived from that user's
 * plain password. The constructor seeds a default admin when the user repository directory is
 * missing. Changing or creating a password encrypts the master key that SecurityContextService has
 * decrypted for the current request. Those methods therefore only work inside an authenticated
 * request.
 */
package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.tables.LogMessageTable;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.entity.User;
import de.norbelor.toolbox2.model.records.UserChangeOrCreateRequest;
import de.norbelor.toolbox2.services.security.SecurityContextService;
import de.norbelor.utility.CryptoUtils;

import info.norbelor.rhecord.Logger;
import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.Setter;

import org.hibernate.validator.constraints.Length;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Service
@Validated
public class UserService {

    /**
     * Resolved once, when the class loads, against the toolbox base path. createDefaultAdmin
     * writes the generated admin password to this file.
     */
    public static final Path DEFAULT_ADMIN_CREDENTIALS_PATH = ConfigurableApplication.TOOLBOX.getBasePath().resolve("admin.txt");

    @Setter
    private Logger logger;

    @Setter
    private ObjectMapper objectMapper;

    /**
     * Defaults to a plain instance. Like the other fields it can be replaced through its setter
     * after construction.
     */
    @Setter
    private CryptoUtils cryptoUtils = new CryptoUtils();

    @Setter
    private PasswordEncoder passwordEncoder;

    @Setter
    private SecurityContextService securityContextService;

    @Setter
    private FileService fileService;

    public UserService(
            final Logger logger,
            final ObjectMapper objectMapper,
            final PasswordEncoder passwordEncoder,
            final SecurityContextService securityContextService,
            final FileService fileService
    ) {
        this.logger = logger;
        this.objectMapper = objectMapper;
        this.passwordEncoder = passwordEncoder;
        this.securityContextService = securityContextService;
        this.fileService = fileService;
        // Must stay after the assignments above, because it uses fileService, logger,
        // passwordEncoder and cryptoUtils.
        this.checkIfAnyUserIsPresent();
    }

    public void changePassword(@NotEmpty @Length(min = VariableTable.PASSWORD_MIN_LENGTH) final CharSequence password) throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, IOException {
        User user = this.securityContextService.getUser();
        user.setPassword(this.passwordEncoder.encode(password));
        // The master key is re-encrypted under a key derived from the new password, and the hash
        // is replaced above. Both must change together, or the login password and the password
        // that unlocks the master key would differ.
        user.setMasterKey(this.cryptoUtils.enCryptedAesMessage(
                this.securityContextService.getMasterKey(),
                this.cryptoUtils.createKeyFromPassword((String) password))
        );
        this.fileService.createOrUpdateUserFile(user);
    }

    public void createUser(@NotNull final UserChangeOrCreateRequest userChangeOrCreateRequest) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {

        // Fail if there is already a user with this name.
        try {
            // A successful load means the name is taken. The code reads an
            // IllegalArgumentException from loadUser as "no such user". FileAlreadyExistsException
            // is an IOException, so the catch below lets it through to the caller.
            this.fileService.loadUser(userChangeOrCreateRequest.userName());
            this.logger.warning(LogMessageTable.RESOURCE_ALL_READY_EXISTS);
            throw new FileAlreadyExistsException(LogMessageTable.RESOURCE_ALL_READY_EXISTS);
        } catch (IllegalArgumentException ignore) {
            // Just go on -> We have a new user here.
        }

        // The new user gets a copy of the caller's decrypted master key, encrypted under the new
        // user's password, so all users share one master key.
        User user = new User(
                userChangeOrCreateRequest.userName(),
                this.passwordEncoder.encode(userChangeOrCreateRequest.password()),
                this.cryptoUtils.enCryptedAesMessage(this.securityContextService.getMasterKey(), this.cryptoUtils.createKeyFromPassword(userChangeOrCreateRequest.password()))
        );
        this.fileService.createOrUpdateUserFile(user);
    }

    public void deleteUser(@NotBlank final String userName) throws IOException {
        // The comparison ignores case, so a user named "admin" cannot delete "Admin".
        if (userName.equalsIgnoreCase(this.securityContextService.getUser().getName())) {
            throw new IllegalArgumentException("Cant delete itself.");
        }
        this.fileService.deleteUserFile(userName);
    }

    public void updateOtherUser(@NotNull final UserChangeOrCreateRequest userChangeOrCreateRequest) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        // Every IllegalArgumentException thrown in this block becomes UsernameNotFoundException,
        // including ones raised while encoding or saving rather than loading.
        try {
            User user = this.fileService.loadUser(userChangeOrCreateRequest.userName());
            user.setPassword(this.passwordEncoder.encode(userChangeOrCreateRequest.password()));
            user.setMasterKey(this.cryptoUtils.enCryptedAesMessage(this.securityContextService.getMasterKey(), this.cryptoUtils.createKeyFromPassword(userChangeOrCreateRequest.password())));
            this.fileService.createOrUpdateUserFile(user);
        } catch (IllegalArgumentException ignore) {
            this.logger.warning(LogMessageTable.UNABLE_TO_FIND + "user.");
            throw new UsernameNotFoundException(LogMessageTable.UNABLE_TO_FIND + "user.");
        }
    }

    private void checkIfAnyUserIsPresent() {
        try {
            // Only the directory's existence is checked. An existing but empty repository gets no
            // admin.
            if (!this.fileService.checkIfObjectExists(VariableTable.USER_REPO_PATH)) {
                User admin = createDefaultAdmin();
                this.fileService.createDirectories(VariableTable.USER_REPO_PATH);
                this.fileService.createOrUpdateUserFile(admin);
            }
        } catch (Exception exception) {
            // Failures are only logged, so the service is still constructed, with no admin
            // created.
            this.logger.severe(exception.getMessage(), exception);
        }
    }

    private User createDefaultAdmin() throws NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidKeyException, IOException {
        this.logger.info(LogMessageTable.CREATE_DEFAULT_ADMIN);
        // A random UUID string of 36 characters serves as the one-time admin password.
        String password = UUID.randomUUID().toString();
        // The only place a new master key is generated. Every later user receives a re-encrypted
        // copy of this key.
        String aesMasterKey = this.cryptoUtils.generateAesKey();
        // Written before the user record is saved, so the password file exists even if saving
        // fails afterwards.
        fileService.writePasswordToFile(DEFAULT_ADMIN_CREDENTIALS_PATH, password);
        return new User(VariableTable.ADMIN_NAME, passwordEncoder.encode(password), cryptoUtils.enCryptedAesMessage(aesMasterKey, cryptoUtils.createKeyFromPassword(password)));
    }
}
