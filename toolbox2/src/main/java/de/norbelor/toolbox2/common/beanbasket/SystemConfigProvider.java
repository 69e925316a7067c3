/*
 * Exposes six configuration helper objects from the core API as Spring beans, each built with its
 * no-argument constructor. Because the class is a Component rather than a Configuration, its Bean
 * methods run in lite mode. If one of these methods called another, it would create a new instance
 * instead of returning the registered bean.
 */
package de.norbelor.toolbox2.common.beanbasket;

import info.norbelor.rhecord.core.api.config.ClinicServerConfig;
import info.norbelor.rhecord.core.api.config.ClinicServerPersistenceConfig;
import info.norbelor.rhecord.core.api.config.FirewallService;
import info.norbelor.rhecord.core.api.config.NginxConfig;
import info.norbelor.rhecord.core.api.config.PostgresConfig;
import info.norbelor.rhecord.core.api.config.ToolBoxConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class SystemConfigProvider {

  @Bean
  public ToolBoxConfig toolBoxConfig() {
    return new ToolBoxConfig();
  }

  @Bean
  public ClinicServerConfig clinicServerConfig() {
    return new ClinicServerConfig();
  }

  @Bean
  public ClinicServerPersistenceConfig clinicServerPersistenceConfig() {
    return new ClinicServerPersistenceConfig();
  }

  @Bean
  public NginxConfig nginxConfig() {
    return new NginxConfig();
  }

  @Bean
  public PostgresConfig postgresConfig() {
    return new PostgresConfig();
  }

  @Bean
  public FirewallService firewallService() {
    return new FirewallService();
  }
}
