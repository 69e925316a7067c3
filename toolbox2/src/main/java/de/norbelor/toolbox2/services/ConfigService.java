/*
 * Reads and writes two kinds of configuration for the TOOLBOX and RHECORD config types. Plain
 * settings live in Properties files that FileService loads and saves. Secrets are SecretConfig
 * records, serialized to JSON and AES-encrypted under the master key from SecurityContextService.
 * Every write loads the whole file, changes it in memory and saves it back in full, and the add
 * methods update both types in turn, RHECORD first. A separate path serves ConfigurableApplication
 * settings through the injected AbstractConfig objects, loading each one before it is read or
 * merged.
 */
package de.norbelor.toolbox2.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.norbelor.toolbox2.common.enums.ConfigType;
import de.norbelor.toolbox2.common.tables.VariableTable;
import de.norbelor.toolbox2.model.mapper.PropertyMapper;
import de.norbelor.toolbox2.model.records.ClinicDto;
import de.norbelor.toolbox2.model.records.SecretConfig;
import de.norbelor.toolbox2.model.records.SystemConfigDTO;
import de.norbelor.toolbox2.services.security.SecurityContextService;
import de.norbelor.utility.CryptoUtils;

import info.norbelor.rhecord.Logger;
import info.norbelor.rhecord.core.api.config.ClinicServerConfig;
import info.norbelor.rhecord.core.api.config.ClinicServerPersistenceConfig;
import info.norbelor.rhecord.core.api.config.ConfigurableApplication;
import info.norbelor.rhecord.core.api.config.NginxConfig;
import info.norbelor.rhecord.core.api.config.PostgresConfig;
import info.norbelor.rhecord.core.api.config.ToolBoxConfig;
import info.norbelor.rhecord.core.internal.service.AbstractConfig;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Setter;

import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * Lombok generates setters only for the non-final fields, while the constructor and builder take
 * all eleven fields, so the five config objects stay fixed once built.
 */
@Service
@Validated
@Setter
@AllArgsConstructor
@Builder
public class ConfigService implements ConfigurationService {
    private FileService fileService;
    private SecurityContextService securityContextService;
    private Logger logger;
    private ObjectMapper objectMapper;
    private PropertyMapper propertyMapper;
    private CryptoUtils cryptoUtils;
    private final ToolBoxConfig toolBoxConfig;
    private final ClinicServerConfig clinicServerConfig;
    private final ClinicServerPersistenceConfig clinicServerPersistenceConfig;
    private final NginxConfig nginxConfig;
    private final PostgresConfig postgresConfig;

    /**
     * Reads the secret file of the config type. A missing or blank file yields an empty
     * SecretConfig rather than null.
     */
    public SecretConfig getSecretConfig (@NotNull final ConfigType configType) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        return this.getConfiguration(configType.getSecretPath(), configType);
    }

    public JsonNode getConfiguration(ConfigType configType) throws IOException {
        // Only TOOLBOX and RHECORD are handled; any other ConfigType throws
        // IllegalArgumentException. The node may be empty if the properties file holds no entries.
        return switch (configType){
            case TOOLBOX -> getToolboxServerPropertiesNode();
            case RHECORD -> getRhecordServerProperties();
            default -> throw new IllegalArgumentException("ConfigType not supported");
        };
    }

    /**
     * Merges the node's top-level fields into the stored properties of the type, and keys already
     * on disk but absent from the node are kept. An unsupported type throws before any file is
     * read.
     */
    public void saveConfigs(@NotNull final JsonNode jsonNode, final ConfigType configType) throws IOException {
        switch (configType){
            case TOOLBOX -> saveToolboxConfig(jsonNode);
            case RHECORD -> saveRhecordConfig(jsonNode);
            default -> throw new IllegalArgumentException("ConfigType not supported");
        }
    }

    /**
     * Each type gets its own load and save, RHECORD first. If the TOOLBOX step throws, the RHECORD
     * file already holds the new value.
     */
    public void addToPlainConfigs(@NotBlank final String key, @NotBlank String value) throws IOException {
        this.addToRhecordPlainConfig(key, value);
        this.addToToolboxPlainConfig(key, value);
    }
    /**
     * Same order as the plain variant: the RHECORD store is decrypted, updated and re-encrypted
     * before the TOOLBOX store, and a failure in the second leaves the first changed. An existing
     * key is overwritten.
     */
    public void addToSecrets(@NotBlank final String key, @NotBlank String value) throws NoSuchPaddingException, IllegalBlockSizeException, IOException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        this.addToRhecordSecrets(key, value);
        this.addToToolboxSecrets(key, value);
    }

    /**
     * A TOOLBOX secret store without a database password is taken as a first run, so the database
     * password is rotated and stored before it is returned.
     */
    public String getPgPassword(final CommandlineRunnerService commandlineRunnerService) throws NoSuchPaddingException, IllegalBlockSizeException, IOException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, InterruptedException {
        // A missing key, not a missing file, drives the first-run branch, because an absent or
        // blank file already yields an empty store.
        SecretConfig secretConfig = this.getSecretConfig(ConfigType.TOOLBOX);
        if (null == secretConfig || !secretConfig.properties().containsKey(VariableTable.POSTGRES_PASSWORD_KEY)){
            return this.createSecretFiles(commandlineRunnerService);
        } else {
            return secretConfig.properties().get(VariableTable.POSTGRES_PASSWORD_KEY);
        }
    }

    /**
     * Picks the target file from the record's own type, so a record always goes back to the store
     * of its type. Any other type throws before anything is encrypted or written.
     */
    public void saveSecrets(@NotNull SecretConfig secretConfig) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        Path path;
        ConfigType configType = secretConfig.type();
        switch (configType){
            case TOOLBOX -> path = VariableTable.TOOLBOX_SECRETS;
            case RHECORD -> path = VariableTable.RHECORD_CREDENTIAL_STORAGE;
            default -> throw new IllegalArgumentException("Unknown config type.");
        }
        // The whole record, type and map, is serialized before encryption and the file is
        // replaced, so it holds exactly one encrypted record.
        String config = cryptoUtils.enCryptedAesMessage(objectMapper.writeValueAsString(secretConfig), securityContextService.getMasterKey());
        fileService.overWriteFile(path, config);
    }

    /**
     * Rotates the database password only when both resource directories are writable and the
     * database still reports its default password. The new password is then stored in both secret
     * stores through addToSecrets and returned.
     */
    public String createSecretFiles(@NotNull final CommandlineRunnerService commandlineRunnerService) throws IOException, InterruptedException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        if (this.checkDirectories()){
            if (commandlineRunnerService.checkDatabaseForDefaultPassword()){

                String dbPassword = commandlineRunnerService.changeDatabaseDefaultPassword();
                this.addToSecrets(VariableTable.POSTGRES_PASSWORD_KEY, dbPassword);

                return dbPassword;
            }
        }
        // Reached when either check fails. The same exception that is logged is thrown, so no
        // password is returned and no secret is stored.
        String message = "Unrecognized state of application!";
        IllegalStateException illegalStateException = new IllegalStateException(message);
        logger.severe(message, illegalStateException);
        throw illegalStateException;
    }

    /**
     * Combines TOOLBOX plain properties with the licence key from the TOOLBOX secret store and
     * leaves the id slot null. A key missing from the properties comes through as a null field.
     */
    public ClinicDto getClinicData() throws IOException {
        try {
            Properties properties = this.getToolboxServerProperties();
            SecretConfig secretConfig = this.getSecretConfig(ConfigType.TOOLBOX);
            return new ClinicDto(null, properties.getProperty(VariableTable.CLINIC_KEY), properties.getProperty(VariableTable.MAIL_KEY), properties.getProperty(VariableTable.NAME_KEY), properties.getProperty(VariableTable.CUSTOM_ID), Set.of(secretConfig.getLicenceKey()));

        } catch (Exception e){
            logger.severe(e.getMessage() ,e);
            throw new RuntimeException(e);
        }
    }

    /**
     * A missing or malformed clinic value makes UUID.fromString throw, and nothing is caught here.
     */
    public UUID getClinicId() throws IOException {
        Properties properties = this.getToolboxServerProperties();
        return UUID.fromString(properties.getProperty(VariableTable.CLINIC_KEY));
    }

    /**
     * File.canWrite is false for a path that does not exist, so a missing directory blocks
     * createSecretFiles.
     */
    private boolean checkDirectories(){
        boolean canWriteRheCordDir = VariableTable.RHECORD_RESOURCE_PATH.toFile().canWrite();
        boolean canWriteToolBoxDir = VariableTable.ROOT_RES_PATH.toFile().canWrite();

        return canWriteRheCordDir && canWriteToolBoxDir;
    }

    /**
     * A read-modify-write of the RHECORD store. When no file exists yet, the empty-file branch
     * supplies a fresh HashMap, so the first put still works.
     */
    private void addToRhecordSecrets(@NotBlank final String key, @NotBlank final String value) throws NoSuchPaddingException, IllegalBlockSizeException, IOException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        SecretConfig secretConfig = this.getSecretConfig(ConfigType.RHECORD);
        secretConfig.properties().put(key, value);
        this.saveSecrets(secretConfig);
    }

    private void addToToolboxSecrets(@NotBlank final String key, @NotBlank final String value) throws NoSuchPaddingException, IllegalBlockSizeException, IOException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        SecretConfig secretConfig = this.getSecretConfig(ConfigType.TOOLBOX);
        secretConfig.properties().put(key, value);
        this.saveSecrets(secretConfig);
    }

    private void addToToolboxPlainConfig(@NotBlank final String key, @NotBlank final String value) throws IOException{
        Properties properties = fileService.loadConfig(VariableTable.CONFIG_PATH, ConfigType.TOOLBOX);
        properties.setProperty(key, value);
        fileService.saveConfig(properties, VariableTable.CONFIG_PATH);
    }

    private void addToRhecordPlainConfig(@NotBlank final String key, @NotBlank final String value) throws IOException {
        Properties rhecordConfig = fileService.loadConfig(VariableTable.RHECORD_PLAIN_CONFIG, ConfigType.RHECORD);
        rhecordConfig.setProperty(key, value);
        fileService.saveConfig(rhecordConfig, VariableTable.RHECORD_PLAIN_CONFIG);
    }

    /**
     * A null or blank file gives an empty store of the requested type, so callers can add to it
     * without a null check. Otherwise the text is decrypted with the current master key and mapped
     * back from JSON, and decryption or parsing errors reach the caller.
     */
    private SecretConfig getConfiguration(@NotBlank final Path path, final ConfigType configType) throws IOException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException {
        String file = fileService.readFile(path, true);
        SecretConfig data;
        if (null == file || file.isBlank()) {
            data = new SecretConfig(configType, new HashMap<>());
        } else {
            data = objectMapper.readValue(cryptoUtils.deCryptAesMessage(file, securityContextService.getMasterKey()), SecretConfig.class);
        }
        return data;
    }

    private void saveRhecordConfig(final JsonNode node) throws IOException {
        Properties properties = fileService.loadConfig(VariableTable.RHECORD_PLAIN_CONFIG, ConfigType.RHECORD);
        setProperties(properties, node);
        fileService.saveConfig(properties, VariableTable.RHECORD_PLAIN_CONFIG);
    }

    private void saveToolboxConfig(final JsonNode node) throws IOException {
        Properties properties = fileService.loadConfig(VariableTable.CONFIG_PATH, ConfigType.TOOLBOX);
        setProperties(properties, node);
        fileService.saveConfig(properties, VariableTable.CONFIG_PATH);
    }

    /**
     * Copies only top-level fields, each flattened with asText: 8080 becomes "8080", true becomes
     * "true", and a nested object or array becomes an empty string. Existing keys are overwritten
     * and keys the node does not mention survive.
     */
    private void setProperties(final Properties properties, final JsonNode node){
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()){
            Map.Entry<String, JsonNode> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue().asText();
            properties.put(key,value);
        }
    }

    private JsonNode getToolboxServerPropertiesNode() throws IOException {
        return propertyMapper.createNode(getToolboxServerProperties());
    }

    private Properties getToolboxServerProperties() throws IOException {
        return fileService.loadConfig(VariableTable.CONFIG_PATH, ConfigType.TOOLBOX);
    }

    /**
     * Differs from the TOOLBOX read only in the path and type passed to loadConfig.
     */
    private JsonNode getRhecordServerProperties() throws IOException {
        Properties file = fileService.loadConfig(VariableTable.RHECORD_PLAIN_CONFIG, ConfigType.RHECORD);
        return propertyMapper.createNode(file);
    }

    @Override
    public SystemConfigDTO getConfiguration(@org.jetbrains.annotations.NotNull ConfigurableApplication application) throws IOException {
        return SystemConfigDTO.fromProperties(getApplicationConfig(application).getProperties());
    }

    @Override
    public SystemConfigDTO setConfiguration(@org.jetbrains.annotations.NotNull ConfigurableApplication application, @org.jetbrains.annotations.NotNull SystemConfigDTO systemConfigDTO) throws IOException {
        // The returned DTO comes from a second getConfiguration call that loads again, so it
        // reflects what load reads back after the save rather than the incoming DTO.
        AbstractConfig config = getApplicationConfig(application);
        updateConfiguration(config, systemConfigDTO);
        return getConfiguration(application);
    }

    /**
     * putAll overwrites matching keys and keeps every other existing key. The merged map is
     * written by save on the same config object.
     */
    private void updateConfiguration(AbstractConfig<?> config, SystemConfigDTO configDTO) throws IOException {
        Properties properties = config.getProperties();
        properties.putAll(configDTO.values());
        config.save();
    }

    private AbstractConfig<?> getApplicationConfig(ConfigurableApplication application) throws IOException {
        // AbstractConfig components as generics return the enum type.
        // So there is no type difference between all sub components
        AbstractConfig<?> config = switch (application) {
            case TOOLBOX -> this.toolBoxConfig;
            case CLINIC_SERVER -> clinicServerConfig;
            case CLINIC_SERVER_PERSISTENCE -> clinicServerPersistenceConfig;
            case NGINX -> nginxConfig;
            case POSTGRES -> postgresConfig;
        };
        // Load runs on every call, so the shared config object is refreshed before each read or
        // merge.
        config.load();
        return config;
    }

    public String getDefaultCredentialsPath()
    {
        // A relative path is resolved against the process working directory.
        return UserService.DEFAULT_ADMIN_CREDENTIALS_PATH.toFile().getAbsolutePath();
    }
}
