package de.norbelor.toolbox2.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The update mirror the ToolBox downloads its updates from, bound from the "mirror" settings.
 */
@Getter
@Setter
@Component
@ConfigurationProperties(prefix = "mirror")
public class MirrorServerProperties {
    /**
     * Bound from mirror.url, mirror.username and mirror.password; any key left unset stays null.
     */
    private String url;
    private String username;
    private String password;
}
