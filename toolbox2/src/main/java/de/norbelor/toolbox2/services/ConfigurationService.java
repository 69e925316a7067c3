/*
 * Contract for reading and replacing the configuration of a ConfigurableApplication as a
 * SystemConfigDTO.
 */
package de.norbelor.toolbox2.services;

import de.norbelor.toolbox2.model.records.SystemConfigDTO;

import info.norbelor.rhecord.core.api.config.ConfigurableApplication;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface ConfigurationService {

    SystemConfigDTO getConfiguration(@NotNull final ConfigurableApplication application) throws IOException;

    /**
     * Returns the configuration as it stands after the update.
     */
    SystemConfigDTO setConfiguration(@NotNull final ConfigurableApplication application, @NotNull final SystemConfigDTO systemConfigDTO) throws IOException;
}
