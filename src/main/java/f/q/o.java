/*
 * Declares a runtime-retained parameter annotation with two string members: value, which is
 * optional, and encoding, which defaults to "binary".
 */
package f.q;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface o {
    String value() default "";
    String encoding() default "binary";
}
