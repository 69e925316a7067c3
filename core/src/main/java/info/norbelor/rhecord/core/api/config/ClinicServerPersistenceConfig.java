package info.norbelor.rhecord.core.api.config;

import info.norbelor.rhecord.core.internal.service.AbstractConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Configuration for the server persistency service.
 *
 * @see AbstractConfig
 * @see ConfigurableApplication
 */
public final class ClinicServerPersistenceConfig extends AbstractConfig<ClinicServerPersistenceConfig.ClinicServerPersistenceConfigKey> {
    /**
     * A separate Properties instance from ClinicServerConfig, although both files are named
     * application.properties in different directories.
     */
    private final Properties properties;

    public ClinicServerPersistenceConfig() {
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
    protected void set(ClinicServerPersistenceConfigKey key, String value) {
        // Properties rejects null values, so passing a null value throws NullPointerException.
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
    protected String get(ClinicServerPersistenceConfigKey key) {
        // Returns null when the key is absent, for example before load().
        return properties.getProperty(key.getKey());
    }

    /**
     * Load the configuration from a file into memory.
     *
     * @throws IOException If the configuration file cannot be loaded.
     */
    @Override
    public void load() throws IOException {
        // Merges the file into memory. Keys already set but missing from the file are kept. A
        // missing file throws an IOException.
        try (InputStream inputStream = Files.newInputStream(ConfigurableApplication.CLINIC_SERVER_PERSISTENCE.getConfigPath())) {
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
        try (OutputStream outputStream = Files.newOutputStream(ConfigurableApplication.CLINIC_SERVER_PERSISTENCE.getConfigPath())) {
            // Truncates and rewrites the file with a timestamp comment, so hand-written comments
            // and key order are lost.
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
        // Merges rather than replaces: existing keys absent from the argument survive.
        this.properties.putAll(properties);
    }

    /**
     * Set the server port.
     * <p>
     * This value describes the port on which the service listens for remote requests (e.g. TLS/HTTPs).
     * </p>
     *
     * @param port The new server port.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setServerPort(int port) throws IOException {
        set(ClinicServerPersistenceConfigKey.SERVER_PORT, String.valueOf(port));
    }

    /**
     * Get the server port.
     * <p>
     * For more info see {@code setServerPort}
     * </p>
     *
     * @return The server port.
     * @throws IOException If the configuration cannot be accessed
     * @see ClinicServerPersistenceConfig#setServerPort(int)
     */
    public String getServerPort() throws IOException {
        // Returns the raw string, or null when unset.
        return get(ClinicServerPersistenceConfigKey.SERVER_PORT);
    }
    /**
     * Configuration keys for the ServerPersistency service.
     */
    @Getter
    @RequiredArgsConstructor
    public enum ClinicServerPersistenceConfigKey {
        /**
         * The string is the key written to the file, so renaming it leaves stored values unread.
         */
        SERVER_PORT("server.port");

        private final String key;
    }
}
