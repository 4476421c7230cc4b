// Stand-in for the Hermes IPC library's @ClassId annotation (xiaofei.library.hermes.annotation,
// shrunk to a.b_2), which no registry serves: names the class that serves an interface across
// processes. It only marks the class here; nothing reads it.
package xiaofei.library.hermes.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface b_2 {
    String a();
}
