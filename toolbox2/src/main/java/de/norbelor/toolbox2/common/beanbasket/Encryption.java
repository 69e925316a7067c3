/*
 * Registers a CryptoUtils instance, built with its no-argument constructor, as a singleton Spring
 * bean.
 */
package de.norbelor.toolbox2.common.beanbasket;

import de.norbelor.utility.CryptoUtils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Encryption {
  @Bean
  public CryptoUtils cryptoUtils() {
    return new CryptoUtils();
  }
}
