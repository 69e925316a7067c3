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
 * Configuration for the ToolBox service.
 *
 * @see AbstractConfig
 * @see ConfigurableApplication
 */
public final class ToolBoxConfig extends AbstractConfig<ToolBoxConfig.ToolBoxConfigKey> {
    /**
     * Values are kept under dotted file keys and shared by load, save and the accessors.
     */
    private final Properties properties;

    public ToolBoxConfig() {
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
    protected void set(ToolBoxConfigKey key, String value) {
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
    protected String get(ToolBoxConfigKey key) {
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
        // Merges the file into memory. Keys set earlier but missing from the file survive. A
        // missing file throws an IOException.
        try (InputStream inputStream = Files.newInputStream(ConfigurableApplication.TOOLBOX.getConfigPath())) {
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
        try (OutputStream outputStream = Files.newOutputStream(ConfigurableApplication.TOOLBOX.getConfigPath())) {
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
        // Merges rather than replaces: existing keys absent from the argument survive.
        this.properties.putAll(properties);
    }

    /**
     * Set the server port.
     * <p>
     * This value describes the port on which the ToolBox listens for local requests e.g.
     * Not accepting external request. This value is used for DOC.
     * </p>
     *
     * @param port The new server port.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setServerPort(int port) throws IOException {
        set(ToolBoxConfigKey.SERVER_PORT, String.valueOf(port));
    }

    /**
     * Get the server port.
     * <p>
     * For more info see {@code setServerPort}
     * </p>
     *
     * @return The server port.
     * @throws IOException If the configuration cannot be accessed
     * @see ToolBoxConfig#setServerPort(int)
     */
    public int getServerPort() throws IOException {
        // Parsed to int, unlike the ClinicServer getter. Throws NumberFormatException when the
        // port is unset or not a number.
        return Integer.parseInt(get(ToolBoxConfigKey.SERVER_PORT));
    }

    /**
     * Set the clinic key.
     * <p>
     * This value describes the administrative key for our services.
     * This value enables us to grant access to the single server instance we may want.
     * </p>
     *
     * @param key The new clinic key.
     * @throws IOException If the configuration cannot be accessed
     */
    public void setClinicKey(String key) throws IOException {
        set(ToolBoxConfigKey.CLINIC_KEY, key);
    }

    /**
     * Get the clinic key.
     * <p>
     * For more info see {@code setClinicKey}
     * </p>
     *
     * @return The clinic key.
     * @throws IOException If the configuration cannot be accessed
     * @see ToolBoxConfig#setClinicKey(String)
     */
    public String getClinicKey() throws IOException {
        // Returns null when unset.
        return get(ToolBoxConfigKey.CLINIC_KEY);
    }

    /**
     * Configuration keys for the ToolBox service.
     */
    @Getter
    @RequiredArgsConstructor
    public enum ToolBoxConfigKey {
        /**
         * These strings are the keys in the file. The names match ClinicServerConfig, but each
         * application reads its own file.
         */
        SERVER_PORT("server.port"),
        CLINIC_KEY("clinic.key");

        private final String key;
    }
}
