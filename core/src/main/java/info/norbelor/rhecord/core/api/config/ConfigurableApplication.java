package info.norbelor.rhecord.core.api.config;

import info.norbelor.rhecord.core.internal.service.RegistryService;

import java.nio.file.Path;

import lombok.RequiredArgsConstructor;

/**
 * Represents the enumeration of all possible application that have a config.
 * Providing useful method to retrieve information about the applications.
 * For more information about the information provided see the individual methods for each field.
 *
 * @see ToolBoxConfig
 * @see ClinicServerConfig
 * @see NginxConfig
 * @see PostgresConfig
 */
@RequiredArgsConstructor
public enum ConfigurableApplication {
    /**
     * Three applications share the file name application.properties. Only the directory, derived
     * from internalName, keeps them apart.
     */
    TOOLBOX("ToolBox", Path.of("application.properties")),
    CLINIC_SERVER("ClinicServer", Path.of("application.properties")),
    CLINIC_SERVER_PERSISTENCE("ClinicServerPersistence", Path.of("application.properties")),
    NGINX("DOC", Path.of("DOC_NGINX.conf")),
    POSTGRES("Postgres 17", Path.of("postgresql.conf"));

    private final String internalName;
    private final Path configFilePath;

    /**
     * Get the config path of the application.
     * <p>
     * If the path is not in the registry, the fallback path will be used.
     * </p>
     *
     * @return The config path of the application as an absolute path
     */
    public Path getConfigPath() {
        // The registry value names a directory, and the file name is resolved against it. With no
        // registry entry, CLINIC_SERVER gives <user.home>/STAR Healthcare
        // Management/RheCORD/ClinicServer/application.properties.
        return RegistryService.readFromRegistry(getRegistryPath(), RegistryService.REGISTRY_CONFIG_KEY)
                .map(Path::of)
                .orElse(getFallbackPath())
                .resolve(configFilePath)
                .toAbsolutePath();
    }

    /**
     * Get the base path of the application.
     * <p>
     * The base path is the parent directory that houses the config folder.
     * For ClinicServer the base path is "RheCORD"
     * </p>
     *
     * @return The base path of the application as an absolute path
     */
    public Path getBasePath() {
        // Goes two levels up from the file: application.properties, then ClinicServer, then
        // RheCORD. A path shallower than two levels makes getParent return null and throws.
        return getConfigPath().toAbsolutePath().getParent().getParent();
    }

    /**
     * Get the fallback path of the application.
     * <p>
     * The fallback path is used if the path cannot be retrieved from the registry.
     * This method is unlikely to be called in most instances.
     * </p>
     *
     * @return The fallback path of the application
     */
    Path getFallbackPath() {
        return Path.of(System.getProperty("user.home"), "STAR Healthcare Management", "RheCORD", internalName);
    }

    /**
     * Get the registry path of the application.
     * <p>
     * The registry path is the one path we expect to be able to look up files from.
     * This path is primarily used to get the main config of the application.
     * This path is not therefore recommended to get other resource location from.
     * </p>
     *
     * @return The registry path of the application
     */
    String getRegistryPath() {
        // NGINX, for example, reads HKLM\Software\STAR Healthcare Management\RheCORD\DOC.
        return String.format(RegistryService.REGISTRY_APPLICATION_FORMAT, internalName);
    }

    /**
     * Get the config file path of the application.
     * <p>
     * The path is the relative path of the config file.
     * The path is not absolute and therefore should be modified with the base path.
     * The config path provides functionality to get the resolved path.
     * </p>
     *
     * @return The config file path of the application
     */
    Path getConfigFilePath() {
        return configFilePath;
    }
}
