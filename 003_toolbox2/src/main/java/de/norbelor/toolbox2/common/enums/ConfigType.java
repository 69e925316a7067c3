package de.norbelor.toolbox2.common.enums;

import info.norbelor.rhecord.core.internal.service.RegistryService;

import java.nio.file.Path;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

@Getter
@RequiredArgsConstructor
public enum ConfigType {
  /**
   * Uses the registry value if there is one, otherwise a ClinicServer/config folder next to the
   * working directory. Both paths read the same registry value, so when it is present, path and
   * secretPath are equal.
   */
  RHECORD(
      RegistryService.readFromRegistry("HKLM\\Software\\RheCORD\\", "ClinicServer")
          .map(Path::of)
          .orElse(
              Path.of(System.getProperty("user.dir"))
                  .getParent()
                  .resolve("ClinicServer")
                  .resolve("config")
                  .resolve("application.properties")),
      RegistryService.readFromRegistry("HKLM\\Software\\RheCORD\\", "ClinicServer")
          .map(Path::of)
          .orElse(
              Path.of(System.getProperty("user.dir"))
                  .getParent()
                  .resolve("ClinicServer")
                  .resolve("config")
                  .resolve("credentials.json"))),
  /**
   * Relative paths, so they resolve against the working directory.
   */
  TOOLBOX(Path.of("config", "application.properties"), Path.of("config", "credentials.json")),
  ;

  @NotNull private final Path path;
  @NotNull private final Path secretPath;
}
