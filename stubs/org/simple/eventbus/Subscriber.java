// Stand-in for AndroidEventBus's org.simple.eventbus.Subscriber (not served by any registry):
// marks a method that EventBus calls when an event with the given tag is posted.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /**
     * No default here, unlike AndroidEventBus, whose tag is optional.
     */
    String tag();
}
