/*
 * Spring component exposing the license-server.url property through a Lombok getter; startup fails
 * if it is unset.
 */
package de.norbelor.toolbox2.common.beanbasket;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class ServerConfiguration {
  @Value("${license-server.url}")
  private String licenseServerURL;
}
