/*
 * Marks code with a required reason; without Retention it keeps class-file retention.
 */
package de.norbelor.toolbox2.common.annotations;

public @interface IgnoreCoverage {
  String reason();
}
