/*
 * Class annotation kept at runtime so a provider can be read by reflection for how its row is
 * framed: avatar, time, status, bubble and centering, with defaults for a normal bubble message.
 */
package cc.selsanix.im.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageElementProviderLayoutRule {
    boolean showAvatar() default true;

    boolean showTime() default true;

    boolean showStatus() default true;

    boolean isCentered() default false;

    boolean showBubble() default true;
}
