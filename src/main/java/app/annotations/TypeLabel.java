/*
 * Declares a type-use annotation that carries one optional text value and is recorded in compiled
 * class files.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE_USE)
public @interface TypeLabel {
  /**
   * The default lets callers write the annotation bare, without giving a value.
   */
  @MemberLabel
  String value() default "";
}
