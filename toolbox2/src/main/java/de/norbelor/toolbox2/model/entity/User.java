package de.norbelor.toolbox2.model.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A toolbox user as stored in its JSON file.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class User {
    /**
     * The unique user name, also the name of the user's file.
     */
    private String name;
    /**
     * The hash of the password, made by the password encoder.
     */
    private String password;
    /**
     * The master key, AES-encrypted with the key derived from the user's password.
     */
    private String masterKey;
}
