/*
 * Registers a single default RestTemplate as a Spring bean so other components can inject it.
 */
package de.norbelor.toolbox2.common.beanbasket;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class Communication {
  @Bean
  public RestTemplate restTemplate() {
    return new RestTemplate();
  }
}
