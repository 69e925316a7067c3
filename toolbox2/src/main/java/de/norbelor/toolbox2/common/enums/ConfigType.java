package de.norbelor.toolbox2.common.enums;

import de.norbelor.toolbox2.common.tables.VariableTable;

import java.nio.file.Path;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

@Getter
@RequiredArgsConstructor
public enum ConfigType {
  /**
   * The plain config and the secrets of each type are the files of VariableTable that the config
   * jobs read and write.
   */
  RHECORD(VariableTable.RHECORD_PLAIN_CONFIG, VariableTable.RHECORD_CREDENTIAL_STORAGE),
  TOOLBOX(VariableTable.CONFIG_PATH, VariableTable.TOOLBOX_SECRETS),
  ;

  @NotNull private final Path path;
  @NotNull private final Path secretPath;
}
