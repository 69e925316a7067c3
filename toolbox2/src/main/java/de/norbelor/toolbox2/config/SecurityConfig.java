/*
 * Sets up Spring Security for the toolbox. A BCrypt encoder and the SecurityContextService build a
 * CustomAuthenticationProvider, which the filter chain registers for HTTP Basic. The chain creates
 * no session and has CSRF disabled, so every request must carry its own credentials. Only the
 * OpenAPI paths and /error are open. A StrictHttpFirewall loosened for double slashes is provided
 * as well.
 */
package de.norbelor.toolbox2.config;

import de.norbelor.toolbox2.services.security.CustomAuthenticationProvider;
import de.norbelor.toolbox2.services.security.SecurityContextService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.firewall.HttpFirewall;
import org.springframework.security.web.firewall.StrictHttpFirewall;

/**
 * HTTP Basic over the toolbox users, stateless, with the OpenAPI docs open to everyone.
 */
@Configuration
public class SecurityConfig {

  @Bean
  public PasswordEncoder passwordEncoder() {
    // Stored user password hashes must be BCrypt hashes from this encoder, or no login will match.
    return new BCryptPasswordEncoder();
  }

  @Bean
  public CustomAuthenticationProvider customAuthenticationProvider(
      final PasswordEncoder passwordEncoder, final SecurityContextService securityContextService) {
    final CustomAuthenticationProvider provider = new CustomAuthenticationProvider(passwordEncoder, securityContextService);
    // Besides the constructor argument, the same service is also set as the provider's user
    // details service.
    provider.setUserDetailsService(securityContextService);
    return provider;
  }

  /**
   * The widget endpoints are mapped below "/api/v1//Widgets/", so a double slash must pass.
   */
  @Bean
  public HttpFirewall httpFirewall() {
    final StrictHttpFirewall firewall = new StrictHttpFirewall();
    // This lets a double slash through, plain or encoded as %2F%2F, instead of rejecting the
    // request. All other strict checks stay in place.
    firewall.setAllowUrlEncodedDoubleSlash(true);
    return firewall;
  }

  @Bean
  public SecurityFilterChain securityFilterChain(
      final HttpSecurity http, final CustomAuthenticationProvider customAuthenticationProvider) throws Exception {
    // CSRF protection is off, which fits the stateless setup: no session cookie is kept and each
    // request authenticates with its Basic header. anyRequest must come after the specific
    // matchers, or the configuration fails at startup. /error is open so that an error forwarded
    // there is not blocked by another authentication check.
    return http
        .csrf(AbstractHttpConfigurer::disable)
        .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
        .authenticationProvider(customAuthenticationProvider)
        .authorizeHttpRequests(requests -> requests
            .requestMatchers("/v3/api-docs/**", "/swagger-ui/**", "/swagger-ui.html", "/error").permitAll()
            .anyRequest().authenticated())
        .httpBasic(Customizer.withDefaults())
        .build();
  }
}
