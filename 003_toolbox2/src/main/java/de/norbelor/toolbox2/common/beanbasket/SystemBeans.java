package de.norbelor.toolbox2.common.beanbasket;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Provides a shared ProcessBuilder bean. It is mutable, so any setting one user makes is seen by
 * the others.
 */
@Configuration
public class SystemBeans {
  @Bean
  public ProcessBuilder processBuilder() {
    return new ProcessBuilder();
  }
}
