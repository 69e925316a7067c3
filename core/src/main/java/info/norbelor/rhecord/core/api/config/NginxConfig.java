package info.norbelor.rhecord.core.api.config;

import info.norbelor.rhecord.core.internal.service.AbstractConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration for the Nginx service.
 *
 * @see AbstractConfig
 * @see ConfigurableApplication
 */
public final class NginxConfig extends AbstractConfig<NginxConfig.NginxConfigKey> {
    /**
     * MULTILINE makes $ a line end, so "listen 80;" must end its line. The HTTPS pattern requires
     * " ssl;", so the two patterns never match the same line.
     */
    private static final Pattern HTTP_PORT_PATTERN = Pattern.compile("(?sm)listen\\s+(?<httpPort>\\d+);$");
    private static final Pattern HTTPS_PORT_PATTERN = Pattern.compile("(?sm)listen\\s+(?<httpsPort>\\d+)\\s+ssl;$");
    private static final Pattern SSL_CERT_PATH_PATTERN = Pattern.compile("(?m)ssl_certificate\\s+\"(?<certPath>.+)\";$");
    private static final Pattern SSL_CERT_KEY_PATH_PATTERN = Pattern.compile("(?m)ssl_certificate_key\\s+\"(?<certKeyPath>.+)\";$");

    /**
     * The lookahead searches only up to the first closing brace after the location line and
     * captures the proxy_pass URL. The trailing .* with DOTALL consumes the rest of the file, so
     * only the first location block is ever found or replaced.
     */
    private static final Pattern CLINIC_SERVER_PATTERN = Pattern.compile(
            "(?sm)^(?=.*?\\blocation\\s+/clinicserver/\\s*\\{[^}]*?\\bproxy_pass\\s+(?<clinicServer>https?://[^\\s;]+)\\s*;$).*");
    private static final Pattern TOOLBOX_PATTERN = Pattern.compile(
            "(?sm)^(?=.*?\\blocation\\s+/toolbox/\\s*\\{[^}]*?\\bproxy_pass\\s+(?<toolbox>https?://[^\\s;]+)\\s*;$).*");
    private final Properties properties;

    public NginxConfig() {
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
    protected void set(NginxConfigKey key, String value) {
        // Keys are the enum constant names, unlike the dotted keys of the properties-file configs.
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
    protected String get(NginxConfigKey key) {
        return properties.getProperty(key.toString());
    }

    /**
     * Load the configuration from a file into memory.
     *
     * @throws IOException If the configuration file cannot be loaded.
     */
    @Override
    public void load() throws IOException {
        final Path configPath = ConfigurableApplication.NGINX.getConfigPath();

        final String content = Files.readString(configPath);

        // Each extraction stores its value immediately, so a later missing pattern throws after
        // earlier keys have already changed.
        extractConfigValue(HTTP_PORT_PATTERN, "httpPort", NginxConfigKey.HTTP_PORT, content);
        extractConfigValue(HTTPS_PORT_PATTERN, "httpsPort", NginxConfigKey.HTTPS_PORT, content);
        extractConfigValue(SSL_CERT_PATH_PATTERN, "certPath", NginxConfigKey.SSL_CERT_PATH, content);
        extractConfigValue(SSL_CERT_KEY_PATH_PATTERN, "certKeyPath", NginxConfigKey.SSL_CERT_KEY_PATH, content);

        extractConfigValue(CLINIC_SERVER_PATTERN, "clinicServer", NginxConfigKey.CLINIC_SERVER_ADDRESS, content);
        extractConfigValue(TOOLBOX_PATTERN, "toolbox", NginxConfigKey.TOOLBOX_ADDRESS, content);
    }

    private void extractConfigValue(Pattern pattern, String group, NginxConfigKey key, String content) throws IOException {
        Matcher matcher = pattern.matcher(content);

        // Only the first occurrence is read; later matching lines are ignored here but rewritten
        // by save().
        if (!matcher.find()) {
            throw new IOException(String.format("Could not find %s in nginx config", group));
        }

        properties.setProperty(key.toString(), matcher.group(group));
    }

    /**
     * Save the in-memory configuration.
     *
     * @throws IOException If the configuration file cannot be written.
     */
    @Override
    public void save() throws IOException {
        final Path configPath = ConfigurableApplication.NGINX.getConfigPath();

        String content = Files.readString(configPath);
        // Every matching line is rewritten with the same stored value. Integer.parseInt throws on
        // an unset or non-numeric value before anything is written, leaving the file unchanged.
        // quoteReplacement stops '$' and '\' in the text from being read as group references.
        content = HTTP_PORT_PATTERN.matcher(content).replaceAll(mr ->
                Matcher.quoteReplacement(
                        mr.group(0).replace(
                                mr.group(1),
                                String.valueOf(Integer.parseInt(properties.getProperty(NginxConfigKey.HTTP_PORT.toString())))
                        )
                )
        );

        content = HTTPS_PORT_PATTERN.matcher(content).replaceAll(mr ->
                Matcher.quoteReplacement(
                    mr.group(0).replace(
                        mr.group(1),
                        String.valueOf(Integer.parseInt(properties.getProperty(NginxConfigKey.HTTPS_PORT.toString())))
                    )
                )
        );

        // A null stored path makes String.replace throw before the write, so the file stays
        // unchanged.
        content = SSL_CERT_PATH_PATTERN.matcher(content).replaceAll(mr ->
                Matcher.quoteReplacement(
                    mr.group(0).replace(
                        mr.group(1),
                        properties.getProperty(NginxConfigKey.SSL_CERT_PATH.toString())
                    )
                )
        );

        content = SSL_CERT_KEY_PATH_PATTERN.matcher(content).replaceAll(mr ->
                Matcher.quoteReplacement(
                    mr.group(0).replace(
                            mr.group(1),
                            properties.getProperty(NginxConfigKey.SSL_CERT_KEY_PATH.toString())
                    )
                )
        );

        // These matches run to the end of the file, so only the captured address itself is
        // replaced, not every copy of it in the other blocks.
        content = CLINIC_SERVER_PATTERN.matcher(content).replaceAll(mr ->
                Matcher.quoteReplacement(
                    new StringBuilder(mr.group(0)).replace(
                        mr.start(1) - mr.start(), mr.end(1) - mr.start(),
                        properties.getProperty(NginxConfigKey.CLINIC_SERVER_ADDRESS.toString())
                    ).toString()
                )
        );

        content = TOOLBOX_PATTERN.matcher(content).replaceAll(mr ->
                Matcher.quoteReplacement(
                    new StringBuilder(mr.group(0)).replace(
                        mr.start(1) - mr.start(), mr.end(1) - mr.start(),
                        properties.getProperty(NginxConfigKey.TOOLBOX_ADDRESS.toString())
                ).toString())
        );

        // The file is written only after every substitution has succeeded.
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

    public void setHttpPort(int port) throws IOException {
        set(NginxConfigKey.HTTP_PORT, String.valueOf(port));
    }

    public int getHttpPort() throws IOException {
        // Throws NumberFormatException when the port is unset or not a number.
        return Integer.parseInt(get(NginxConfigKey.HTTP_PORT));
    }

    public void setHttpsPort(int port) throws IOException {
        set(NginxConfigKey.HTTPS_PORT, String.valueOf(port));
    }

    public int getHttpsPort() throws IOException {
        return Integer.parseInt(get(NginxConfigKey.HTTPS_PORT));
    }

    public void setSslCertPath(Path path) throws IOException {
        set(NginxConfigKey.SSL_CERT_PATH, path.toFile().getAbsolutePath());
    }

    public Path getSslCertPath() throws IOException {
        return Path.of(get(NginxConfigKey.SSL_CERT_PATH));
    }

    public void setSslCertKeyPath(Path path) throws IOException {
        set(NginxConfigKey.SSL_CERT_KEY_PATH, path.toFile().getAbsolutePath());
    }

    public Path getSslCertKeyPath() throws IOException {
        return Path.of(get(NginxConfigKey.SSL_CERT_KEY_PATH));
    }

    public enum NginxConfigKey {
        HTTP_PORT,
        HTTPS_PORT,
        SSL_CERT_PATH,
        SSL_CERT_KEY_PATH,
        CLINIC_SERVER_ADDRESS,
        TOOLBOX_ADDRESS,
    }
}
