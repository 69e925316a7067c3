/*
 * Provides a ProcessBuilder bean and the application logger bean. The logger bean reads the
 * properties file at the config path, which main creates before Spring starts. It then passes the
 * clinic key, host, version, default database port and operating-system details to
 * Logger.getInstance after setting the log path.
 */
package de.norbelor.toolbox2.common.beanbasket;

import de.norbelor.toolbox2.Toolbox2Application;
import de.norbelor.toolbox2.common.tables.VariableTable;

import info.norbelor.rhecord.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SystemBeans {
  @Bean
  public ProcessBuilder processBuilder() {
    // One shared builder with no command set; every caller gets this same instance.
    return new ProcessBuilder();
  }

  /**
   * The log of the ToolBox: daily files under LOG_PATH, headed by the clinic key and the host.
   */
  @Bean
  public Logger logger() throws IOException {
    final Properties config = new Properties();
    try (InputStream inputStream = Files.newInputStream(VariableTable.CONFIG_PATH)) {
      config.load(inputStream);
    }
    Logger.setPath(VariableTable.LOG_PATH.toString());
    // The host falls back to the default when server.address is missing, while a missing clinic
    // key is passed on as null.
    return Logger.getInstance(
        config.getProperty(VariableTable.CLINIC_KEY),
        config.getProperty("server.address", VariableTable.TOOLBOX_DEFAULT_HOST),
        Toolbox2Application.VERSION,
        String.valueOf(VariableTable.DATABASE_DEFAULT_PORT),
        System.getProperty("os.name"),
        System.getProperty("os.version"));
  }
}
