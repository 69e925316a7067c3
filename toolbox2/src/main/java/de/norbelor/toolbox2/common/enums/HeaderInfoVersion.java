/*
 * Header versions that Jackson writes as their key string and reads back through forValue.
 */
package de.norbelor.toolbox2.common.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.norbelor.toolbox2.common.annotations.IgnoreCoverage;

public enum HeaderInfoVersion {
  VERSION_1_0_0("v1.0.0"),
  ;

  private final String key;

  HeaderInfoVersion(final String key) {
    this.key = key;
  }

  @IgnoreCoverage(reason = "Simple getter do not need coverage.")
  @JsonValue
  public String getKey() {
    return key;
  }

  @JsonCreator
  public static HeaderInfoVersion forValue(final String key) {
    for (HeaderInfoVersion value : HeaderInfoVersion.values()) {
      if (key.equals(value.getKey())) {
        return value;
      }
    }
    return null;
  }
}
