package info.norbelor.rhecord.core.api.config;

import info.norbelor.rhecord.core.internal.service.AbstractConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Configuration for the ClinicServer service.
 *
 * @see AbstractConfig
 * @see ConfigurableApplication
 */
public final class ClinicServerConfig extends AbstractConfig<ClinicServerConfig.ClinicServerConfigKey> {
    /**
     * Holds every value under its dotted file key. Loading, saving and all typed accessors share
     * this one instance.
     */
    private final Properties properties;

    public ClinicServerConfig() {
        this.properties = new Properties();
    }

    /**
     * Set a property in the config.
     * <p>
     * This method is used to set any value in the in memory configuration (e.g. not file or registry).
     * Best use is by using the provided methods for setting values by type and intent.
     * </p>
     *
     * @param key   The key to set the value for.
     * @param value The value to set.
     */
    @Override
    protected void set(ClinicServerConfigKey key, String value) {
        // Properties rejects null values, so passing a null value throws NullPointerException and
        // does not remove the key.
        properties.setProperty(key.getKey(), value);
    }

    /**
     * Get a property from the config.
     * <p>
     * This method is used to get any value from the in-memory configuration (e.g. not file or registry).
     * Best use is by using the provided methods for getting values by type and intent.
     * </p>
     *
     * @param key   The key to get the value for.
     * @return The value for the key.
     */
    @Override
    protected String get(ClinicServerConfigKey key) {
        // Returns null when the key is absent, for example before load() or when the file lacks
        // the key.
        return properties.getProperty(key.getKey());
    }

    /**
     * Load the configuration from a file into memory.
     *
     * @throws IOException If the configuration file cannot be loaded.
     */
    @Override
    public void load() throws IOException {
        // Merges the file into memory. File values overwrite matching keys, and keys set earlier
        // but missing from the file are kept. A missing file throws an IOException.
        try (InputStream inputStream = Files.newInputStream(ConfigurableApplication.CLINIC_SERVER.getConfigPath())) {
            properties.load(inputStream);
        }
    }

    /**
     * Save the in-memory configuration.
     *
     * @throws IOException If the configuration file cannot be written.
     */
    @Override
    public void save() throws IOException {
        try (OutputStream outputStream = Files.newOutputStream(ConfigurableApplication.CLINIC_SERVER.getConfigPath())) {
            // Truncates and rewrites the whole file. Properties.store escapes values and writes
            // its own timestamp comment, so hand-written comments and key order are lost.
            properties.store(outputStream, null);
        }
    }

    /**
     * Get the entire configuration.
     * <p>
     * This method should only be used if it is unavoidable (i.e. setting the entire configuration).
     * It is recommended to make use of provided methods when getting the configuration.
     * </p>
     *
     * @return The current configuration itself, not a copy.
     */
    @Override
    public Properties getProperties() {
        // Changes made to the returned object change this config directly.
        return properties;
    }

    /**
     * Set the entire configuration.
     * <p>
     * This method should only be used if it is unavoidable (i.e. setting the entire configuration).
     * It is recommended to make use of provided methods when setting the configuration.
     * </p>
     */
    @Override
    public void setProperties(Properties properties) {
        // Merges rather than replaces: existing keys that are absent from the argument survive. A
        // null argument throws NullPointerException.
        this.properties.putAll(properties);
    }

    /**
     * Set the server port.
     * <p>
     * This value describes the port on which ClinicServer listens for remote requests (e.g. TLS/HTTPs).
     * </p>
     *
     * @param port The new server port.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setServerPort(int port) throws IOException {
        set(ClinicServerConfigKey.SERVER_PORT, String.valueOf(port));
    }

    /**
     * Get the server port.
     * <p>
     * For more info see {@code setServerPort}
     * </p>
     *
     * @return The server port.
     * @throws IOException If the configuration cannot be accessed
     * @see ClinicServerConfig#setServerPort(int) 
     */
    public String getServerPort() throws IOException {
        // Returns the raw stored string unparsed, or null when unset; unlike ToolBoxConfig, it
        // does not convert to int.
        return get(ClinicServerConfigKey.SERVER_PORT);
    }

    /**
     * Set the clinic key.
     * <p>
     * This value describes which clinic the server is associated with.
     * </p>
     *
     * @param key The new clinic key.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setClinicKey(String key) throws IOException {
        set(ClinicServerConfigKey.CLINIC_KEY, key);
    }

    /**
     * Get the clinic key.
     * <p>
     * For more info see {@code setClinicKey}
     * </p>
     *
     * @return The clinic key.
     * @throws IOException If the configuration cannot be accessed
     * @see ClinicServerConfig#setClinicKey(String)
     */
    public String getClinicKey() throws IOException {
        return get(ClinicServerConfigKey.CLINIC_KEY);
    }

    /**
     * Set the clinic mail.
     * <p>
     * This value is the initial email address to be used during onboarding (clinic admin account).
     * </p>
     *
     * @param mail The new clinic mail.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setClinicMail(String mail) throws IOException {
        set(ClinicServerConfigKey.CLINIC_MAIL, mail);
    }

    /**
     * Get the clinic mail.
     * <p>
     * For more info see {@code setClinicMail}
     * </p>
     *
     * @return The clinic mail.
     * @throws IOException If the configuration cannot be accessed
     */
    public String getClinicMail() throws IOException {
        return get(ClinicServerConfigKey.CLINIC_MAIL);
    }

    /**
     * Set the clinic name.
     * <p>
     * This value is used to show a name in the clinic dashboard.
     * This contains a Display-name of the clinic.
     * </p>
     *
     * @param name The new clinic name.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setClinicName(String name) throws IOException {
        set(ClinicServerConfigKey.CLINIC_NAME, name);
    }

    /**
     * Get the clinic name.
     * <p>
     * For more info see {@code setClinicName}
     * </p>
     *
     * @return The clinic name.
     * @throws IOException If the configuration cannot be accessed
     */
    public String getClinicName() throws IOException {
        return get(ClinicServerConfigKey.CLINIC_NAME);
    }

    /**
     * Set the clinic custom ID (optional).
     * <p>
     * This value is used to show a custom ID in the clinic dashboard.
     * This value could be contain a code, shorthand etc.
     * Generally a shorter version of the clinic name to use for personal use.
     * </p>
     *
     * @param id The new clinic custom id.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setClinicCustomId(String id) throws IOException {
        set(ClinicServerConfigKey.CLINIC_CUSTOM_ID, id);
    }

    /**
     * Get the clinic custom ID (optional).
     * <p>
     * For more info see {@code setClinicCustomId}
     * </p>
     *
     * @return The clinic custom ID.
     * @throws IOException If the configuration cannot be accessed
     */
    public String getClinicCustomId() throws IOException {
        return get(ClinicServerConfigKey.CLINIC_CUSTOM_ID);
    }

    /**
     * Set the path to the private key.
     * <p>
     * The private key used to handshake with the server.
     * This private key must follow a predefined set structure satisfying the service.
     * </p>
     *
     * @param path The new path to the private key.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setPrivateKey(Path path) throws IOException {
        set(ClinicServerConfigKey.PRIVATE_KEY, path.toAbsolutePath().toString());
    }

    /**
     * Get the path to the private key.
     * <p>
     * For more info see {@code setPrivateKey}
     * </p>
     *
     * @return The path to the private key.
     * @throws IOException If the configuration cannot be accessed
     */
    public Path getPrivateKey() throws IOException {
        // Path.of throws NullPointerException if this key has never been set or loaded.
        return Path.of(get(ClinicServerConfigKey.PRIVATE_KEY));
    }

    /**
     * Set the path to the public key.
     * <p>
     * The public key used to handshake with the server.
     * This public key must follow a predefined set structure satisfying the service.
     * </p>
     *
     * @param path The new path to the public key.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setPublicKey(Path path) throws IOException {
        set(ClinicServerConfigKey.PUBLIC_KEY, path.toAbsolutePath().toString());
    }

    /**
     * Get the path to the public key.
     * <p>
     * For more info see {@code setPublicKey}
     * </p>
     *
     * @return The path to the public key.
     * @throws IOException If the configuration cannot be accessed
     */
    public Path getPublicKey() throws IOException {
        // Path.of throws NullPointerException if this key has never been set or loaded.
        return Path.of(get(ClinicServerConfigKey.PUBLIC_KEY));
    }

    /**
     * Set the server Praxishub in the configuration.
     * <p>
     * The Praxishub used to connect to the service through our API.
     * </p>
     *
     * @param prax The new prax.
     * @throws IOException If the configuration cannot be accessed.
     */
    public void setServerPrax(String prax) throws IOException {
        set(ClinicServerConfigKey.SERVER_PRAX, prax);
    }

    /**
     * Get the server Praxishub from the configuration.
     * <p>
     * For more info see {@code setServerPrax}
     * </p>
     *
     * @return The server Praxishub.
     * @throws IOException If the configuration cannot be accessed.
     */
    public String getServerPrax() throws IOException {
        return get(ClinicServerConfigKey.SERVER_PRAX);
    }

    /**
     * Configuration keys for the ClinicServer service.
     */
    @Getter
    @RequiredArgsConstructor
    public enum ClinicServerConfigKey {
        /**
         * These strings are the keys written to the file. Renaming one leaves values already
         * stored under the old name unread.
         */
        SERVER_PORT("server.port"),
        CLINIC_KEY("clinic.key"),
        CLINIC_MAIL("clinic.mail"),
        CLINIC_NAME("clinic.name"),
        CLINIC_CUSTOM_ID("clinic.custom.id"),
        PRIVATE_KEY("key.private"),
        PUBLIC_KEY("key.public"),
        SERVER_PRAX("server.prax");

        private final String key;
    }
}
