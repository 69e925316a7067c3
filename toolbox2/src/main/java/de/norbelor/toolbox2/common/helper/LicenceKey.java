/*
 * Bean Validation constraint that LicenceKeyValidator checks on annotated strings at runtime, with
 * the message, groups and payload members the specification requires.
 */
package de.norbelor.toolbox2.common.helper;

import de.norbelor.toolbox2.common.annotations.IgnoreCoverage;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@IgnoreCoverage(reason = "Will be tested in context")
@Documented
@Constraint(validatedBy = LicenceKeyValidator.class)
@Target({
  // TYPE_USE lets it sit on type arguments, such as the element type of a list parameter.
  ElementType.PARAMETER,
  ElementType.TYPE,
  ElementType.FIELD,
  ElementType.ANNOTATION_TYPE,
  ElementType.TYPE_USE
})
@Retention(RetentionPolicy.RUNTIME)
public @interface LicenceKey {

  String message() default "This is not a valid licence key!";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
