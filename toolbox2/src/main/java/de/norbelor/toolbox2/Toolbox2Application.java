/*
 * Starts the Spring Boot application after making sure a properties file exists at the configured
 * path. When the file is absent, the default properties are written there with a creation
 * timestamp comment, and missing parent directories are created first. The file is then registered
 * as an additional Spring config location, so its values are read alongside the built-in
 * configuration. The context that run returns is kept in a static field so that exit can close it
 * later.
 */
package de.norbelor.toolbox2;

import de.norbelor.toolbox2.common.tables.VariableTable;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.util.Properties;

import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;

@EnableAsync()
@EnableWebSecurity
@SpringBootApplication
@SecurityScheme(
    name = "basicAuth",
    type = SecuritySchemeType.HTTP,
    scheme = "basic",
    in = SecuritySchemeIn.HEADER)
@OpenAPIDefinition(
    info = @Info(title = "RheCORD Toolbox API", version = Toolbox2Application.VERSION),
    security = {@SecurityRequirement(name = "basicAuth")}
)
public class Toolbox2Application {

  // Reused as the API version in the OpenAPI info above and passed to the logger bean.
  public static final String VERSION = "eb09970d";

  // Null until main has called SpringApplication.run, and exit depends on it being set.
  private static ApplicationContext context;

  public static void main(final String[] args) throws IOException {
    File configFile = VariableTable.CONFIG_PATH.toFile();
    if (!configFile.exists()) {
      Properties config = VariableTable.getToolboxDefaultConfig();
      Files.createDirectories(configFile.getParentFile().toPath());
      try (FileOutputStream fileOutputStream = new FileOutputStream(configFile)) {
        config.store(fileOutputStream, "created on: " + ZonedDateTime.now());
      }
    }
    // Set before run so Spring sees it when loading configuration; the file: prefix marks a
    // filesystem location.
    System.setProperty("spring.config.additional-location", "file:" + configFile.getAbsolutePath());
    context = SpringApplication.run(Toolbox2Application.class, args);
  }

  /** Close the application. This will trigger {@link jakarta.annotation.PreDestroy}. */
  public static void exit() {
    // close the application context to shut down the embedded web server
    System.exit(SpringApplication.exit(context, (ExitCodeGenerator) () -> 0));
  }
}
