/*
 * Declares a method annotation kept at run time, so reflection can read it, with three required
 * strings: clazz, action and message.
 */
package jalralio.selemento;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the permission that the host program checks before the annotated action runs. Nothing in
 * this library reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionValidator {
  String clazz();
  String action();
  String message();
}
