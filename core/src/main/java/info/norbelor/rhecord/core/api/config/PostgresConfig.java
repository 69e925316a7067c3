package info.norbelor.rhecord.core.api.config;

import info.norbelor.rhecord.core.internal.service.AbstractConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration for the Postgres service.
 *
 * @see AbstractConfig
 * @see ConfigurableApplication
 */
public final class PostgresConfig extends AbstractConfig<PostgresConfig.PostgresConfigKey> {
    /**
     * Requires whitespace on both sides of '=' and the digits at the line end. "port=5432" or a
     * trailing comment does not match, and load() then fails.
     */
    private static final Pattern PORT_PATTERN = Pattern.compile("port\\s+=\\s+(?<port>\\d+)$", Pattern.MULTILINE);
    private static final String PORT_FORMAT = "port = %d";
    private final Properties properties;

    public PostgresConfig() {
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
    protected void set(PostgresConfigKey key, String value) {
        properties.setProperty(key.toString(), value);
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
    protected String get(PostgresConfigKey key) {
        return properties.getProperty(key.toString());
    }

    /**
     * Load the configuration from a file into memory.
     *
     * @throws IOException If the configuration file cannot be loaded.
     */
    @Override
    public void load() throws IOException {
        final Path configPath = ConfigurableApplication.POSTGRES.getConfigPath();

        final String content = Files.readString(configPath);

        Matcher matcher = PORT_PATTERN.matcher(content);

        if (!matcher.find()) {
            throw new IOException("Could not find port in postgres config");
        }

        // Only the first matching line is read. save() rewrites every matching line.
        properties.setProperty(PostgresConfigKey.PORT.toString(), matcher.group("port"));
    }

    /**
     * Save the in-memory configuration.
     *
     * @throws IOException If the configuration file cannot be written.
     */
    @Override
    public void save() throws IOException {
        final Path configPath = ConfigurableApplication.POSTGRES.getConfigPath();

        String content = Files.readString(configPath);
        // The formatted value is digits only, so it cannot contain '$' or '\' replacement syntax.
        // Spacing is normalised, so "port   =  5432" becomes "port = 5433". An unset port throws
        // before the write.
        content = PORT_PATTERN.matcher(content).replaceAll(String.format(PORT_FORMAT, Integer.parseInt(get(PostgresConfigKey.PORT))));

        Files.writeString(configPath, content);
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
        this.properties.putAll(properties);
    }

    /**
     * Get the port used to connect to the Postgres service.
     *
     * @return The port used by the service.
     * @throws IOException If the configuration cannot be accessed.
     */
    public int getPort() throws IOException {
        // Throws NumberFormatException when the port is unset or not a number.
        return Integer.parseInt(get(PostgresConfigKey.PORT));
    }

    /**
     * Set the port used to connect to the Postgres service.
     * <p>
     * The Postgres configuration file is only updated once the configuration is saved.
     * Ensure the firewall is also updated.
     * </p>
     *
     * @param port The new port used by the service.
     * @throws IOException If the configuration cannot be accessed.
     */
    public void setPort(int port) throws IOException {
        set(PostgresConfigKey.PORT, String.valueOf(port));
    }

    public enum PostgresConfigKey {
        PORT
    }
}
