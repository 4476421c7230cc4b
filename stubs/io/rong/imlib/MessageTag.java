// Stand-in for the RongCloud IM message type annotation (io.rong.imlib.MessageTag), which no
// registry serves: names a message type and says whether a received message of that type is
// kept in its conversation and counted as unread (see the stand-in RongIMClient).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Not kept, not counted. */
    int NONE = 0;
    /** Kept in the conversation. */
    int ISPERSISTED = 1;
    /** Kept and counted as unread. */
    int ISCOUNTED = 3;

    /**
     * RongCloud's annotation also offers a STATUS flag, which this stub lacks.
     */
    String value();

    int flag() default ISCOUNTED;
}
