/*
 * Loads the clinic's RSA key pair from two Base64 text files. The public key is read as an X.509
 * spec and the private key as a PKCS#8 spec. Every read passes through createKeysIfMissing first.
 * So whichever getter runs first generates the pair and writes both files, and later calls only
 * read them. getBase64EncodedPublicKey builds on getPublicKey to hand the public key on as text.
 */
package de.norbelor.toolbox2.services;

import de.norbelor.toolbox2.common.tables.VariableTable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.springframework.stereotype.Service;

/**
 * The RSA key pair of the clinic, kept as Base64 files in the ToolBox's install folder and made on
 * first use.
 */
@Service
public class KeyService {

    /**
     * Both files resolve against the same install path. createKeysIfMissing creates that folder
     * from the public file's parent before writing either file.
     */
    private final Path publicKeyFile = VariableTable.RHECORD_INSTALL_PATH.resolve(VariableTable.NAME_PUB_KEY_FILE.getName());
    private final Path privateKeyFile = VariableTable.RHECORD_INSTALL_PATH.resolve(VariableTable.NAME_PRIVATE_KEY_FILE.getName());

    /**
     * Folds the algorithm and key-spec exceptions into IOException, so callers deal with only one
     * checked type. The result uses the plain Base64 encoder, so it carries no line breaks.
     */
    public String getBase64EncodedPublicKey() throws IOException {
        try {
            return Base64.getEncoder().encodeToString(getPublicKey().getEncoded());
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new IOException("The public key of the clinic can not be read.", e);
        }
    }

    public PublicKey getPublicKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(de.norbelor.common.VariableTable.RSA)
                .generatePublic(new X509EncodedKeySpec(readKey(publicKeyFile)));
    }

    public PrivateKey getPrivateKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(de.norbelor.common.VariableTable.RSA)
                .generatePrivate(new PKCS8EncodedKeySpec(readKey(privateKeyFile)));
    }

    private byte[] readKey(final Path file) throws IOException, NoSuchAlgorithmException {
        createKeysIfMissing();
        // The files are written with the MIME encoder, which breaks lines every 76 characters, so
        // they must be read back with the MIME decoder. trim drops any whitespace around the text.
        return Base64.getMimeDecoder().decode(Files.readString(file).trim());
    }

    /**
     * synchronized, so two concurrent first calls cannot each generate a pair and leave files from
     * different pairs. The files are kept only if both exist; if either one is missing, a new pair
     * overwrites both.
     */
    private synchronized void createKeysIfMissing() throws IOException, NoSuchAlgorithmException {
        if (Files.exists(publicKeyFile) && Files.exists(privateKeyFile)) {
            return;
        }
        final KeyPairGenerator generator = KeyPairGenerator.getInstance(de.norbelor.common.VariableTable.RSA);
        generator.initialize(de.norbelor.common.VariableTable.RSA_SIZE);
        final KeyPair keyPair = generator.generateKeyPair();
        Files.createDirectories(publicKeyFile.getParent());
        Files.writeString(privateKeyFile, Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
        Files.writeString(publicKeyFile, Base64.getMimeEncoder().encodeToString(keyPair.getPublic().getEncoded()));
    }
}
