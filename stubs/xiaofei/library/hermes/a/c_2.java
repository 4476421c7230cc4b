// Stand-in for the Hermes IPC library's @GetInstance annotation (shrunk to a.c_2), which no
// registry serves: marks the static method that hands out the served instance. A marker only.
package xiaofei.library.hermes.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface c_2 {
}
